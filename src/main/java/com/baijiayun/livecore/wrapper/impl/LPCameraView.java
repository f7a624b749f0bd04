package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.livecore.context.LPConstants;

/**
 * The preview of the local camera. The RTC engine draws no frames here; the view keeps the
 * display settings.
 */
public class LPCameraView extends FrameLayout {

    private boolean zOrderMediaOverlay;
    private LPConstants.LPAspectRatio aspectRatio = LPConstants.LPAspectRatio.Fit;

    public LPCameraView(Context context) {
        super(context);
    }

    public LPCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZOrderMediaOverlay(boolean mediaOverlay) {
        zOrderMediaOverlay = mediaOverlay;
    }

    public void setAspectRatio(LPConstants.LPAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
