package com.baijiayun.groupclassui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The group class's state text view (a button text of the dialogs).
 */
public class StateTextView extends com.baijiayun.liveuibase.widgets.common.StateTextView {

    public StateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
