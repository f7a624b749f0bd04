/*
 * Gson fills the fields from a chat JSON object, and the IMessageModel getters hand them back,
 * with getTime wrapping the stored milliseconds in a Date.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A chat message of the room, its sender and the time (ms) the server gave it.
 */
public class LPMessageModel implements IMessageModel {

    @SerializedName("content")
    public String content;
    @SerializedName("from")
    public LPUserModel from;
    /**
     * Gson builds this class through its implicit no-argument constructor, so this initializer
     * runs, and a message whose JSON lacks "type" keeps Text.
     */
    @SerializedName("type")
    public LPConstants.MessageType type = LPConstants.MessageType.Text;
    @SerializedName("url")
    public String url;
    @SerializedName("time")
    public long timestamp;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public Date getTime() {
        // A new Date is made on each call, so changing the returned object leaves timestamp
        // untouched; an absent "time" leaves 0, which gives the epoch instant.
        return new Date(timestamp);
    }
}
