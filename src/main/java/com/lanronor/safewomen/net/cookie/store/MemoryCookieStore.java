/*
 * In-memory cookie store keyed only by the request host, so a cookie's domain and path play no
 * part in matching. Nothing survives a process restart. Expired cookies are pruned on add and on
 * get for that host, while getCookies returns whatever is stored without pruning.
 */
package com.lanronor.safewomen.net.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in memory by host; a new cookie replaces the one of the same name, an expired one
 * is dropped.
 */
public class MemoryCookieStore implements CookieStore {

    private final Map<String, List<Cookie>> allCookies = new HashMap<>();

    @Override
    public synchronized void add(HttpUrl uri, List<Cookie> cookies) {
        // A host gets its list only on its first add, so get returns an empty list for a host
        // never seen.
        List<Cookie> hostCookies = allCookies.get(uri.host());
        if (hostCookies == null) {
            hostCookies = new ArrayList<>();
            allCookies.put(uri.host(), hostCookies);
        }
        for (Cookie cookie : cookies) {
            Iterator<Cookie> it = hostCookies.iterator();
            while (it.hasNext()) {
                // Removes every stored cookie with the incoming name before the expiry check. An
                // already expired cookie, which is how a server deletes one, therefore clears the
                // stored cookie and is not added itself.
                if (it.next().name().equals(cookie.name())) {
                    it.remove();
                }
            }
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                hostCookies.add(cookie);
            }
        }
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> hostCookies = allCookies.get(uri.host());
        if (hostCookies != null) {
            Iterator<Cookie> it = hostCookies.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                // Expired entries found while reading are removed from the store, not just
                // skipped.
                if (cookie.expiresAt() <= System.currentTimeMillis()) {
                    it.remove();
                } else {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> result = new ArrayList<>();
        for (List<Cookie> hostCookies : allCookies.values()) {
            result.addAll(hostCookies);
        }
        return result;
    }

    @Override
    public synchronized boolean remove(HttpUrl uri, Cookie cookie) {
        List<Cookie> hostCookies = allCookies.get(uri.host());
        // Matching uses Cookie.equals, so the argument must equal the stored cookie in every
        // attribute, not just its name.
        return hostCookies != null && hostCookies.remove(cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        allCookies.clear();
        return true;
    }
}
