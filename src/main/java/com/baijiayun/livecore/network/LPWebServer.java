package com.baijiayun.livecore.network;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPException;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The web API client. Each call is an HTTP GET on the web host of the deploy type; the answer is
 * {"code", "msg", "data"}, and a code other than 0 fails the observable with an LPException.
 */
public class LPWebServer {

    private static final String PATH_ENTER_ROOM = "web/room/enter";

    /**
     * Loads the room config: by join code ("code") or by room id and sign ("room_id", "sign").
     */
    public Observable<LPEnterRoomNative> requestEnterRoom(Map<String, String> params) {
        return get(PATH_ENTER_ROOM, params, LPEnterRoomNative.class);
    }

    /**
     * Loads the room config from a link that the web API issued.
     */
    public Observable<LPEnterRoomNative> requestEnterRoom(String url) {
        return get(url, Collections.emptyMap(), LPEnterRoomNative.class);
    }

    protected <T> Observable<T> get(String path, Map<String, String> params, Class<T> type) {
        return Observable.fromCallable(() -> {
            JsonObject result = JsonParser.parseString(request(path, params)).getAsJsonObject();
            int code = result.get("code").getAsInt();
            if (code != 0) {
                throw new LPException(code, result.has("msg") ? result.get("msg").getAsString() : "");
            }
            return LPJsonUtils.parseJsonObject(result.getAsJsonObject("data"), type);
        }).subscribeOn(Schedulers.io());
    }

    private String request(String path, Map<String, String> params) throws IOException {
        StringBuilder url = new StringBuilder(path.contains("://") ? "" : LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()]).append(path);
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            url.append(separator).append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    // ---- interim members ----

    public Observable<com.baijiayun.livecore.models.LPCheckRecordStatusModel> requestIsCloudRecordAllowed(String roomId) {
        throw new UnsupportedOperationException("[B] cloud record allowed");
    }

    public Observable<com.baijiayun.livecore.models.LPPlaybackProcessStatusModel> requestPlaybackProcessStatus(String roomId) {
        throw new UnsupportedOperationException("[B] playback process status");
    }

    public Observable<com.baijiayun.livecore.models.LPShortResult> requestPublishRedPacket(long roomId, int totalAmount, int sumAmount, String partnerId, int redPackNumber, String token, JsonObject user) {
        throw new UnsupportedOperationException("[C] red packet publish");
    }

    public Observable<com.baijiayun.livecore.models.LPShortResult> requestRobRedPacket(long roomId, String token, int redPacketId, JsonObject user) {
        throw new UnsupportedOperationException("[C] red packet rob");
    }

    public Observable<com.baijiayun.livecore.models.LPShortResult> requestRedPacketRankList(long roomId, String token, int packetId, String partnerId) {
        throw new UnsupportedOperationException("[C] red packet ranks");
    }

    public Observable<com.baijiayun.livecore.models.LPShortResult> requestRedPacketStudent(long roomId, String token, String number, String partnerId) {
        throw new UnsupportedOperationException("[C] red packets of a student");
    }

    public Observable<com.baijiayun.livecore.models.roomresponse.LPExpReportTaskModel> requestExpReportTask(long roomId, String token) {
        throw new UnsupportedOperationException("[C] expression report task");
    }

    public Observable<com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel> requestExpReportProgress(long roomId, String token) {
        throw new UnsupportedOperationException("[C] expression report progress");
    }

    public Observable<com.baijiayun.livecore.models.LPUploadScreenshotResult> uploadScreenshot(String host, String roomId, String userId, String userName, String key, String fileName, int width, int height, int format, String tagName) {
        throw new UnsupportedOperationException("[C] screenshot upload");
    }

    public Observable<com.baijiayun.livecore.models.LPShortResult> sendLotteryResult(long roomId, String roomToken, String number, String prize, String image, long id) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", roomToken);
        params.put("user_number", number);
        params.put("prize", prize);
        params.put("image", image);
        params.put("lottery_id", String.valueOf(id));
        return get("web/lottery/result", params, com.baijiayun.livecore.models.LPShortResult.class);
    }
}
