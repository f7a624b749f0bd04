/*
 * An abstract popup window for the group class; all its behaviour comes from
 * BaseAutoArrangePopupWindow.
 */
package com.baijiayun.groupclassui.dialog;

import android.content.Context;

import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow;

public abstract class BasePopupWindow extends BaseAutoArrangePopupWindow {
    public BasePopupWindow(Context context) {
        super(context);
    }
}
