/*
 * Broadcast receiver that keeps the last battery percentage in a static field; the value is -1
 * until the first broadcast arrives.
 */
package com.lanronor.safewomen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 监听电量变化，保存当前电量百分比。
 */
public class BatteryReceiver extends BroadcastReceiver {
    private static int battery = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // An integer percentage: level 45 of scale 50 gives 45*100/50 = 90.
        battery = level * 100 / scale;
    }

    public static int getBattery() {
        return battery;
    }
}
