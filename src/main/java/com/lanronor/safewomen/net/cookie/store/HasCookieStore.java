/*
 * Marks an object that can hand out the CookieStore holding its cookies.
 */
package com.lanronor.safewomen.net.cookie.store;

public interface HasCookieStore {
    CookieStore getCookieStore();
}
