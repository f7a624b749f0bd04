package com.baijiayun.livecore.models.responsedebug;

public class LPResRoomDebugModel {
}
