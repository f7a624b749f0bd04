/*
 * Gson holder for an array of names and the LPUserModel selected from them.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPRandomSelectValueModel {

    @SerializedName("name_list")
    public String[] nameList;
    @SerializedName("select_user")
    public LPUserModel selectUser;
}
