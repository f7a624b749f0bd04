package com.baijiayun.livecore.hubble;

import android.util.Log;

import com.baijiayun.livecore.context.LiveRoom;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enter-room statistics: timing fields and failure categories, kept in memory and written to the
 * Android log. Nothing is sent over the network.
 */
public class LPHubbleManager {

    private static final String TAG = "LPHubble";

    private final Map<String, String> enterRoomPayload = new LinkedHashMap<>();
    private LiveRoom liveRoom;

    public void initLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        enterRoomPayload.clear();
    }

    public void enterRoomPayloadPut(String key, String value) {
        enterRoomPayload.put(key, value);
    }

    /**
     * @param category 0 config, connect or login; 1 entering the room; 2 media
     */
    public void onUpLoadFail(int category) {
        Log.w(TAG, "enter room failed, category " + category);
    }

    public void enterRoom() {
        Log.i(TAG, "enter room " + (liveRoom == null ? "" : liveRoom.getRoomId()) + " " + enterRoomPayload);
    }
}
