package com.baijiayun.livecore.models.roomresponse;

public class LPResH5PlayModeChangeModel {
}
