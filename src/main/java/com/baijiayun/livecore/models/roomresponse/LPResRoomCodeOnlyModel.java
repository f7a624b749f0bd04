package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.IFreeCallResultModel;

public class LPResRoomCodeOnlyModel implements IFreeCallResultModel {
}
