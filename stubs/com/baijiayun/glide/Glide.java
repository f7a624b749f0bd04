/*
 * Stand-in for the vendor's repackaged Glide: hands on to the real Glide 4.
 */
package com.baijiayun.glide;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.RequestManager;

public class Glide {

    public static RequestManager with(Activity activity) {
        return com.bumptech.glide.Glide.with(activity);
    }

    public static RequestManager with(Context context) {
        return com.bumptech.glide.Glide.with(context);
    }
}
