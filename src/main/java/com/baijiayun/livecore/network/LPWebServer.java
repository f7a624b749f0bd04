/*
 * Calls the web API over plain HTTP GET: request builds the URL from the deploy type's web host, a
 * path and URL-encoded query parameters, and reads the whole body. get wraps that in a lazy RxJava
 * observable on the io scheduler, checks the code of the {code, msg, data} envelope and parses
 * data into the wanted model. The public methods only pick a path and build parameters, and
 * getShortResult wraps the raw data object in an LPShortResult. Each subscription performs a new
 * request; nothing is cached.
 */
package com.baijiayun.livecore.network;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPException;
import com.baijiayun.livecore.models.LPCheckRecordStatusModel;
import com.baijiayun.livecore.models.LPPlaybackProcessStatusModel;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPUploadScreenshotResult;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportTaskModel;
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
import java.util.LinkedHashMap;
import java.util.Collections;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The web API client. Each call is an HTTP GET on the web host of the deploy type; the answer is
 * {"code", "msg", "data"}, and a code other than 0 fails the observable with an LPException.
 */
public class LPWebServer {

    /**
     * Relative paths: request prefixes each with the web host chosen by LiveSDK's deploy type.
     */
    private static final String PATH_ENTER_ROOM = "web/room/enter";
    private static final String PATH_RED_PACKET = "web/redPacket/";
    private static final String PATH_EXP_REPORT_TASK = "web/room/emotionReportTask";
    private static final String PATH_EXP_REPORT_PROGRESS = "web/room/emotionReportProgress";
    private static final String PATH_UPLOAD_SCREENSHOT = "web/room/uploadScreenshot";
    private static final String PATH_CLOUD_RECORD_ALLOWED = "web/room/isCloudRecordAllowed";
    private static final String PATH_PLAYBACK_PROCESS_STATUS = "web/room/playbackProcessStatus";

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
        // A full url contains :// and so skips the host prefix; the empty map adds no query
        // string.
        return get(url, Collections.emptyMap(), LPEnterRoomNative.class);
    }

    /**
     * fromCallable defers the call until subscription and reruns it for every subscriber;
     * IOExceptions from request and the LPException thrown here reach onError. E.g.
     * {"code":1,"msg":"x"} fails with LPException(1, "x").
     */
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

    /**
     * Pairs up alternating keys and values, so the array length must be even and each key a
     * String. LinkedHashMap keeps argument order for the query string; non-null values become
     * String.valueOf text (a JsonObject becomes its JSON text) and null values stay null so
     * request skips them. E.g. params("room_id", 12L, "token", null) yields only room_id=12.
     */
    private static Map<String, String> params(Object... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? null : String.valueOf(keysAndValues[i + 1]));
        }
        return params;
    }

    /**
     * Asks get for a plain JsonObject, so data is kept unparsed and becomes the result's data
     * field.
     */
    private Observable<LPShortResult> getShortResult(String path, Map<String, String> params) {
        return get(path, params, JsonObject.class).map(data -> {
            LPShortResult result = new LPShortResult();
            result.data = data;
            return result;
        });
    }

    private String request(String path, Map<String, String> params) throws IOException {
        // E.g. path web/room/enter with code "ab c" becomes host + web/room/enter?code=ab+c;
        // HOSTS_WEB is indexed by the deploy type's number.
        StringBuilder url = new StringBuilder(path.contains("://") ? "" : LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()]).append(path);
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are left out entirely rather than sent as empty parameters.
            if (param.getValue() == null) {
                continue;
            }
            // Values are UTF-8 URL-encoded while keys go in as written; the first kept parameter
            // gets ? and the rest &.
            url.append(separator).append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Connect and read each time out after 10 000 ms, surfacing as an IOException through
        // get's onError.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // getInputStream throws an IOException for HTTP error statuses, so a 4xx or 5xx reply
        // fails the observable before any envelope parsing.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; it cannot return 0 here
            // because the buffer is not empty.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // Runs after success or failure, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * singletonMap gives exactly one query parameter, room_id.
     */
    public Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed(String roomId) {
        return get(PATH_CLOUD_RECORD_ALLOWED, Collections.singletonMap("room_id", roomId), LPCheckRecordStatusModel.class);
    }

    public Observable<LPPlaybackProcessStatusModel> requestPlaybackProcessStatus(String roomId) {
        return get(PATH_PLAYBACK_PROCESS_STATUS, Collections.singletonMap("room_id", roomId), LPPlaybackProcessStatusModel.class);
    }

    /**
     * The user JsonObject is sent as its JSON text in one URL-encoded parameter.
     */
    public Observable<LPShortResult> requestPublishRedPacket(long roomId, int totalAmount, int sumAmount, String partnerId, int redPackNumber, String token, JsonObject user) {
        return getShortResult(PATH_RED_PACKET + "publish", params("room_id", roomId, "token", token, "partner_id", partnerId,
                "total_amount", totalAmount, "sum_amount", sumAmount, "red_pack_number", redPackNumber, "user", user));
    }

    public Observable<LPShortResult> requestRobRedPacket(long roomId, String token, int redPacketId, JsonObject user) {
        return getShortResult(PATH_RED_PACKET + "rob", params("room_id", roomId, "token", token, "red_packet_id", redPacketId, "user", user));
    }

    public Observable<LPShortResult> requestRedPacketRankList(long roomId, String token, int packetId, String partnerId) {
        return getShortResult(PATH_RED_PACKET + "rankList", params("room_id", roomId, "token", token, "packet_id", packetId, "partner_id", partnerId));
    }

    public Observable<LPShortResult> requestRedPacketStudent(long roomId, String token, String number, String partnerId) {
        return getShortResult(PATH_RED_PACKET + "student", params("room_id", roomId, "token", token, "number", number, "partner_id", partnerId));
    }

    public Observable<LPExpReportTaskModel> requestExpReportTask(long roomId, String token) {
        return get(PATH_EXP_REPORT_TASK, params("room_id", roomId, "token", token), LPExpReportTaskModel.class);
    }

    public Observable<LPExpReportProgressModel> requestExpReportProgress(long roomId, String token) {
        return get(PATH_EXP_REPORT_PROGRESS, params("room_id", roomId, "token", token), LPExpReportProgressModel.class);
    }

    public Observable<LPUploadScreenshotResult> uploadScreenshot(String host, String roomId, String userId, String userName, String key, String fileName, int width, int height, int format, String tagName) {
        return get(PATH_UPLOAD_SCREENSHOT, params("host", host, "room_id", roomId, "user_id", userId, "user_name", userName, "key", key,
                "file_name", fileName, "width", width, "height", height, "format", format, "tag_name", tagName), LPUploadScreenshotResult.class);
    }

    /**
     * Unlike the red-packet calls, this parses data straight into LPShortResult instead of
     * wrapping it through getShortResult.
     */
    public Observable<LPShortResult> sendLotteryResult(long roomId, String roomToken, String number, String prize, String image, long id) {
        return get("web/lottery/result", params("room_id", roomId, "token", roomToken, "user_number", number, "prize", prize,
                "image", image, "lottery_id", id), LPShortResult.class);
    }
}
