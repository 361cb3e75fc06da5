/*
 * Asks the support library whether the user allows this app to post notifications.
 */
package com.lanronor.safewomen.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

    // 通知栏权限是否打开
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
