/*
 * Gson holder for an id and a list of entries, each with a user number, a name and an int amount.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedPacketTopList {

    @SerializedName("id")
    public String id;
    @SerializedName("list")
    public List<Item> list;

    public static class Item {
        @SerializedName("number")
        public String number;
        @SerializedName("name")
        public String name;
        @SerializedName("amount")
        public int amount;
    }
}
