/*
 * Application object that keeps a static reference to itself for code without a Context, and
 * starts location through LocationUtils when the app starts.
 */
package com.lanronor.safewomen.base;

import android.app.Application;

import com.lanronor.safewomen.utils.LocationUtils;

/**
 * The app object: holds the server root and starts the location reports.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * The server root (ends in '/'); the system property "safewomen.server" overrides the default.
     */
    public static String getServerRoot() {
        return System.getProperty("safewomen.server", "https://api.example/");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before LocationUtils runs, since getInstance returns null until here and
        // SharedPreferencesUtil depends on it.
        instance = this;
        new LocationUtils(this).startLocation();
    }

    //服务器相对路径补全为完整地址
    public String getImgUrl(String path) {
        // An absolute address comes back unchanged, while a relative one such as upload/a.jpg
        // becomes the server root followed by it; path must not be null.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getServerRoot() + path;
    }
}
