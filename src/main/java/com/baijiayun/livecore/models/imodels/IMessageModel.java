package com.baijiayun.livecore.models.imodels;

public interface IMessageModel {

    String getContent();

    IUserModel getFrom();
}
