/*
 * A FrameLayout handed to the player's playVideo. It offers the two usual view constructors, for
 * code and for XML, and setters that each replace one stored setting.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.livecore.context.LPConstants;

/**
 * Where the player shows a remote video. The RTC engine draws no frames here; the view keeps the
 * display settings.
 */
public class LPVideoView extends FrameLayout {

    private boolean zOrderMediaOverlay;
    private LPConstants.LPAspectRatio aspectRatio = LPConstants.LPAspectRatio.Fit;
    /**
     * Defaults to Fit, like aspectRatio.
     */
    private LPConstants.LPAspectRatio mixModeAspectRatio = LPConstants.LPAspectRatio.Fit;
    /**
     * Holds a View visibility constant and starts as VISIBLE.
     */
    private int waterMarkVisibility = VISIBLE;

    public LPVideoView(Context context) {
        super(context);
    }

    public LPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZOrderMediaOverlay(boolean mediaOverlay) {
        zOrderMediaOverlay = mediaOverlay;
    }

    public void setAspectRatio(LPConstants.LPAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setMixModeAspectRatio(LPConstants.LPAspectRatio aspectRatio) {
        mixModeAspectRatio = aspectRatio;
    }

    public void setWaterMarkVisibility(int visibility) {
        waterMarkVisibility = visibility;
    }
}
