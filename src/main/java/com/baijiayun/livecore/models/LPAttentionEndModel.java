package com.baijiayun.livecore.models;

public class LPAttentionEndModel {
}
