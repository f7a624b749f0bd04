/*
 * The read-only message view that LPMessageModel implements over its Gson fields.
 */
package com.baijiayun.livecore.models.imodels;

import java.util.Date;

public interface IMessageModel {

    String getContent();

    IUserModel getFrom();

    Date getTime();
}
