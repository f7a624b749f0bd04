package com.baijiayun.liveuibase.listeners.share;

/**
 * An entry of the host's share panel: its icon and label.
 */
public class LPShareModel {

    private final int shareIconRes;
    private final String shareIconText;

    public LPShareModel(int shareIconRes, String shareIconText) {
        this.shareIconRes = shareIconRes;
        this.shareIconText = shareIconText;
    }

    public int getShareIconRes() {
        return shareIconRes;
    }

    public String getShareIconText() {
        return shareIconText;
    }
}
