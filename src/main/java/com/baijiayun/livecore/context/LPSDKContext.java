/*
 * Gathers in one interface what a view model needs from the room. It gives the Android context,
 * the room and web servers, and the room-wide and online-user view models. It also gives the AV
 * manager and the data loaded while entering: the login info, the current user, room info, the
 * token, and the partner and enter-room configs. isTeacherOrAssistant answers the role check.
 */
package com.baijiayun.livecore.context;

import android.content.Context;

import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.launch.LPRoomInfo;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.network.LPWebServer;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.impl.LPGlobalViewModel;
import com.baijiayun.livecore.wrapper.LPAVManager;

/**
 * What a view model needs of the room: its servers, the room-wide view model and the data loaded
 * while entering.
 */
public interface LPSDKContext {

    Context getContext();

    LPWSServer getRoomServer();

    LPGlobalViewModel getGlobalVM();

    LPWebServer getWebServer();

    OnlineUserVM getOnlineUserVM();

    LPAVManager getAVManager();

    LPLoginModel getMasterInfo();

    LPUserModel getCurrentUser();

    LPRoomInfo getRoomInfo();

    String getRoomToken();

    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    LPEnterRoomNative getEnterRoomConfig();

    boolean isTeacherOrAssistant();
}
