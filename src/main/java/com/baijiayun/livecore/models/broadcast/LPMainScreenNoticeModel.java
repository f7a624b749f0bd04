package com.baijiayun.livecore.models.broadcast;

public class LPMainScreenNoticeModel {
}
