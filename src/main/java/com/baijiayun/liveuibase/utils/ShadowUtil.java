package com.baijiayun.liveuibase.utils;

import android.view.View;

public class ShadowUtil {

    /**
     * Lifts the view so the platform draws a shadow around its bounds.
     */
    public static void setViewBoundShadow(View view) {
        view.setElevation(DisplayUtils.dip2px(view.getContext(), 4));
    }
}
