/*
 * Keeps a rolling in-memory buffer of at most 500 log lines and writes each line to the Android
 * log under the tag LPLog. Callers first set a topic and a tag: the package name, a code, or room
 * and user details. Each later addDebugLog or addErrorLog call stamps its line with the current
 * time, the level, and the topic and tag in force at that moment. onDestroy empties the buffer and
 * the tag but keeps the topic.
 */
package com.baijiayun.livecore.alilog;

import android.content.Context;
import android.util.Log;

import com.baijiayun.livecore.models.LPUserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide room log: keeps the latest lines in memory, tagged with the room and the user,
 * and writes them to the Android log.
 */
public class AliYunLogHelper {

    private static final String TAG = "LPLog";
    private static final int MAX_LINES = 500;
    private static AliYunLogHelper instance;

    private final List<String> lines = new ArrayList<>();
    private String topic = "";
    private String tag = "";

    public static synchronized AliYunLogHelper getInstance() {
        if (instance == null) {
            instance = new AliYunLogHelper();
        }
        return instance;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setDefaultConfig(Context context) {
        tag = context.getPackageName();
    }

    public void setCode(String code) {
        tag = "code=" + code;
    }

    public void setLiveRoomInfo(String roomId, String sign, LPUserModel user) {
        // Every tag setter replaces the whole tag, so only the most recent call shows in later
        // lines; a null user is written as "null".
        tag = "room=" + roomId + " sign=" + sign + " user=" + (user == null ? null : user.number);
    }

    public void setLiveRoomInfo(String roomId, LPUserModel user) {
        tag = "room=" + roomId + " user=" + (user == null ? null : user.userId);
    }

    public void addDebugLog(String log) {
        add("D", log);
        Log.d(TAG, log);
    }

    public void addErrorLog(String log) {
        add("E", log);
        Log.e(TAG, log);
    }

    private synchronized void add(String level, String log) {
        // Removes the oldest line before adding once 500 are held, so the size never passes 500;
        // remove(0) shifts every remaining element each time.
        if (lines.size() >= MAX_LINES) {
            lines.remove(0);
        }
        lines.add(System.currentTimeMillis() + " " + level + " [" + topic + "] " + tag + " " + log);
    }

    public synchronized void onDestroy() {
        lines.clear();
        tag = "";
    }
}
