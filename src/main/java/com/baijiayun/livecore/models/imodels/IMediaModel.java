/*
 * The read-only media view that LPMediaModel implements over its Gson fields.
 */
package com.baijiayun.livecore.models.imodels;

public interface IMediaModel {

    IUserModel getUser();

    String getMediaId();

    boolean isVideoOn();

    boolean isAudioOn();
}
