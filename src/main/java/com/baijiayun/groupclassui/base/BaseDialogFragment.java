/*
 * Subclasses supply a layout id and a view-setup step. onCreateView inflates the layout and hands
 * it to initView before returning it. In onStart, once the dialog's window exists, its background
 * is cleared and setWindowParams may change its layout params before they are applied. Overriding
 * setWindowParams changes the dialog's size or position without touching the rest.
 */
package com.baijiayun.groupclassui.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment showing the layout of getLayout in a window without title, on a transparent
 * background, sized by setWindowParams.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getLayout();

    public abstract void initView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is shown embedded rather than as a dialog, and then
        // the window step is skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // The params are read, changed in place, then written back with setAttributes;
            // changing the object alone does not update the window.
            setWindowParams(params);
            window.setAttributes(params);
        }
    }

    public void setWindowParams(WindowManager.LayoutParams windowParams) {
        windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.CENTER;
    }
}
