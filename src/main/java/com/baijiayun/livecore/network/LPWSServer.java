package com.baijiayun.livecore.network;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPObservable;
import com.baijiayun.livecore.utils.LPWSResponseEmitter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The room-server client: one WebSocket carrying JSON objects keyed by "message_type". Every
 * message is handed to the listeners of its type on the main thread.
 */
public class LPWSServer {

    public static final String LP_WS_KEY_MESSAGE_TYPE = "message_type";

    public interface OnResponseListener {
        void onResponse(JsonObject json);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<OnResponseListener>> listeners = new HashMap<>();
    private final PublishSubject<String> jsCommandNotifier = PublishSubject.create();
    private final PublishSubject<String> disconnectSubject = PublishSubject.create();
    private WebSocketClient client;

    /**
     * Opens the socket; emits once it is open, or fails if it cannot be opened.
     */
    public Observable<String> connect(String url) {
        disconnect();
        return Observable.create(emitter -> {
            client = new WebSocketClient(URI.create(url)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    mainHandler.post(() -> {
                        emitter.onNext(url);
                        emitter.onComplete();
                    });
                }

                @Override
                public void onMessage(String message) {
                    mainHandler.post(() -> onReceive(message));
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    mainHandler.post(() -> {
                        if (!emitter.tryOnError(new IllegalStateException("room server closed: " + reason)) && remote) {
                            disconnectSubject.onNext(reason);
                        }
                    });
                }

                @Override
                public void onError(Exception ex) {
                    mainHandler.post(() -> emitter.tryOnError(ex));
                }
            };
            client.connect();
        });
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    /**
     * Emits when the server closes an open socket.
     */
    public Observable<String> getObservableOfDisconnect() {
        return disconnectSubject;
    }

    public void disconnect() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    private void onReceive(String message) {
        JsonElement element = JsonParser.parseString(message);
        if (!element.isJsonObject() || !element.getAsJsonObject().has(LP_WS_KEY_MESSAGE_TYPE)) {
            return;
        }
        JsonObject json = element.getAsJsonObject();
        List<OnResponseListener> list = listeners.get(json.get(LP_WS_KEY_MESSAGE_TYPE).getAsString());
        if (list != null) {
            for (OnResponseListener listener : new ArrayList<>(list)) {
                listener.onResponse(json);
            }
        }
        jsCommandNotifier.onNext(message);
    }

    public void addResponseListener(String messageType, OnResponseListener listener) {
        List<OnResponseListener> list = listeners.get(messageType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(messageType, list);
        }
        list.add(listener);
    }

    public void removeResponseListener(String messageType, OnResponseListener listener) {
        List<OnResponseListener> list = listeners.get(messageType);
        if (list != null) {
            list.remove(listener);
        }
    }

    public <T> Observable<T> getObservable(String messageType, Class<T> type) {
        return LPObservable.create(new LPWSResponseEmitter<>(this, type, messageType));
    }

    public void sendRequest(JsonObject json) {
        sendRequest(json.toString());
    }

    public void sendRequest(String json) {
        if (isConnected()) {
            client.send(json);
        }
    }

    public void requestBroadcastSend(String key, JsonObject value, boolean cache, boolean toAll) {
        JsonObject json = new JsonObject();
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, "broadcast_send");
        json.addProperty("key", key);
        json.add("value", value);
        json.addProperty("cache", cache);
        json.addProperty("to_all", toAll);
        sendRequest(json);
    }

    public void requestBroadcastCache(String key) {
        JsonObject json = new JsonObject();
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, "broadcast_cache_req");
        json.addProperty("key", key);
        sendRequest(json);
    }

    public PublishSubject<String> getObservableOfJSCommandNotifier() {
        return jsCommandNotifier;
    }

    // ---- interim members ----

    public void requestClassStart(int type, int definition, int largeClassDefinition) {
        throw new UnsupportedOperationException("[B] class start");
    }

    public void requestClassEnd() {
        throw new UnsupportedOperationException("[B] class end");
    }

    public void requestNotice() {
        throw new UnsupportedOperationException("[B] announcement");
    }

    public void requestNotice(int type) {
        throw new UnsupportedOperationException("[B] announcement");
    }

    public void requestNotice(boolean showInAllClass) {
        throw new UnsupportedOperationException("[B] announcement");
    }

    public void requestNoticeChange(String link, String content) {
        throw new UnsupportedOperationException("[B] announcement change");
    }

    public void requestNoticeChange(int type, String link, String content) {
        throw new UnsupportedOperationException("[B] announcement change");
    }

    public void sendCommonRequest(String content) {
        sendRequest(content);
    }

    private final io.reactivex.subjects.BehaviorSubject<com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel> playModeSubject = io.reactivex.subjects.BehaviorSubject.create();

    {
        getObservable("h5_play_mode_change", com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel.class).subscribe(playModeSubject::onNext);
    }

    public io.reactivex.subjects.BehaviorSubject<com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel> getObservableOfPlayMode() {
        return playModeSubject;
    }

    public void requestAward(String fromNumber, String awardType, String msgId, HashMap<String, com.baijiayun.livecore.models.LPAwardUserInfo> userInfo) {
        throw new UnsupportedOperationException("[C] award");
    }

    public void requestGiftSend(com.baijiayun.livecore.models.roomresponse.LPResRoomGiftReceiveModel gift) {
        throw new UnsupportedOperationException("[C] gift");
    }

    public Observable<com.baijiayun.livecore.models.roomresponse.LPResRoomGiftReceiveModel> getObservableOfGiftReceive() {
        throw new UnsupportedOperationException("[C] gift");
    }

    public void sendSpeakInviteReq(com.baijiayun.livecore.models.LPSpeakInviteModel model) {
        throw new UnsupportedOperationException("[C] speak invite");
    }

    public Observable<com.baijiayun.livecore.models.LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes() {
        throw new UnsupportedOperationException("[C] speak invite reply");
    }

    public void requestQuestionPub(com.baijiayun.livecore.models.LPQuestionPubTriggerModel model) {
        throw new UnsupportedOperationException("[C] question publish");
    }

    public Observable<com.baijiayun.livecore.models.roomresponse.LPResRoomCodeOnlyModel> getObservableOfCallService() {
        throw new UnsupportedOperationException("[C] call service");
    }

    public Observable<com.baijiayun.livecore.models.LPRandomSelectValueModel> getObservableOfRandomSelect() {
        throw new UnsupportedOperationException("[C] random select");
    }

    public Observable<com.baijiayun.livecore.models.roomresponse.LPResRoomReloadModel> getObservableOfRoomReload() {
        throw new UnsupportedOperationException("[E] room reload");
    }

    public Observable<com.baijiayun.livecore.models.roomresponse.LPResRoomReloadModel> getObservableOfWebrtcTypeChange() {
        throw new UnsupportedOperationException("[E] WebRTC type change");
    }

    public void requestAnswerStart(com.baijiayun.livecore.models.LPAnswerModel model) {
        JsonObject json = LPJsonUtils.toJsonObject(model);
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, "answer_start_trigger");
        sendRequest(json);
    }

    public void requestAnswerEnd(boolean isAutoEnd, long countDownTime) {
        JsonObject json = request("answer_end_trigger");
        json.addProperty("is_auto_end", isAutoEnd);
        json.addProperty("count_down_time", countDownTime);
        sendRequest(json);
    }

    public void requestAnswerPullReq(String key) {
        JsonObject json = request("answer_pull_req");
        json.addProperty("key", key);
        sendRequest(json);
    }

    public void requestAttentionDetection(long timeout) {
        JsonObject json = request("attention_detection_trigger");
        JsonObject data = new JsonObject();
        data.addProperty("timeout", timeout);
        json.add("data", data);
        sendRequest(json);
    }

    public Observable<com.baijiayun.livecore.models.LPJsonModel> getObservableOfAttentionDetection() {
        return getObservable("attention_detection", com.baijiayun.livecore.models.LPJsonModel.class);
    }

    public void requestAttentionReport(boolean window, com.baijiayun.livecore.models.LPUserModel user) {
        JsonObject json = request("attention_report");
        json.addProperty("window", window);
        json.add("user", LPJsonUtils.toJsonObject(user));
        sendRequest(json);
    }

    public Observable<com.baijiayun.livecore.models.LPAttentionEndModel> getObservableOfAttentionEnd() {
        return getObservable("attention_end", com.baijiayun.livecore.models.LPAttentionEndModel.class);
    }

    public void requestAttentionAlert(com.baijiayun.livecore.models.LPAttentionAlertModel model) {
        JsonObject json = LPJsonUtils.toJsonObject(model);
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, "attention_alert_trigger");
        sendRequest(json);
    }

    public Observable<com.baijiayun.livecore.models.LPAttentionAlertModel> getObservableOfAttentionAlert() {
        return getObservable("attention_alert", com.baijiayun.livecore.models.LPAttentionAlertModel.class);
    }

    public void requestGroupAward(int number, String nickName) {
        JsonObject json = request("group_award_trigger");
        json.addProperty("group_id", number);
        json.addProperty("nick_name", nickName);
        sendRequest(json);
    }

    public void requestGroupInfoAward() {
        sendRequest(request("group_info_award_req"));
    }

    public Observable<com.baijiayun.livecore.models.LPLotteryResultModel> getObservableOfStandardLottery() {
        return getObservable("lottery", com.baijiayun.livecore.models.LPLotteryResultModel.class);
    }

    public Observable<com.baijiayun.livecore.models.LPLotteryResultModel> getObservableOfCommandLottery() {
        return getObservable("command_lottery_end", com.baijiayun.livecore.models.LPLotteryResultModel.class);
    }

    public void requestCommandLottery(String secret) {
        JsonObject json = request("command_lottery_participate_trigger");
        json.addProperty("command", secret);
        sendRequest(json);
    }

    public void requestQuestionPullReq(com.baijiayun.livecore.models.LPQuestionPullReqModel model) {
        JsonObject json = LPJsonUtils.toJsonObject(model);
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, "question_pull_req");
        sendRequest(json);
    }

    public Observable<com.baijiayun.livecore.models.LPQuestionPullResModel> getObservableOfQuestionPullRes() {
        return getObservable("question_pull_res", com.baijiayun.livecore.models.LPQuestionPullResModel.class);
    }

    public Observable<com.baijiayun.livecore.models.LPQuestionSendModel> getObservableOfQuestionSendRes() {
        return getObservable("question_send_res", com.baijiayun.livecore.models.LPQuestionSendModel.class);
    }

    public Observable<com.baijiayun.livecore.models.LPQuestionPubModel> getObservableOfQuestionPub() {
        return getObservable("question_pub", com.baijiayun.livecore.models.LPQuestionPubModel.class);
    }

    public void startRollCall(long maxSeconds) {
        JsonObject json = request("roll_call_trigger");
        json.addProperty("duration", maxSeconds);
        sendRequest(json);
    }

    private static JsonObject request(String messageType) {
        JsonObject json = new JsonObject();
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, messageType);
        return json;
    }
}
