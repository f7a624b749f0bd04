package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A document of the room; the whiteboard is the document "0".
 */
public class LPDocumentModel {

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("page_info")
    public PageInfoModel pageInfoModel;
    @SerializedName("extra")
    public ExtraModel extraModel;

    public String getDocId() {
        return id;
    }

    public static class PageInfoModel {
        @SerializedName("total_pages")
        public int totalPages;
        @SerializedName("url")
        public String url;
        @SerializedName("url_prefix")
        public String urlPrefix;
        @SerializedName("page_ids")
        public int[] pageIds;
    }

    /**
     * The page and step the document was last shown at.
     */
    public static class ExtraModel {
        @SerializedName("page")
        public int page;
        @SerializedName("step")
        public int step;
    }
}
