/*
 * OkHttp cookie jar that passes everything to a CookieStore. OkHttp calls saveFromResponse with
 * the cookies each response sets, and calls loadForRequest before each request. getCookieStore
 * exposes the store, for example so it can be cleared with removeAll.
 */
package com.lanronor.safewomen.net.cookie;

import com.lanronor.safewomen.net.cookie.store.CookieStore;
import com.lanronor.safewomen.net.cookie.store.HasCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The client's cookie jar: keeps what the server sets in a CookieStore and sends it back.
 */
public class CookieJarImpl implements CookieJar, HasCookieStore {

    private CookieStore cookieStore;

    public CookieJarImpl(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    /**
     * Synchronized on the jar, so a save and a load never interleave on it.
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.add(url, cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }

    @Override
    public CookieStore getCookieStore() {
        return cookieStore;
    }
}
