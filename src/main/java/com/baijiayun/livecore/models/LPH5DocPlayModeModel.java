/*
 * Gson holder for a document id and an int play mode, which getDocId exposes.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPH5DocPlayModeModel {

    @SerializedName("doc_id")
    public String docId;
    @SerializedName("play_mode")
    public int playMode;

    public String getDocId() {
        return docId;
    }
}
