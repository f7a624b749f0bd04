package com.baijiayun.livecore.ppt.whiteboard;

public class WhiteboardView {

    /**
     * Where the whiteboard's page images are.
     */
    public static class DocPageInfo {
        public String url;
        public String urlPrefix;
    }
}
