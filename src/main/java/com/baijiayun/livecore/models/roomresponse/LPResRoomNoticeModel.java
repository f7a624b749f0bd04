/*
 * Gson model of an announcement: a numeric type plus link and content strings, which the two
 * IAnnouncementModel getters return unchanged. LPWSServer's requestNoticeChange sends the same
 * three keys.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomNoticeModel implements IAnnouncementModel {

    @SerializedName("type")
    public int type;
    @SerializedName("link")
    public String link;
    @SerializedName("content")
    public String content;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getLink() {
        return link;
    }
}
