package com.baijiayun.groupclassui.expression;

/**
 * What the user chose to share, handed to the host's share listener.
 */
public class ShareResult {
    public int type;
    public String title;
    public String content;
    public String imgUrl;
    public String link;
}
