package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layer videos are dragged out of the seats onto; seatContainerWidth is the size of the
 * seats' area they come from.
 */
public class VideoDragLayer extends FrameLayout {
    private int seatContainerWidth;

    public VideoDragLayer(Context context) {
        super(context);
    }

    public int getSeatContainerWidth() {
        return seatContainerWidth;
    }

    public void setSeatContainerWidth(int seatContainerWidth) {
        this.seatContainerWidth = seatContainerWidth;
    }

    public void onDestroy() {
        removeAllViews();
    }
}
