/*
 * Gson model of a group list, where each GroupItem carries a numeric id, a name and a color string
 * read from a group_list entry.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomGroupInfoModel {

    @SerializedName("group_list")
    public List<GroupItem> groupList;

    public static class GroupItem {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("color")
        public String color;
    }
}
