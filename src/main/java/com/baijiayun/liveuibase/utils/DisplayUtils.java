/*
 * Screen measures from the context's resources: size class, aspect, height in pixels, and dp to
 * px.
 */
package com.baijiayun.liveuibase.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /**
     * A tablet: a screen of the large size class or bigger.
     */
    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The screen's long side is longer than 16:9 of its short side.
     */
    public static boolean isAspectRatioLarge(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Cross-multiplying keeps the comparison in integers. 2340×1080 gives 21060 > 17280, so
        // true; 1920×1080 gives 17280 = 17280, so exactly 16:9 is false.
        return longSide * 9 > shortSide * 16;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds the result: at density 2.75, 3 dp is 8.25 + 0.5,
        // which gives 8 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
