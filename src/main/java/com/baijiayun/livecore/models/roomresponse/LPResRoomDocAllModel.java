/*
 * Gson maps each field from its snake_case key, and a key missing from the JSON leaves its field
 * at null or 0. The document and page fields use the same doc_id, page, step and page_id keys as
 * LPResRoomPageChangeModel.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The room's documents and the page it shows.
 */
public class LPResRoomDocAllModel {

    @SerializedName("message_type")
    public String messageType;
    @SerializedName("doc_list")
    public List<LPDocumentModel> docList;
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
    @SerializedName("step")
    public int step;
    @SerializedName("page_id")
    public int pageId;
}
