package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;

/**
 * A group of the room: its users online and its name and colour.
 */
public class LPGroupItem {

    public int id;
    public int count;
    public LPResRoomGroupInfoModel.GroupItem groupItemModel;

    public LPGroupItem(int id) {
        this.id = id;
    }
}
