/*
 * A text view whose opacity follows its enabled state.
 */
package com.baijiayun.liveuibase.widgets.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that looks faded while disabled.
 */
public class StateTextView extends AppCompatTextView {

    public StateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Overwrites any alpha set elsewhere each time the enabled state is set.
        setAlpha(enabled ? 1f : 0.4f);
    }
}
