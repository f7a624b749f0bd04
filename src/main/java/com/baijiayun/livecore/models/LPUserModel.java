/*
 * Gson fills a user's identity, role, group and media states from JSON. The five IUserModel
 * getters expose the id, number, name, avatar and type; the other fields are reachable only
 * through this concrete class.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.google.gson.annotations.SerializedName;

/**
 * A user of the room.
 */
public class LPUserModel implements IUserModel {

    @SerializedName("id")
    public String userId;
    @SerializedName("number")
    public String number;
    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("type")
    public LPConstants.LPUserType type;
    /**
     * An absent "group" key leaves 0.
     */
    @SerializedName("group")
    public int groupId;
    @SerializedName("custom_str")
    public String customStr;
    @SerializedName("replace_user_number")
    public String replaceUserNumber;
    @SerializedName("ip")
    public String ip;
    @SerializedName("audio_state")
    public LPConstants.MediaState audioState;
    @SerializedName("video_state")
    public LPConstants.MediaState videoState;

    public LPUserModel() {
    }

    /**
     * Sets only name, avatar and type; userId, number and the other references stay null, and
     * groupId stays 0.
     */
    public LPUserModel(String name, String avatar, LPConstants.LPUserType type) {
        this.name = name;
        this.avatar = avatar;
        this.type = type;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public LPConstants.LPUserType getType() {
        return type;
    }

    @Override
    public String toString() {
        // Delegates to LPJsonUtils.toString, so printing or concatenating a user goes through that
        // helper.
        return LPJsonUtils.toString(this);
    }
}
