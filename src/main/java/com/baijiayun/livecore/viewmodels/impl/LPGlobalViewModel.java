/*
 * At construction it subscribes to many room-server message types and relays each to a subject the
 * rest of the SDK observes. For much of the room state it also keeps the latest value in a field,
 * read through synchronous getters. Outgoing commands are JSON objects tagged with a message type
 * and sent on the same room server; replies come back as messages subscribed here, not as return
 * values. PublishSubjects reach only current subscribers, so the getters are how state that
 * arrived earlier is read; the real-start-time and H5 PPT auth subjects replay their last value.
 * Subscriptions made in start() end with destroy().
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetModel;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPComponentDestroyModel;
import com.baijiayun.livecore.models.LPDataUserModel;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomKickOutModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The room-wide view model: the room state and events that the room and the other view models share.
 */
public class LPGlobalViewModel extends LPBaseViewModel {

    /**
     * A broadcast key used to send (requestOpenWebPage), to listen (startToolBox) and to ask for
     * the cached value at login (onLogin).
     */
    private static final String WEB_PAGE_INFO = "web_page_info";
    /**
     * A broadcast key whose object value carries "ts". onBroadcast routes it to
     * subjectRealStartTime, and onPostRoomLaunchSuccess asks for its cached value.
     */
    private static final String KEY_REAL_START_TIME = "classroom_real_start_time";
    /**
     * A broadcast key whose object value is parsed into LPDocViewUpdateModel by onBroadcast; its
     * cached value is asked for after launch.
     */
    private static final String KEY_DOC_VIEW_UPDATE = "doc_view_update";

    /**
     * These subjects pass the server's model on unchanged; only subscribers present at the time
     * receive each event.
     */
    private final PublishSubject<LPResRoomUserInModel> publishSubjectUserIn = PublishSubject.create();
    private final PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut = PublishSubject.create();
    private final PublishSubject<Integer> publishSubjectUserCount = PublishSubject.create();
    private final PublishSubject<LPError> publishSubjectKickOut = PublishSubject.create();
    private final PublishSubject<LPResRoomLoginConflictModel> publishSubjectLoginConflict = PublishSubject.create();
    private final PublishSubject<LPDisableOtherStuVideoModel> publishSubjectDisableOtherStudentVideo = PublishSubject.create();
    /**
     * Set by both user_count_change and login through onUserCount, so the getter and the stream
     * agree; it is 0 until either arrives.
     */
    private int currentUserCount;
    private final PublishSubject<LPWebPageInfoModel> publishSubjectWebPageInfo = PublishSubject.create();
    /**
     * Null until the first web_page_info broadcast or cache reply reaches startToolBox.
     */
    private LPWebPageInfoModel webPageInfo;
    private final PublishSubject<LPGroupAwardModel> publishSubjectGroupAward = PublishSubject.create();
    private final PublishSubject<LPGroupInfoAwardModel> publishSubjectGroupInfoAward = PublishSubject.create();
    /**
     * Replaced as a whole by group_info_award_res and updated one group at a time by group_award.
     */
    private final Map<Integer, Integer> awardGroupMap = new HashMap<>();
    private final PublishSubject<LPRoomRollCallResultModel> publishSubjectRollCallResult = PublishSubject.create();
    /**
     * Null until the first roll_call_result arrives.
     */
    private LPRoomRollCallResultModel rollCallResult;
    private final PublishSubject<Integer> publishSubjectClassStart = PublishSubject.create();
    private final PublishSubject<Integer> publishSubjectClassEnd = PublishSubject.create();
    private final PublishSubject<Integer> publishSubjectClassSwitch = PublishSubject.create();
    /**
     * A BehaviorSubject, so a subscriber that arrives after the broadcast still gets the last real
     * start time.
     */
    private final BehaviorSubject<Long> subjectRealStartTime = BehaviorSubject.create();
    /**
     * Written by onLogin and by class_start and class_end; class_switch leaves it as it is.
     */
    private boolean classStarted;
    private final PublishSubject<IAnnouncementModel> publishSubjectAnnouncement = PublishSubject.create();
    /**
     * One flag per chat type. A type that no forbid_all_chat message has named reads as not
     * forbidden in getForbidAllStatus.
     */
    private final Map<LPConstants.LPForbidChatType, Boolean> forbidAllStatus = new EnumMap<>(LPConstants.LPForbidChatType.class);
    private final PublishSubject<LPRoomForbidChatResult> publishSubjectForbidAllChat = PublishSubject.create();
    private final PublishSubject<LPRoomForbidChatModel> publishSubjectForbidChatUser = PublishSubject.create();
    private final PublishSubject<Boolean> publishSubjectForbidChatSelf = PublishSubject.create();
    private final PublishSubject<LPResRoomForbidListModel> publishSubjectForbidList = PublishSubject.create();
    /**
     * Changes only when forbid_all_audio arrives; requestForbidAllAudio does not set it.
     */
    private boolean forbidAllAudio;
    private final PublishSubject<Boolean> publishSubjectForbidAllAudio = PublishSubject.create();
    private final PublishSubject<Boolean> publishSubjectQuickMute = PublishSubject.create();
    private final PublishSubject<String> publishSubjectMuteAllMic = PublishSubject.create();
    private boolean forbidRaiseHand;
    private final PublishSubject<Boolean> publishSubjectForbidRaiseHand = PublishSubject.create();
    private final PublishSubject<LPResRoomBlockedUserModel> publishSubjectBlockedUser = PublishSubject.create();
    private LPAdminAuthModel adminAuth;
    private final PublishSubject<LPAdminAuthModel> publishSubjectAdminAuth = PublishSubject.create();
    /**
     * Starts as a model with status false, so getCloudRecordStatus() has a value before any
     * cloud_record message.
     */
    private LPCloudRecordModel.LPRecordValueModel cloudRecordStatus = new LPCloudRecordModel.LPRecordValueModel(false);
    private final PublishSubject<LPCloudRecordModel.LPRecordValueModel> publishSubjectCloudRecord = PublishSubject.create();
    private final PublishSubject<LPKVModel> publishSubjectBroadcastRev = PublishSubject.create();
    private final PublishSubject<LPKVModel> publishSubjectBroadcastCacheRev = PublishSubject.create();
    /**
     * Normal until the first room_layout_switch message.
     */
    private LPConstants.RoomLayoutMode roomLayoutMode = LPConstants.RoomLayoutMode.Normal;
    private final PublishSubject<LPConstants.RoomLayoutMode> publishSubjectRoomLayout = PublishSubject.create();
    private LPPlayerViewUpdateModel playerViewUpdate;
    private final PublishSubject<LPPlayerViewUpdateModel> publishSubjectPlayerViewUpdate = PublishSubject.create();
    private final PublishSubject<LPDocViewUpdateModel> publishSubjectDocViewUpdate = PublishSubject.create();
    private boolean videoInMain;
    private final PublishSubject<Boolean> publishSubjectPPTSwitch = PublishSubject.create();
    /**
     * Set only by forbid_student_switch_ppt and read only through the getter; it has no stream.
     */
    private boolean forbidStudentSwitchPPT;
    private final PublishSubject<Boolean> publishSubjectShareDesktop = PublishSubject.create();
    private final PublishSubject<Boolean> publishSubjectPlayMedia = PublishSubject.create();
    private final PublishSubject<List<LPMainScreenNoticeModel>> publishSubjectMainScreenNotice = PublishSubject.create();
    private final PublishSubject<LPDivideGroupModel> publishSubjectDivideGroup = PublishSubject.create();
    /**
     * A default model until disable_other_student_video replaces it, so the getter does not return
     * null before that.
     */
    private LPDisableOtherStuVideoModel disableOtherStudentVideo = new LPDisableOtherStuVideoModel();

    public LPGlobalViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        // Java runs every field initializer, including those declared further down, before this
        // body, so all subjects and collections exist when start() subscribes.
        start();
    }

    @Override
    public void start() {
        LPWSServer roomServer = getLPSDKContext().getRoomServer();
        compositeDisposable.add(roomServer.getObservable("user_in", LPResRoomUserInModel.class)
                .subscribe(publishSubjectUserIn::onNext));
        compositeDisposable.add(roomServer.getObservable("user_out", LPResRoomUserOutModel.class)
                .subscribe(publishSubjectUserOut::onNext));
        // Goes through onUserCount, so currentUserCount is written before subscribers are told.
        compositeDisposable.add(roomServer.getObservable("user_count_change", LPResRoomUserCountModel.class)
                .subscribe(model -> onUserCount(model.userCount)));
        compositeDisposable.add(roomServer.getObservable("login_conflict", LPResRoomLoginConflictModel.class)
                .subscribe(publishSubjectLoginConflict::onNext));
        // The server tells the whole room whom it removes; only the removed user is kicked out.
        compositeDisposable.add(roomServer.getObservable("kick_out", LPResRoomKickOutModel.class)
                .filter(model -> model.userId != null && model.userId.equals(getLPSDKContext().getCurrentUser().userId))
                .subscribe(model -> publishSubjectKickOut.onNext(LPError.getNewError(model.code, model.message))));
        // The tool and room-event subscriptions made by these helpers go into the same
        // compositeDisposable and end with destroy().
        startToolBox(roomServer);
        subscribeRoomEvents(roomServer);
        compositeDisposable.add(roomServer.getObservable("disable_other_student_video", LPDisableOtherStuVideoModel.class)
                .subscribe(model -> {
                    // Stored before it is emitted, so a subscriber that calls the getter sees the
                    // new model.
                    disableOtherStudentVideo = model;
                    publishSubjectDisableOtherStudentVideo.onNext(model);
                }));
        // class_start and class_end set classStarted and then emit "type", which is 0 when the
        // message has none.
        compositeDisposable.add(on("class_start").subscribe(json -> onClassStarted(true, json, publishSubjectClassStart)));
        compositeDisposable.add(on("class_end").subscribe(json -> onClassStarted(false, json, publishSubjectClassEnd)));
        // A class switch emits its type only; classStarted keeps its value.
        compositeDisposable.add(on("class_switch").subscribe(json -> publishSubjectClassSwitch.onNext(getInt(json, "type"))));
        // Pushed notice changes and the answers to a notice request (notice_res) feed the same
        // announcement stream.
        compositeDisposable.add(roomServer.getObservable("notice_change", LPResRoomNoticeModel.class)
                .subscribe(publishSubjectAnnouncement::onNext));
        compositeDisposable.add(roomServer.getObservable("notice_res", LPResRoomNoticeModel.class)
                .subscribe(publishSubjectAnnouncement::onNext));
        compositeDisposable.add(roomServer.getObservable("forbid_all_chat", LPRoomForbidChatResult.class)
                .subscribe(this::onForbidAllChat));
        compositeDisposable.add(roomServer.getObservable("forbid_chat", LPRoomForbidChatModel.class)
                .subscribe(this::onForbidChat));
        compositeDisposable.add(roomServer.getObservable("forbid_list_res", LPResRoomForbidListModel.class)
                .subscribe(publishSubjectForbidList::onNext));
        // A message without "forbid" reads as false, which lifts the ban.
        compositeDisposable.add(on("forbid_all_audio").subscribe(json -> {
            forbidAllAudio = getBoolean(json, "forbid");
            publishSubjectForbidAllAudio.onNext(forbidAllAudio);
        }));
        compositeDisposable.add(on("quick_mute").subscribe(json -> publishSubjectQuickMute.onNext(getBoolean(json, "mute"))));
        compositeDisposable.add(on("mute_all_mic").subscribe(json -> publishSubjectMuteAllMic.onNext(json.get("user_id").getAsString())));
        compositeDisposable.add(on("forbid_raise_hand").subscribe(json -> {
            forbidRaiseHand = getBoolean(json, "forbid");
            publishSubjectForbidRaiseHand.onNext(forbidRaiseHand);
        }));
        compositeDisposable.add(roomServer.getObservable("blocked_user", LPResRoomBlockedUserModel.class)
                .subscribe(publishSubjectBlockedUser::onNext));
        compositeDisposable.add(roomServer.getObservable("admin_auth", LPAdminAuthModel.class).subscribe(model -> {
            adminAuth = model;
            publishSubjectAdminAuth.onNext(model);
        }));
        compositeDisposable.add(roomServer.getObservable("cloud_record", LPCloudRecordModel.LPRecordValueModel.class).subscribe(model -> {
            cloudRecordStatus = model;
            publishSubjectCloudRecord.onNext(model);
        }));
        // Live broadcasts and cache replies go to separate streams, but both pass through the same
        // key routing in onBroadcast.
        compositeDisposable.add(roomServer.getObservable("broadcast_receive", LPKVModel.class)
                .subscribe(model -> onBroadcast(model, publishSubjectBroadcastRev)));
        compositeDisposable.add(roomServer.getObservable("broadcast_cache_res", LPKVModel.class)
                .subscribe(model -> onBroadcast(model, publishSubjectBroadcastCacheRev)));
        compositeDisposable.add(on("room_layout_switch").subscribe(json -> {
            // Gson maps the "layout" element onto the enum before the field is updated and
            // emitted.
            roomLayoutMode = LPJsonUtils.gson.fromJson(json.get("layout"), LPConstants.RoomLayoutMode.class);
            publishSubjectRoomLayout.onNext(roomLayoutMode);
        }));
        compositeDisposable.add(roomServer.getObservable("player_view_update", LPPlayerViewUpdateModel.class).subscribe(model -> {
            playerViewUpdate = model;
            publishSubjectPlayerViewUpdate.onNext(model);
        }));
        compositeDisposable.add(on("ppt_video_switch").subscribe(json -> {
            videoInMain = getBoolean(json, "is_video_in_main");
            publishSubjectPPTSwitch.onNext(videoInMain);
        }));
        compositeDisposable.add(on("forbid_student_switch_ppt").subscribe(json -> forbidStudentSwitchPPT = getBoolean(json, "forbid")));
        compositeDisposable.add(on("share_desktop").subscribe(json -> publishSubjectShareDesktop.onNext(getBoolean(json, "status"))));
        compositeDisposable.add(on("play_media").subscribe(json -> publishSubjectPlayMedia.onNext(getBoolean(json, "status"))));
        // A TypeToken is needed because Gson cannot read a generic List element type from a Class
        // object.
        compositeDisposable.add(on("main_screen_notice").subscribe(json -> publishSubjectMainScreenNotice.onNext(
                LPJsonUtils.gson.fromJson(json.get("list"), new TypeToken<List<LPMainScreenNoticeModel>>() {
                }.getType()))));
        compositeDisposable.add(roomServer.getObservable("divide_group", LPDivideGroupModel.class)
                .subscribe(publishSubjectDivideGroup::onNext));
    }

    /**
     * A raw JsonObject stream, for messages whose fields are read one by one instead of through a
     * model class.
     */
    private Observable<JsonObject> on(String messageType) {
        return getLPSDKContext().getRoomServer().getObservable(messageType, JsonObject.class);
    }

    /**
     * An absent key gives 0; for example, class_start without "type" emits 0 on the class start
     * stream.
     */
    private static int getInt(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsInt() : 0;
    }

    /**
     * An absent key gives false, so a message missing its flag is treated as "off".
     */
    private static boolean getBoolean(JsonObject json, String key) {
        return json.has(key) && json.get(key).getAsBoolean();
    }

    /**
     * A JsonObject is sent as it is, with the type added to that same object; any other model is
     * serialized first. submitAnswers relies on this to send its extra count_down field, and an
     * empty JsonObject sends the type alone.
     */
    private void sendRequest(String messageType, Object model) {
        JsonObject json = model instanceof JsonObject ? (JsonObject) model : LPJsonUtils.toJsonObject(model);
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, messageType);
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    /**
     * The flag is set before the emission, so subscribers that call isClassStarted() see the new
     * state.
     */
    private void onClassStarted(boolean started, JsonObject json, PublishSubject<Integer> subject) {
        classStarted = started;
        subject.onNext(getInt(json, "type"));
    }

    /**
     * Stored under the result's chat type before it is emitted.
     */
    private void onForbidAllChat(LPRoomForbidChatResult result) {
        forbidAllStatus.put(result.type, result.isForbid);
        publishSubjectForbidAllChat.onNext(result);
    }

    private void onForbidChat(LPRoomForbidChatModel model) {
        // Every forbid_chat event reaches the user stream. The self stream fires only when the
        // target is the current user: true for a positive duration, false for 0 or less. For
        // example, duration 300 emits true and duration 0 emits false.
        publishSubjectForbidChatUser.onNext(model);
        if (model.to != null && model.to.userId != null && model.to.userId.equals(getLPSDKContext().getCurrentUser().userId)) {
            publishSubjectForbidChatSelf.onNext(model.duration > 0);
        }
    }

    /**
     * Every key reaches the broadcast streams; the keys the room itself uses also feed their own.
     */
    private void onBroadcast(LPKVModel model, PublishSubject<LPKVModel> subject) {
        // The stream for the message kind gets every model first. A null key, a null value or a
        // non-object value stops the routing below.
        subject.onNext(model);
        if (model.key == null || model.value == null || !model.value.isJsonObject()) {
            return;
        }
        switch (model.key) {
            case KEY_REAL_START_TIME:
                // The "ts" field of the value object, read as a long.
                subjectRealStartTime.onNext(model.value.getAsJsonObject().get("ts").getAsLong());
                break;
            case KEY_DOC_VIEW_UPDATE:
                publishSubjectDocViewUpdate.onNext(LPJsonUtils.gson.fromJson(model.value, LPDocViewUpdateModel.class));
                break;
            default:
        }
    }

    /**
     * Keeps the field and the stream in step for both the login count and later changes.
     */
    private void onUserCount(int userCount) {
        currentUserCount = userCount;
        publishSubjectUserCount.onNext(userCount);
    }

    /**
     * Takes the count and class state from the login reply. It asks for the cached web page info,
     * whose answer reaches startToolBox as broadcast_cache_res.
     */
    public void onLogin(LPResRoomLoginModel loginModel) {
        onUserCount(loginModel.userCount);
        getLPSDKContext().getRoomServer().requestBroadcastCache(WEB_PAGE_INFO);
        classStarted = loginModel.started;
    }

    public void onRoomLaunchSuccess() {
    }

    /**
     * Asks for the cached room broadcasts, so a user who comes late gets them too.
     */
    public void onPostRoomLaunchSuccess() {
        // The answers come back as broadcast_cache_res and are routed by onBroadcast like live
        // broadcasts.
        getLPSDKContext().getRoomServer().requestBroadcastCache(KEY_REAL_START_TIME);
        getLPSDKContext().getRoomServer().requestBroadcastCache(KEY_DOC_VIEW_UPDATE);
    }

    public Observable<LPResRoomUserInModel> getPublishSubjectUserIn() {
        return publishSubjectUserIn;
    }

    public Observable<LPResRoomUserOutModel> getPublishSubjectUserOut() {
        return publishSubjectUserOut;
    }

    public Observable<Integer> getPublishSubjectUserCount() {
        return publishSubjectUserCount;
    }

    public int getCurrentUserCount() {
        return currentUserCount;
    }

    public Observable<LPError> getObservableOfKickOut() {
        return publishSubjectKickOut;
    }

    public Observable<LPResRoomLoginConflictModel> getPublishSubjectOfLoginConflict() {
        return publishSubjectLoginConflict;
    }

    public boolean isClassStarted() {
        return classStarted;
    }

    public Observable<Integer> getPublishSubjectClassStart() {
        return publishSubjectClassStart;
    }

    public Observable<Integer> getPublishSubjectClassEnd() {
        return publishSubjectClassEnd;
    }

    public Observable<Integer> getPublishSubjectClassSwitch() {
        return publishSubjectClassSwitch;
    }

    public Observable<Long> getPublishSubjectOfRealStartTime() {
        return subjectRealStartTime;
    }

    public Observable<IAnnouncementModel> getPublishSubjectAnnouncement() {
        return publishSubjectAnnouncement;
    }

    /**
     * Always sends TYPE_GROUP. forbidAllStatus changes only when the server answers with
     * forbid_all_chat.
     */
    public void requestForbidAllChat(boolean forbid) {
        LPRoomForbidChatResult result = new LPRoomForbidChatResult();
        result.isForbid = forbid;
        result.type = LPConstants.LPForbidChatType.TYPE_GROUP;
        sendRequest("forbid_all_chat_trigger", result);
    }

    /**
     * A type never set, giving null from the map, reads as false.
     */
    public boolean getForbidAllStatus(LPConstants.LPForbidChatType type) {
        Boolean forbid = forbidAllStatus.get(type);
        return forbid != null && forbid;
    }

    public Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus() {
        return publishSubjectForbidAllChat;
    }

    /**
     * The whole user is serialized under "to". On the receiving side, onForbidChat treats a
     * positive duration as forbidden.
     */
    public void forbidSingleChat(IUserModel user, long duration) {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "forbid_chat_trigger");
        json.add("to", LPJsonUtils.toJsonObject(user));
        json.addProperty("duration", duration);
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    public Observable<LPRoomForbidChatModel> getPublishSubjectForbidChatUser() {
        return publishSubjectForbidChatUser;
    }

    public Observable<Boolean> getPublishSubjectForbidChatSelf() {
        return publishSubjectForbidChatSelf;
    }

    public void requestForbidList() {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "forbid_list_req");
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    public Observable<LPResRoomForbidListModel> getPublishSubjectForbidList() {
        return publishSubjectForbidList;
    }

    public void requestForbidAllAudio(boolean forbid) {
        sendRequest("forbid_all_audio_trigger", "forbid", forbid);
    }

    public boolean getForbidAllAudioStatus() {
        return forbidAllAudio;
    }

    public Observable<Boolean> getObservableOfForbidAllAudioSubscribe() {
        return publishSubjectForbidAllAudio;
    }

    public void requestQuickMuteAllStudentMic(boolean mute) {
        sendRequest("quick_mute_trigger", "mute", mute);
    }

    public Observable<Boolean> getObservableOfQuickMute() {
        return publishSubjectQuickMute;
    }

    public Observable<String> getPublishSubjectMuteAllMic() {
        return publishSubjectMuteAllMic;
    }

    public void requestForbidRaiseHand(boolean forbid) {
        sendRequest("forbid_raise_hand_trigger", "forbid", forbid);
    }

    public boolean getForbidRaiseHandStatus() {
        return forbidRaiseHand;
    }

    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return publishSubjectForbidRaiseHand;
    }

    /**
     * The server's kick_out answer is filtered in start(), so only the named user gets the
     * kick-out error.
     */
    public void requestKickOutUser(String userId, boolean isDualTeacher, boolean block) {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "kick_out_trigger");
        json.addProperty("user_id", userId);
        json.addProperty("is_dual_teacher", isDualTeacher);
        json.addProperty("block", block);
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    public Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser() {
        return publishSubjectBlockedUser;
    }

    public LPAdminAuthModel getAdminAuth() {
        return adminAuth;
    }

    public Observable<LPAdminAuthModel> getObservableOfAdminAuth() {
        return publishSubjectAdminAuth;
    }

    /**
     * False when there is no enter-room config or it has no featureConfig.
     */
    public boolean canCloudRecord() {
        LPEnterRoomNative config = getLPSDKContext().getEnterRoomConfig();
        return config != null && config.featureConfig != null && config.featureConfig.enableCloudRecord;
    }

    public void requestCloudRecord(LPConstants.CloudRecordStatus status) {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "cloud_record_trigger");
        // Gson serializes the enum as the "record_status" element.
        json.add("record_status", LPJsonUtils.gson.toJsonTree(status));
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    public void requestCloudRecord(boolean start) {
        // true maps to Start and false to Stop.
        requestCloudRecord(start ? LPConstants.CloudRecordStatus.Start : LPConstants.CloudRecordStatus.Stop);
    }

    public boolean getCloudRecordStatus() {
        // The status of the last cloud_record model; false until the first one.
        return cloudRecordStatus.status;
    }

    public LPCloudRecordModel.LPRecordValueModel getCloudRecordStatus2() {
        return cloudRecordStatus;
    }

    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        // Maps each model to its status for the boolean form; the model form is the subject
        // itself.
        return publishSubjectCloudRecord.map(model -> model.status);
    }

    public Observable<LPCloudRecordModel.LPRecordValueModel> getObservableOfCloudRecordStatus2() {
        return publishSubjectCloudRecord;
    }

    public Observable<LPResRoomCloudRecordStartProcessingModel> requestCloudRecordStartProcessing() {
        // take(1) completes the stream after the first reply. It is built before the request below
        // is sent.
        Observable<LPResRoomCloudRecordStartProcessingModel> result = getLPSDKContext().getRoomServer()
                .getObservable("cloud_record_start_processing_res", LPResRoomCloudRecordStartProcessingModel.class).take(1);
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "cloud_record_start_processing_req");
        getLPSDKContext().getRoomServer().sendRequest(json);
        return result;
    }

    public LPError sendBroadCast(String key, Object value, boolean cache) {
        // The value is turned into a Gson tree. An empty key, or a value that is not a JSON object
        // (a plain string, for example), returns error -6 without sending. Success returns null.
        JsonElement json = LPJsonUtils.gson.toJsonTree(value);
        if (TextUtils.isEmpty(key) || !json.isJsonObject()) {
            return LPError.getNewError(-6, "参数错误");
        }
        getLPSDKContext().getRoomServer().requestBroadcastSend(key, json.getAsJsonObject(), cache, true);
        return null;
    }

    public LPError requestBroadcastCache(String key) {
        // An empty key returns error -6 without sending; success returns null.
        if (TextUtils.isEmpty(key)) {
            return LPError.getNewError(-6, "参数错误");
        }
        getLPSDKContext().getRoomServer().requestBroadcastCache(key);
        return null;
    }

    public Observable<LPKVModel> getPublishSubjectForBroadcastRev() {
        return publishSubjectBroadcastRev;
    }

    public Observable<LPKVModel> getPublishSubjectForBroadcastCacheRev() {
        return publishSubjectBroadcastCacheRev;
    }

    public void requestRoomLayoutSwitch(LPConstants.RoomLayoutMode mode) {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "room_layout_switch_trigger");
        json.add("layout", LPJsonUtils.gson.toJsonTree(mode));
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    public LPConstants.RoomLayoutMode getRoomLayoutSwitchSubscribe() {
        return roomLayoutMode;
    }

    public Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch() {
        return publishSubjectRoomLayout;
    }

    public void requestPlayerViewUpdate(LPPlayerViewUpdateModel model) {
        // The model is serialized and tagged. playerViewUpdate changes only when
        // player_view_update comes back.
        sendRequest("player_view_update_trigger", model);
    }

    public LPPlayerViewUpdateModel getPlayerViewUpdate() {
        return playerViewUpdate;
    }

    public Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate() {
        return publishSubjectPlayerViewUpdate;
    }

    public Observable<LPDocViewUpdateModel> getPublishSubjectOfDocViewUpdate() {
        return publishSubjectDocViewUpdate;
    }

    public void requestPPTVideoSwitch(boolean open) {
        // Sent as "is_video_in_main". videoInMain changes only when ppt_video_switch arrives.
        sendRequest("ppt_video_switch_trigger", "is_video_in_main", open);
    }

    public Observable<Boolean> getObservableOfPPTSwitch() {
        return publishSubjectPPTSwitch;
    }

    public boolean isVideoInMain() {
        return videoInMain;
    }

    public boolean getForbidStudentSwitchPPTState() {
        return forbidStudentSwitchPPT;
    }

    public Observable<Boolean> getObservableOfShareDesktop() {
        return publishSubjectShareDesktop;
    }

    public Observable<Boolean> getObservableOfPlayMedia() {
        return publishSubjectPlayMedia;
    }

    public Observable<List<LPMainScreenNoticeModel>> getObservableOfMainScreenNotice() {
        return publishSubjectMainScreenNotice;
    }

    public void requestDivideGroup(LPDivideGroupModel model) {
        sendRequest("divide_group_trigger", model);
    }

    public Observable<LPDivideGroupModel> getObservableOfDivideGroup() {
        return publishSubjectDivideGroup;
    }

    /**
     * The page size of every question pull request.
     */
    private static final int QUESTION_PAGE_SIZE = 10;
    /**
     * Holds null until the first h5_ppt_auth message. LPDocListViewModel reads its current value
     * through getValue().
     */
    private final BehaviorSubject<Boolean> h5PPTAuth = BehaviorSubject.create();
    private final PublishSubject<LPInteractionAwardModel> publishSubjectAward = PublishSubject.create();
    private LPInteractionAwardModel awardValue;
    /**
     * The questions of every page pulled so far, in page order; a reply for page 0 starts it
     * again.
     */
    private final List<LPQuestionPullResItem> questions = new ArrayList<>();
    private final PublishSubject<List<LPQuestionPullResItem>> publishSubjectQuestionQueue = PublishSubject.create();
    /**
     * The next page to ask for: 0 at first, then one past the last page received.
     */
    private int questionPage;
    /**
     * True until a pull reply says there is no more; requestPullQuestions stops asking once it is
     * false.
     */
    private boolean hasMoreQuestions = true;
    /**
     * The current red packet. A red_packet_finish with the same id clears it.
     */
    private LPRedPacketModel redPacket;
    private final PublishSubject<LPRedPacketModel> publishSubjectRedPacket = PublishSubject.create();
    private final PublishSubject<String> publishSubjectRedPacketFinish = PublishSubject.create();
    /**
     * Null until the first auth_paint_color message.
     */
    private Map<String, String> authPaintColor;
    private final PublishSubject<Map<String, String>> publishSubjectAuthPaintColor = PublishSubject.create();
    private final PublishSubject<LPResRoomDebugModel> publishSubjectDebug = PublishSubject.create();
    private final PublishSubject<String> publishSubjectDebugVideo = PublishSubject.create();
    private OnPhoneRollCallListener rollCallListener;

    private void subscribeRoomEvents(LPWSServer roomServer) {
        compositeDisposable.add(roomServer.getObservable("h5_ppt_auth", JsonObject.class)
                .subscribe(json -> h5PPTAuth.onNext(json.get("auth").getAsBoolean())));
        compositeDisposable.add(roomServer.getObservable("award", LPInteractionAwardModel.class).subscribe(model -> {
            awardValue = model;
            publishSubjectAward.onNext(model);
        }));
        compositeDisposable.add(roomServer.getObservable("question_pull_res", LPQuestionPullResModel.class).subscribe(model -> {
            // A reply for page 0 replaces the list. For example, page 0 with 10 items leaves 10
            // questions and a next page of 1; page 1 with 4 more leaves 14 and a next page of 2.
            if (model.page == 0) {
                questions.clear();
            }
            questions.addAll(model.list);
            questionPage = model.page + 1;
            hasMoreQuestions = model.hasMore;
            // A copy, so a list already handed out does not grow when later pages arrive.
            publishSubjectQuestionQueue.onNext(new ArrayList<>(questions));
        }));
        compositeDisposable.add(roomServer.getObservable("red_packet", LPRedPacketModel.class).subscribe(model -> {
            redPacket = model;
            publishSubjectRedPacket.onNext(model);
        }));
        compositeDisposable.add(roomServer.getObservable("red_packet_finish", JsonObject.class).subscribe(json -> {
            String id = json.get("id").getAsString();
            // A finish for an older packet leaves the current one in place, but its id is still
            // emitted.
            if (redPacket != null && id.equals(redPacket.id)) {
                redPacket = null;
            }
            publishSubjectRedPacketFinish.onNext(id);
        }));
        compositeDisposable.add(roomServer.getObservable("auth_paint_color", JsonObject.class).subscribe(json -> {
            // A TypeToken gives Gson the generic Map<String, String> type of "color_map".
            authPaintColor = LPJsonUtils.gson.fromJson(json.get("color_map"), new TypeToken<Map<String, String>>() {
            }.getType());
            publishSubjectAuthPaintColor.onNext(authPaintColor);
        }));
        // Debug commands of the "video" type also go to the debug-video stream, as text.
        compositeDisposable.add(roomServer.getObservable("debug", LPResRoomDebugModel.class).subscribe(model -> {
            publishSubjectDebug.onNext(model);
            if ("video".equals(model.commandType)) {
                // String.valueOf turns a null data value into the text "null".
                publishSubjectDebugVideo.onNext(String.valueOf(model.data));
            }
        }));
        compositeDisposable.add(roomServer.getObservable("roll_call", JsonObject.class)
                .filter(json -> rollCallListener != null)
                .subscribe(json -> rollCallListener.onRollCall(json.get("duration").getAsLong(), this::answerRollCall)));
    }

    /**
     * Sends one key with its value as a Gson tree. For example, requestForbidAllAudio(true) sends
     * the forbid_all_audio_trigger type with "forbid" set to true.
     */
    private void sendRequest(String messageType, String key, Object value) {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, messageType);
        json.add(key, LPJsonUtils.gson.toJsonTree(value));
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    private <T> Observable<T> getObservableOfBroadcast(String key, Class<T> type) {
        // Unlike the three-argument form, this listens only to broadcast_receive and matches on
        // the key alone.
        return getLPSDKContext().getRoomServer().getObservable("broadcast_receive", JsonObject.class)
                .filter(json -> key.equals(json.get("key").getAsString()))
                .map(json -> LPJsonUtils.parseJsonObject(json.getAsJsonObject("value"), type));
    }

    public void requestH5PPTAuth(boolean auth) {
        sendRequest("h5_ppt_auth_trigger", "auth", auth);
    }

    public BehaviorSubject<Boolean> getObservableOfH5PPTAuth() {
        return h5PPTAuth;
    }

    public Observable<LPInteractionAwardModel> getPublishSubjectOfAward() {
        return publishSubjectAward;
    }

    public LPInteractionAwardModel getSubjectValueOfAward() {
        return awardValue;
    }

    public Observable<LPSpeakInviteModel> getPublishSubjectOfSpeakInvite() {
        // A new server Observable on every call, outside compositeDisposable; the caller disposes
        // it.
        return getLPSDKContext().getRoomServer().getObservable("speak_invite_req", LPSpeakInviteModel.class);
    }

    public void sendSpeakInviteRes(int state) {
        // The state is sent as the "invite" value.
        sendRequest("speak_invite_res", "invite", state);
    }

    public Observable<LPDualTeacherInteractionModel> getObservableOfDualTeacherInteractionEffect() {
        return getObservableOfBroadcast("interaction_effect", LPDualTeacherInteractionModel.class);
    }

    public Observable<LPDualTeacherStarChangeModel> getDualTeacherInteraction() {
        return getObservableOfBroadcast("user_star_change", LPDualTeacherStarChangeModel.class);
    }

    /**
     * Sends the content and always returns null.
     */
    public LPError sendQuestion(String content) {
        sendRequest("question_send_req", "content", content);
        return null;
    }

    /**
     * Asks for the next page of the questions this user may see.
     */
    public LPError requestPullQuestions() {
        // Returns error -29 once the last reply said there is no more, without sending. Otherwise
        // it asks for questionPage, and the reply is merged by the question_pull_res handler.
        if (!hasMoreQuestions) {
            return new LPError(-29, "没有更多问题信息");
        }
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "question_pull_req");
        // The current user's number goes with the request.
        json.addProperty("number", getLPSDKContext().getCurrentUser().number);
        json.addProperty("page", questionPage);
        json.addProperty("page_size", QUESTION_PAGE_SIZE);
        getLPSDKContext().getRoomServer().sendRequest(json);
        return null;
    }

    public boolean isHasMoreQuestions() {
        return hasMoreQuestions;
    }

    public Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue() {
        return publishSubjectQuestionQueue;
    }

    public Observable<LPQuestionPubModel> getObservableOfQuestionPublish() {
        return getLPSDKContext().getRoomServer().getObservable("question_pub", LPQuestionPubModel.class);
    }

    public Observable<Boolean> getQuestionForbidStatus() {
        // Maps each question_forbid message to its "forbid" flag.
        return getLPSDKContext().getRoomServer().getObservable("question_forbid", JsonObject.class)
                .map(json -> json.get("forbid").getAsBoolean());
    }

    public void requestRedPacket(LPRedPacketModel model) {
        // The whole model is serialized and then tagged with the trigger type.
        JsonObject json = LPJsonUtils.toJsonObject(model);
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "red_packet_trigger");
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    public LPRedPacketModel getRedPacket() {
        return redPacket;
    }

    public Observable<LPRedPacketModel> getObservableOfRedPacket() {
        return publishSubjectRedPacket;
    }

    public Observable<String> getObservableOfRedPacketFinish() {
        return publishSubjectRedPacketFinish;
    }

    public Observable<RedPacketTopList> getObservableOfRedPacketRankList() {
        return getLPSDKContext().getRoomServer().getObservable("red_packet_top_list", RedPacketTopList.class);
    }

    public void requestAuthPaintColor(Map<String, String> colors) {
        sendRequest("auth_paint_color_trigger", "color_map", colors);
    }

    public Map<String, String> getAuthPaintColor() {
        return authPaintColor;
    }

    public Observable<Map<String, String>> getObservableOfAuthPaintColor() {
        return publishSubjectAuthPaintColor;
    }

    public PublishSubject<String> getPublishSubjectOfDebugVideo() {
        // Returns the subject itself rather than an Observable view of it.
        return publishSubjectDebugVideo;
    }

    public Observable<LPResRoomDebugModel> getPublishSubjectDebug() {
        return publishSubjectDebug;
    }

    public void setOnRollCallListener(OnPhoneRollCallListener listener) {
        // Replaces any earlier listener; null stops the handling of roll calls.
        rollCallListener = listener;
    }

    private void answerRollCall() {
        // Sends a request holding only the answer type, with no content.
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "roll_call_answer_trigger");
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    public Observable<LPPresenterLossRateModel> getObservableOfPresenterLossRate() {
        return getLPSDKContext().getRoomServer().getObservable("presenter_loss_rate", LPPresenterLossRateModel.class);
    }

    public void sendPresenterUplinkLossRate(LPPresenterLossRateModel model) {
        // The model is serialized and tagged, like requestRedPacket.
        JsonObject json = LPJsonUtils.toJsonObject(model);
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "presenter_loss_rate_trigger");
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    public LPDisableOtherStuVideoModel getDisableOtherStudentVideo() {
        return disableOtherStudentVideo;
    }

    public Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideo() {
        return publishSubjectDisableOtherStudentVideo;
    }

    public Observable<LPDocViewUpdateModel> getPublishSubjectOfSnippetViewUpdate() {
        // The live snippet view updates; the method below gives the cached ones from
        // broadcast_cache_res.
        return getObservableOfBroadcast("broadcast_receive", "snippet_view_update", LPDocViewUpdateModel.class);
    }

    public Observable<LPDocViewUpdateModel> getPublishSubjectOfSnippetViewUpdateCache() {
        return getObservableOfBroadcast("broadcast_cache_res", "snippet_view_update", LPDocViewUpdateModel.class);
    }

    public void requestAnswerSheetStart(LPAnswerSheetModel model) {
        sendRequest("answer_sheet_start_trigger", model);
    }

    public void requestAnswerSheetEnd() {
        // An empty JsonObject, so the request carries only its type.
        sendRequest("answer_sheet_end_trigger", new JsonObject());
    }

    public Observable<LPAnswerModel> getPublishSubjectOfAnswerStart() {
        // Maps each answer sheet onto an LPAnswerModel: countDownTime becomes duration and desc
        // becomes description.
        return getLPSDKContext().getRoomServer().getObservable("answer_sheet_start", LPAnswerSheetModel.class)
                .map(sheet -> {
                    LPAnswerModel answer = new LPAnswerModel();
                    answer.id = sheet.id;
                    answer.isJudgement = sheet.isJudgement;
                    answer.duration = sheet.countDownTime;
                    answer.description = sheet.desc;
                    answer.options = sheet.options;
                    return answer;
                });
    }

    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        return getLPSDKContext().getRoomServer().getObservable("answer_start", LPAnswerModel.class);
    }

    public Observable<LPAnswerEndModel> getPublishSubjectOfAnswerEnd() {
        return getLPSDKContext().getRoomServer().getObservable("answer_sheet_end", LPAnswerEndModel.class);
    }

    public Observable<LPAnswerEndModel> getObservableOfAnswerEnd() {
        return getLPSDKContext().getRoomServer().getObservable("answer_end", LPAnswerEndModel.class);
    }

    public Observable<LPAnswerModel> getObservableOfAnswerUpdate() {
        return getLPSDKContext().getRoomServer().getObservable("answer_update", LPAnswerModel.class);
    }

    /**
     * The records of an answer sheet, keyed by the user number of each record.
     */
    public Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes() {
        return getLPSDKContext().getRoomServer().getObservable("answer_pull_res", JsonObject.class)
                .map(json -> {
                    Map<Object, LPAnswerRecordModel> records = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> record : json.getAsJsonObject("records").entrySet()) {
                        records.put(record.getKey(), LPJsonUtils.parseJsonObject(record.getValue().getAsJsonObject(), LPAnswerRecordModel.class));
                    }
                    return records;
                });
    }

    /**
     * Sends the user's answer to the running sheet; false when there is no answer or no connection.
     */
    public boolean submitAnswers(LPAnswerModel answerModel, long countDown) {
        // Returns false without sending when the answer list is null or empty, or when the room
        // server is not connected.
        if (answerModel.userAnswer == null || answerModel.userAnswer.isEmpty() || !getLPSDKContext().getRoomServer().isConnected()) {
            return false;
        }
        JsonObject json = LPJsonUtils.toJsonObject(answerModel);
        // The count-down value is added to the serialized model and sent as one object.
        json.addProperty("count_down", countDown);
        sendRequest("answer_submit", json);
        return true;
    }

    public void requestTimerStart(LPTimerModel model) {
        sendRequest("timer_start_trigger", model);
    }

    public void requestTimerRevoke() {
        sendRequest("timer_revoke_trigger", new JsonObject());
    }

    /**
     * A started timer, and the running timer that the server answers from its "tool_timer_cache".
     */
    public Observable<LPTimerModel> getObservableOfTimerStart() {
        return getLPSDKContext().getRoomServer().getObservable("timer_start", LPTimerModel.class)
                .mergeWith(getObservableOfBroadcast("broadcast_cache_res", "tool_timer_cache", LPTimerModel.class));
    }

    public Observable<LPDataUserModel> getObservableOfTimerRevoke() {
        return getLPSDKContext().getRoomServer().getObservable("timer_revoke", LPDataUserModel.class);
    }

    public void requestBJTimer(LPBJTimerModel model) {
        sendRequest("bj_timer_trigger", model);
    }

    public Observable<LPBJTimerModel> getObservableOfBJTimer() {
        return getLPSDKContext().getRoomServer().getObservable("bj_timer", LPBJTimerModel.class);
    }

    public void requestComponentDestroy(LPConstants.ComponentType type) {
        LPComponentDestroyModel model = new LPComponentDestroyModel();
        model.component = type;
        sendRequest("component_destroy_trigger", model);
    }

    public Observable<LPComponentDestroyModel> getObservableOfComponentDestroy() {
        return getLPSDKContext().getRoomServer().getObservable("component_destroy", LPComponentDestroyModel.class);
    }

    public void requestOpenWebPage(LPWebPageInfoModel model) {
        // Sent as a cached broadcast, so users who log in later get it through onLogin's cache
        // request.
        getLPSDKContext().getRoomServer().requestBroadcastSend(WEB_PAGE_INFO, LPJsonUtils.toJsonObject(model), true, true);
    }

    public LPWebPageInfoModel getWebPageInfo() {
        return webPageInfo;
    }

    public Observable<LPWebPageInfoModel> getObservableOfWebPageInfo() {
        return publishSubjectWebPageInfo;
    }

    public Observable<LPGroupAwardModel> getObservableOfGroupAward() {
        return publishSubjectGroupAward;
    }

    public Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward() {
        return publishSubjectGroupInfoAward;
    }

    /**
     * The award count of each group, keyed by group id.
     */
    public Map<Integer, Integer> getAwardGroupMap() {
        return awardGroupMap;
    }

    public Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart() {
        return getLPSDKContext().getRoomServer().getObservable("command_lottery_start", LPCommandLotteryModel.class);
    }

    public Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult() {
        return publishSubjectRollCallResult;
    }

    public LPRoomRollCallResultModel getCacheRollCallResult() {
        return rollCallResult;
    }

    private void startToolBox(LPWSServer roomServer) {
        // Live broadcasts and cache replies both update webPageInfo before the emission.
        compositeDisposable.add(getObservableOfBroadcast("broadcast_receive", WEB_PAGE_INFO, LPWebPageInfoModel.class)
                .mergeWith(getObservableOfBroadcast("broadcast_cache_res", WEB_PAGE_INFO, LPWebPageInfoModel.class))
                .subscribe(model -> {
                    webPageInfo = model;
                    publishSubjectWebPageInfo.onNext(model);
                }));
        compositeDisposable.add(roomServer.getObservable("group_award", LPGroupAwardModel.class)
                .subscribe(model -> {
                    // Sets that group's count to the received value rather than adding to it. For
                    // example, group 2 with count 5 leaves the map entry 2 to 5.
                    awardGroupMap.put(model.groupId, model.awardCount);
                    publishSubjectGroupAward.onNext(model);
                }));
        compositeDisposable.add(roomServer.getObservable("group_info_award_res", LPGroupInfoAwardModel.class)
                .subscribe(model -> {
                    // Clear and then putAll; a null awardMap leaves the map empty.
                    awardGroupMap.clear();
                    if (model.awardMap != null) {
                        awardGroupMap.putAll(model.awardMap);
                    }
                    publishSubjectGroupInfoAward.onNext(model);
                }));
        compositeDisposable.add(roomServer.getObservable("roll_call_result", LPRoomRollCallResultModel.class)
                .subscribe(model -> {
                    rollCallResult = model;
                    publishSubjectRollCallResult.onNext(model);
                }));
    }

    /**
     * The object values that the room server delivers for one broadcast key.
     */
    private <T> Observable<T> getObservableOfBroadcast(String messageType, String key, Class<T> type) {
        return getLPSDKContext().getRoomServer().getObservable(messageType, JsonObject.class)
                .filter(json -> key.equals(json.get("key").getAsString()) && json.has("value") && json.get("value").isJsonObject())
                .map(json -> LPJsonUtils.parseJsonObject(json.getAsJsonObject("value"), type));
    }
}
