package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

/**
 * Enter a room by join code.
 */
public class LPJoinCodeEnterRoomModel {

    public String joinCode;
    public String userName;
    public String userAvatar;
    public String customStr;
    public LPConstants.LPUserType userType;
}
