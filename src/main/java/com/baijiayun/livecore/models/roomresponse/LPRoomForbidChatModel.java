package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.IForbidChatModel;

public class LPRoomForbidChatModel implements IForbidChatModel {
}
