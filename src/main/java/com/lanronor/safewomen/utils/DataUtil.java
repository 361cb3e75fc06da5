/*
 * Formats durations and timestamps into text and keeps a running usage record. hours, min and
 * second each format one part of a seconds count, so a caller joins them to get "HH:MM:SS".
 * appDate appends "#module_epochSeconds" to the static AppRecord string and stores the whole
 * string through SharedPreferencesUtil.
 */
package com.lanronor.safewomen.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtil {
    private static DataUtil dataUtil = null;
    /**
     * Grows for the life of the process; each appDate call adds a segment and saves the full
     * string again.
     */
    public static  String AppRecord = "";

    public static DataUtil getInstance() {
        if (dataUtil == null) {
            dataUtil = new DataUtil();
        }
        return dataUtil;
    }

    private SimpleDateFormat sdf = null;

    public String hours(int sum_second) {
        // Hours are not capped at 24. For example, 3725 s gives 1 h and returns "01:".
        int hour = (sum_second / 3600);
        if (hour < 10) {
            return "0" + hour + ":";
        } else {
            return hour + ":";
        }
    }

    public String min(int sum_second) {
        // 3725 % 3600 = 125, and 125 / 60 = 2, so this returns "02:".
        int minute = (sum_second % 3600) / 60;
        if (minute < 10) {
            return "0" + minute + ":";
        } else {
            return minute + ":";
        }
    }

    public String second(int sum_second) {
        // 125 % 60 = 5, which is zero-padded to "05" with no trailing colon.
        int second = (sum_second % 3600) % 60;
        if (second < 10) {
            return "0" + second;
        } else {
            return second + "";
        }
    }

    public String getMin(long sum_second) {
        // A minute part of zero returns "1" instead of "0". For example, 30 s gives "1", 3600 s
        // also gives "1", and 150 s gives "2".
        if (((sum_second % 3600) / 60) == 0) {
            return "1";
        } else {
            return String.valueOf((sum_second % 3600) / 60);
        }
    }

    public static String formatData(long timeStamp) {
        // Zero is treated as "no time" and gives an empty string.
        if (timeStamp == 0) {
            return "";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            // The input is in seconds and is converted to milliseconds. Only the time of day in
            // the device's default zone is shown.
            String sd = format.format(new Date(timeStamp * 1000));
            return sd;

        }
    }

    public static  void appDate(String modular) {
        // For example, module "map" at 1700 s epoch appends "#map_1700".
        AppRecord = AppRecord +"#"+modular+"_"+  System.currentTimeMillis() / 1000;
       SharedPreferencesUtil.getInstance().setAddData(AppRecord);
    }
}
