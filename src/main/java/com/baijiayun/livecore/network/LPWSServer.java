/*
 * Runs the room-server WebSocket: connect opens a socket whose callbacks are all posted to the
 * main looper, and each incoming JSON object carrying message_type goes to the listeners
 * registered for that type, after which its raw text goes to the JS-command subject. Typed streams
 * come from getObservable, which passes this server, the model class and the type to
 * LPWSResponseEmitter. The constructor pre-registers a listener that keeps the latest
 * h5_play_mode_change in a BehaviorSubject. Outgoing requests are JsonObjects tagged with
 * message_type and are sent only while the socket is open, so a connect observable must be
 * subscribed and opened before any send reaches the server.
 */
package com.baijiayun.livecore.network;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAttentionAlertModel;
import com.baijiayun.livecore.models.LPAttentionEndModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullReqModel;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomReloadModel;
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
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * The room-server client: one WebSocket carrying JSON objects keyed by "message_type". Every
 * message is handed to the listeners of its type on the main thread.
 */
public class LPWSServer {

    /**
     * JSON key naming the message kind in both directions: onReceive dispatches on it and every
     * request builder sets it.
     */
    public static final String LP_WS_KEY_MESSAGE_TYPE = "message_type";

    /**
     * Callback for one message type; it receives the whole parsed JSON object, message_type
     * included, on the main thread.
     */
    public interface OnResponseListener {
        void onResponse(JsonObject json);
    }

    /**
     * Socket callbacks arrive on the WebSocket library's own threads and are posted here, so
     * listener dispatch, emitter calls and subject emissions run on the main thread in arrival
     * order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Listeners per message type, in registration order. A list is created on the first add for
     * its type and stays in the map even after its last listener is removed.
     */
    private final Map<String, List<OnResponseListener>> listeners = new HashMap<>();
    /**
     * Receives the raw text of each message that passed the object and message_type check, after
     * that type's listeners ran.
     */
    private final PublishSubject<String> jsCommandNotifier = PublishSubject.create();
    /**
     * Fed only from onClose, under the condition explained there.
     */
    private final PublishSubject<String> disconnectSubject = PublishSubject.create();
    /**
     * A BehaviorSubject, so a late subscriber still gets the last play mode received; it stays
     * empty until the first h5_play_mode_change arrives.
     */
    private final BehaviorSubject<LPResH5PlayModeChangeModel> playModeSubject = BehaviorSubject.create();
    /**
     * The current socket: replaced when a connect observable is subscribed and set to null by
     * disconnect; isConnected and sendRequest check it.
     */
    private WebSocketClient client;

    /**
     * Registering in the constructor captures play-mode messages from the first message on, before
     * any caller subscribes.
     */
    public LPWSServer() {
        addResponseListener("h5_play_mode_change",
                json -> playModeSubject.onNext(LPJsonUtils.parseJsonObject(json, LPResH5PlayModeChangeModel.class)));
    }

    /**
     * Opens the socket; emits once it is open, or fails if it cannot be opened.
     */
    public Observable<String> connect(String url) {
        // Runs when connect is called, not when the result is subscribed, so the previous socket
        // is closed even if the returned observable is never used.
        disconnect();
        // Cold observable: nothing opens until subscription, and each subscription builds and
        // stores a new client. A malformed url makes URI.create throw inside this lambda, which
        // Observable.create turns into onError.
        return Observable.create(emitter -> {
            client = new WebSocketClient(URI.create(url)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    // Emits the url once and completes, so a successful connect stream holds
                    // exactly one item.
                    mainHandler.post(() -> {
                        emitter.onNext(url);
                        emitter.onComplete();
                    });
                }

                @Override
                public void onMessage(String message) {
                    // Posting keeps messages in the order the socket thread delivers them, since
                    // the handler queue runs posts first in, first out.
                    mainHandler.post(() -> onReceive(message));
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    mainHandler.post(() -> {
                        // tryOnError returns true only if the connect stream had not ended yet, so
                        // a close before open fails connect instead of emitting here. Once the
                        // stream has completed, errored or been disposed, a close from the server
                        // side (remote true) is reported on disconnectSubject; a local close from
                        // disconnect has remote false and emits nothing.
                        if (!emitter.tryOnError(new IllegalStateException("room server closed: " + reason)) && remote) {
                            disconnectSubject.onNext(reason);
                        }
                    });
                }

                @Override
                public void onError(Exception ex) {
                    // Errors after the connect stream has completed are dropped, since tryOnError
                    // does nothing on a terminated emitter; a later close still goes through
                    // onClose.
                    mainHandler.post(() -> emitter.tryOnError(ex));
                }
            };
            // Starts the connection on the library's own thread and returns at once; the outcome
            // arrives through onOpen, onError or onClose.
            client.connect();
        });
    }

    public boolean isConnected() {
        // Both checks are needed: client is null before the first connect and after disconnect,
        // and a non-null client may still be connecting or already closed.
        return client != null && client.isOpen();
    }

    /**
     * Emits when the server closes an open socket.
     */
    public Observable<String> getObservableOfDisconnect() {
        return disconnectSubject;
    }

    /**
     * Setting client to null makes isConnected false at once; the close itself finishes later, and
     * its onClose has remote false, so disconnectSubject does not fire.
     */
    public void disconnect() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /**
     * Text that is not a JSON object, or lacks message_type, returns early: no listener sees it
     * and jsCommandNotifier is not told.
     */
    private void onReceive(String message) {
        JsonElement element = JsonParser.parseString(message);
        if (!element.isJsonObject() || !element.getAsJsonObject().has(LP_WS_KEY_MESSAGE_TYPE)) {
            return;
        }
        JsonObject json = element.getAsJsonObject();
        // getAsString also accepts a numeric message_type and returns its text form, so 5 and "5"
        // reach the same listeners.
        List<OnResponseListener> list = listeners.get(json.get(LP_WS_KEY_MESSAGE_TYPE).getAsString());
        if (list != null) {
            // Iterating over a copy lets a listener add or remove listeners, itself included,
            // during dispatch without a ConcurrentModificationException; such changes apply from
            // the next message.
            for (OnResponseListener listener : new ArrayList<>(list)) {
                listener.onResponse(json);
            }
        }
        // Runs even when no listener is registered for the type.
        jsCommandNotifier.onNext(message);
    }

    /**
     * No duplicate check: adding the same listener twice makes it run twice for each message.
     */
    public void addResponseListener(String messageType, OnResponseListener listener) {
        List<OnResponseListener> list = listeners.get(messageType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(messageType, list);
        }
        list.add(listener);
    }

    /**
     * List.remove drops only the first equal entry; an unknown type or listener is ignored.
     */
    public void removeResponseListener(String messageType, OnResponseListener listener) {
        List<OnResponseListener> list = listeners.get(messageType);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Every getObservableOf method below goes through here, so each stream is tied to one message
     * type and one model class; LPObservable builds it from an LPWSResponseEmitter holding this
     * server, the class and the type.
     */
    public <T> Observable<T> getObservable(String messageType, Class<T> type) {
        return LPObservable.create(new LPWSResponseEmitter<>(this, type, messageType));
    }

    public void sendRequest(JsonObject json) {
        sendRequest(json.toString());
    }

    /**
     * Nothing is queued and no error is raised: a request made while the socket is closed or not
     * yet open is dropped.
     */
    public void sendRequest(String json) {
        if (isConnected()) {
            client.send(json);
        }
    }

    /**
     * Builds {message_type: broadcast_send, key, value, cache, to_all}; value is nested as a JSON
     * object, not as a string.
     */
    public void requestBroadcastSend(String key, JsonObject value, boolean cache, boolean toAll) {
        JsonObject json = new JsonObject();
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, "broadcast_send");
        json.addProperty("key", key);
        json.add("value", value);
        json.addProperty("cache", cache);
        json.addProperty("to_all", toAll);
        sendRequest(json);
    }

    /**
     * Asks for the value cached under key; only message_type and key are sent.
     */
    public void requestBroadcastCache(String key) {
        JsonObject json = new JsonObject();
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, "broadcast_cache_req");
        json.addProperty("key", key);
        sendRequest(json);
    }

    /**
     * Hands out the subject itself; subscribers get the raw text of each message onReceive
     * dispatched.
     */
    public PublishSubject<String> getObservableOfJSCommandNotifier() {
        return jsCommandNotifier;
    }

    /**
     * Serializes the model, then sets message_type; addProperty replaces any message_type member
     * the model already produced, so the given type wins. The public overloads take one JsonObject
     * or String, so the two-argument calls with a model resolve here.
     */
    private void sendRequest(String messageType, Object model) {
        JsonObject json = LPJsonUtils.toJsonObject(model);
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, messageType);
        sendRequest(json);
    }

    /**
     * Sends the three numbers as given, e.g.
     * {"message_type":"class_start_trigger","type":1,"definition":2,"large_class_definition":3}.
     */
    public void requestClassStart(int type, int definition, int largeClassDefinition) {
        JsonObject json = newRequest("class_start_trigger");
        json.addProperty("type", type);
        json.addProperty("definition", definition);
        json.addProperty("large_class_definition", largeClassDefinition);
        sendRequest(json);
    }

    public void requestClassEnd() {
        sendRequest(newRequest("class_end_trigger"));
    }

    /**
     * The three notice_req overloads send the same message type and differ only in one optional
     * field: none, type, or show_in_all_class.
     */
    public void requestNotice() {
        sendRequest(newRequest("notice_req"));
    }

    public void requestNotice(int type) {
        JsonObject json = newRequest("notice_req");
        json.addProperty("type", type);
        sendRequest(json);
    }

    public void requestNotice(boolean showInAllClass) {
        JsonObject json = newRequest("notice_req");
        json.addProperty("show_in_all_class", showInAllClass);
        sendRequest(json);
    }

    /**
     * Sends link and content; the next overload also sends type, matching LPResRoomNoticeModel's
     * three fields.
     */
    public void requestNoticeChange(String link, String content) {
        JsonObject json = newRequest("notice_change_trigger");
        json.addProperty("link", link);
        json.addProperty("content", content);
        sendRequest(json);
    }

    public void requestNoticeChange(int type, String link, String content) {
        JsonObject json = newRequest("notice_change_trigger");
        json.addProperty("type", type);
        json.addProperty("link", link);
        json.addProperty("content", content);
        sendRequest(json);
    }

    /**
     * Starts each hand-built request with message_type already set; callers add their fields after
     * it.
     */
    private static JsonObject newRequest(String messageType) {
        JsonObject json = new JsonObject();
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, messageType);
        return json;
    }

    /**
     * Sends a raw JSON message as it is.
     */
    public void sendCommonRequest(String content) {
        // Goes through sendRequest(String), so it too is dropped while the socket is not open.
        sendRequest(content);
    }

    /**
     * The latest H5 play-mode change of the room's documents.
     */
    public BehaviorSubject<LPResH5PlayModeChangeModel> getObservableOfPlayMode() {
        return playModeSubject;
    }

    /**
     * value carries the map serialized by the shared Gson instance, so each map key becomes a
     * member name of the value object.
     */
    public void requestAward(String fromNumber, String awardType, String msgId, HashMap<String, LPAwardUserInfo> userInfo) {
        JsonObject json = new JsonObject();
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, "award_trigger");
        json.addProperty("from", fromNumber);
        json.addProperty("award_type", awardType);
        json.addProperty("msg_id", msgId);
        json.add("value", LPJsonUtils.gson.toJsonTree(userInfo));
        sendRequest(json);
    }

    /**
     * The outgoing gift uses the same from, to and gift fields as the gift_receive messages read
     * below.
     */
    public void requestGiftSend(LPResRoomGiftReceiveModel gift) {
        sendRequest("gift_send", gift);
    }

    public Observable<LPResRoomGiftReceiveModel> getObservableOfGiftReceive() {
        return getObservable("gift_receive", LPResRoomGiftReceiveModel.class);
    }

    /**
     * Answers arrive on speak_invite_res as LPSpeakInviteConfirmModel through
     * getObservableOfSpeakInviteRes.
     */
    public void sendSpeakInviteReq(LPSpeakInviteModel model) {
        sendRequest("speak_invite_req", model);
    }

    public Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes() {
        return getObservable("speak_invite_res", LPSpeakInviteConfirmModel.class);
    }

    public void requestQuestionPub(LPQuestionPubTriggerModel model) {
        sendRequest("question_pub_trigger", model);
    }

    /**
     * call_service messages are read as code-only models.
     */
    public Observable<LPResRoomCodeOnlyModel> getObservableOfCallService() {
        return getObservable("call_service", LPResRoomCodeOnlyModel.class);
    }

    public Observable<LPRandomSelectValueModel> getObservableOfRandomSelect() {
        return getObservable("random_select", LPRandomSelectValueModel.class);
    }

    /**
     * Room reloads and WebRTC type changes share one model; only the message type tells them
     * apart.
     */
    public Observable<LPResRoomReloadModel> getObservableOfRoomReload() {
        return getObservable("room_reload", LPResRoomReloadModel.class);
    }

    public Observable<LPResRoomReloadModel> getObservableOfWebrtcTypeChange() {
        return getObservable("webrtc_type_change", LPResRoomReloadModel.class);
    }

    /**
     * Same steps as the private sendRequest(type, model) helper, written out inline.
     */
    public void requestAnswerStart(LPAnswerModel model) {
        JsonObject json = LPJsonUtils.toJsonObject(model);
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, "answer_start_trigger");
        sendRequest(json);
    }

    /**
     * is_auto_end and count_down_time are sent as top-level fields.
     */
    public void requestAnswerEnd(boolean isAutoEnd, long countDownTime) {
        JsonObject json = newRequest("answer_end_trigger");
        json.addProperty("is_auto_end", isAutoEnd);
        json.addProperty("count_down_time", countDownTime);
        sendRequest(json);
    }

    public void requestAnswerPullReq(String key) {
        JsonObject json = newRequest("answer_pull_req");
        json.addProperty("key", key);
        sendRequest(json);
    }

    /**
     * Unlike the other triggers, timeout is nested under data, e.g.
     * {"message_type":"attention_detection_trigger","data":{"timeout":30}}.
     */
    public void requestAttentionDetection(long timeout) {
        JsonObject json = newRequest("attention_detection_trigger");
        JsonObject data = new JsonObject();
        data.addProperty("timeout", timeout);
        json.add("data", data);
        sendRequest(json);
    }

    public Observable<LPJsonModel> getObservableOfAttentionDetection() {
        return getObservable("attention_detection", LPJsonModel.class);
    }

    /**
     * user is serialized into a nested object beside the window flag.
     */
    public void requestAttentionReport(boolean window, LPUserModel user) {
        JsonObject json = newRequest("attention_report");
        json.addProperty("window", window);
        json.add("user", LPJsonUtils.toJsonObject(user));
        sendRequest(json);
    }

    public Observable<LPAttentionEndModel> getObservableOfAttentionEnd() {
        return getObservable("attention_end", LPAttentionEndModel.class);
    }

    public void requestAttentionAlert(LPAttentionAlertModel model) {
        JsonObject json = LPJsonUtils.toJsonObject(model);
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, "attention_alert_trigger");
        sendRequest(json);
    }

    public Observable<LPAttentionAlertModel> getObservableOfAttentionAlert() {
        return getObservable("attention_alert", LPAttentionAlertModel.class);
    }

    /**
     * The number argument is sent as group_id and nickName as nick_name.
     */
    public void requestGroupAward(int number, String nickName) {
        JsonObject json = newRequest("group_award_trigger");
        json.addProperty("group_id", number);
        json.addProperty("nick_name", nickName);
        sendRequest(json);
    }

    public void requestGroupInfoAward() {
        sendRequest(newRequest("group_info_award_req"));
    }

    /**
     * Standard and command lotteries arrive under different message types but parse into the same
     * LPLotteryResultModel.
     */
    public Observable<LPLotteryResultModel> getObservableOfStandardLottery() {
        return getObservable("lottery", LPLotteryResultModel.class);
    }

    public Observable<LPLotteryResultModel> getObservableOfCommandLottery() {
        return getObservable("command_lottery_end", LPLotteryResultModel.class);
    }

    /**
     * The secret text goes out under the command key.
     */
    public void requestCommandLottery(String secret) {
        JsonObject json = newRequest("command_lottery_participate_trigger");
        json.addProperty("command", secret);
        sendRequest(json);
    }

    /**
     * Answers come back on question_pull_res through getObservableOfQuestionPullRes.
     */
    public void requestQuestionPullReq(LPQuestionPullReqModel model) {
        JsonObject json = LPJsonUtils.toJsonObject(model);
        json.addProperty(LP_WS_KEY_MESSAGE_TYPE, "question_pull_req");
        sendRequest(json);
    }

    public Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes() {
        return getObservable("question_pull_res", LPQuestionPullResModel.class);
    }

    public Observable<LPQuestionSendModel> getObservableOfQuestionSendRes() {
        return getObservable("question_send_res", LPQuestionSendModel.class);
    }

    public Observable<LPQuestionPubModel> getObservableOfQuestionPub() {
        return getObservable("question_pub", LPQuestionPubModel.class);
    }

    /**
     * maxSeconds is sent unchanged as duration.
     */
    public void startRollCall(long maxSeconds) {
        JsonObject json = newRequest("roll_call_trigger");
        json.addProperty("duration", maxSeconds);
        sendRequest(json);
    }
}
