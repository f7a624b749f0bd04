/*
 * Shows Android toasts, plain or centred, and does nothing when the context is null or the message
 * is null or empty.
 */
package com.baijiayun.livecore.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastCompat {

    /**
     * Shows the message centred on the screen; an empty message shows nothing.
     */
    public static void showToastCenter(Context context, String message, int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The toast is built on the application context, so the context the caller passed in is
        // not the one it keeps.
        Toast toast = Toast.makeText(context.getApplicationContext(), message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, String message, int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }
}
