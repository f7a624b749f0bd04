package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

/**
 * A chat message of the room and its sender.
 */
public class LPMessageModel implements IMessageModel {

    @SerializedName("content")
    public String content;
    @SerializedName("from")
    public LPUserModel from;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public IUserModel getFrom() {
        return from;
    }
}
