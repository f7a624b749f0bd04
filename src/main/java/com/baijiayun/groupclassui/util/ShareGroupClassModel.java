package com.baijiayun.groupclassui.util;

/**
 * A share target the host offers: its platform id, icon and label.
 */
public interface ShareGroupClassModel {
    int getShareType();

    int getShareIconRes();

    String getShareIconText();
}
