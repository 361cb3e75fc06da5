/*
 * Thin wrappers over Toast.makeText: one shows the caller's text for the caller's duration, the
 * other always shows one fixed message for the short duration.
 */
package com.lanronor.safewomen.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    // 没有更多数据
    public static void show(Context context) {
        Toast.makeText(context, "没有更多消息了", Toast.LENGTH_SHORT).show();
    }
}
