/*
 * Turns theme attributes into colours, and into a plain colour drawable for window backgrounds.
 */
package com.baijiayun.liveuibase.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.baijiayun.liveuibase.R;

/**
 * Reads the colours the current theme sets for the base UI.
 */
public class ThemeDataUtil {

    public static int getColorFromThemeConfigByAttrId(Context context, int attrId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attrId, value, true);
        // The result of resolveAttribute is not checked, so an attribute the theme doesn't set
        // yields the fresh TypedValue's data, 0, which is transparent.
        return value.data;
    }

    public static Drawable getCommonWindowBg(Context context) {
        return new ColorDrawable(getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color));
    }
}
