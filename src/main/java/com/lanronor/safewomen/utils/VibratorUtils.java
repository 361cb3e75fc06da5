/*
 * Vibrates the device for the given number of milliseconds, using the vibrator system service
 * fetched from the passed activity.
 */
package com.lanronor.safewomen.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtils {

    // 震动milliseconds毫秒
    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
