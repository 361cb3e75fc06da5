/*
 * Reports whether the system has an active, connected network; it uses the application context, so
 * callers need no Context of their own.
 */
package com.lanronor.safewomen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanronor.safewomen.base.BaseApplication;

public class NetUtils {

    // 是否有可用网络
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
