/*
 * Launches GroupClassActivity for a room. Each enterRoom overload turns its enter-room model into
 * JSON with LPJsonUtils and stores it under its own extra key, so the two ways of entering are
 * kept apart in the intent. OnShareListener is the host's side of sharing.
 */
package com.baijiayun.groupclassui;

import android.content.Context;
import android.content.Intent;

import com.baijiayun.groupclassui.expression.ShareResult;
import com.baijiayun.groupclassui.util.ShareGroupClassModel;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.utils.LPJsonUtils;

import java.util.ArrayList;

/**
 * Starts the group class: the room is entered by join code or by sign.
 */
public class InteractiveClassUI {
    static final String EXTRA_JOIN_CODE = "join_code_model";
    static final String EXTRA_SIGN = "sign_model";

    public static void enterRoom(Context context, LPJoinCodeEnterRoomModel model) {
        start(context, EXTRA_JOIN_CODE, LPJsonUtils.toString(model));
    }

    public static void enterRoom(Context context, LPSignEnterRoomModel model) {
        start(context, EXTRA_SIGN, LPJsonUtils.toString(model));
    }

    private static void start(Context context, String key, String json) {
        Intent intent = new Intent(context, GroupClassActivity.class).putExtra(key, json);
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity from an Application or Service context
        // throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The host's share targets and what it does with a chosen one.
     */
    public interface OnShareListener {
        ArrayList<? extends ShareGroupClassModel> getShareList();

        void onShareClicked(Context context, ShareResult result);
    }
}
