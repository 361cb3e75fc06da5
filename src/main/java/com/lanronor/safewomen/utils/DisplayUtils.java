/*
 * Converts dp to pixels, rounded to the nearest pixel: 10 dp at density 1.5 gives 10*1.5+0.5 =
 * 15.5, which is cut to 15.
 */
package com.lanronor.safewomen.utils;

import android.content.Context;

public class DisplayUtils {

    // dp转px
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
