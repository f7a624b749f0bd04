/*
 * Plain holder with no Gson annotations; unset numbers (roomId, groupId) stay 0, and unset
 * references stay null.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

/**
 * Enter a room by room id and sign.
 */
public class LPSignEnterRoomModel {

    public long roomId;
    public String sign;
    public String userNumber;
    public String userName;
    public String userAvatar;
    public LPConstants.LPUserType userType;
    public int groupId;
    public String replaceUserNumber;
    public String replaceUserRole;
    public String customStr;
}
