/*
 * Converts dp to pixels with the screen density, rounding half up, so 10 dp at density 2.75 gives
 * 28. It also reads the screen height in pixels.
 */
package com.baijiayun.livecore.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
