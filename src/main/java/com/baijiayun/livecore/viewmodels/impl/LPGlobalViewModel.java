package com.baijiayun.livecore.viewmodels.impl;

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
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomKickOutModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The room-wide view model: the room state and events that the room and the other view models share.
 */
public class LPGlobalViewModel extends LPBaseViewModel {

    private static final String WEB_PAGE_INFO = "web_page_info";

    private final PublishSubject<LPResRoomUserInModel> publishSubjectUserIn = PublishSubject.create();
    private final PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut = PublishSubject.create();
    private final PublishSubject<Integer> publishSubjectUserCount = PublishSubject.create();
    private final PublishSubject<LPError> publishSubjectKickOut = PublishSubject.create();
    private final PublishSubject<LPResRoomLoginConflictModel> publishSubjectLoginConflict = PublishSubject.create();
    private int currentUserCount;
    private final PublishSubject<LPWebPageInfoModel> publishSubjectWebPageInfo = PublishSubject.create();
    private LPWebPageInfoModel webPageInfo;
    private final PublishSubject<LPGroupAwardModel> publishSubjectGroupAward = PublishSubject.create();
    private final PublishSubject<LPGroupInfoAwardModel> publishSubjectGroupInfoAward = PublishSubject.create();
    private final Map<Integer, Integer> awardGroupMap = new HashMap<>();
    private final PublishSubject<LPRoomRollCallResultModel> publishSubjectRollCallResult = PublishSubject.create();
    private LPRoomRollCallResultModel rollCallResult;

    public LPGlobalViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        start();
    }

    @Override
    public void start() {
        LPWSServer roomServer = getLPSDKContext().getRoomServer();
        compositeDisposable.add(roomServer.getObservable("user_in", LPResRoomUserInModel.class)
                .subscribe(publishSubjectUserIn::onNext));
        compositeDisposable.add(roomServer.getObservable("user_out", LPResRoomUserOutModel.class)
                .subscribe(publishSubjectUserOut::onNext));
        compositeDisposable.add(roomServer.getObservable("user_count_change", LPResRoomUserCountModel.class)
                .subscribe(model -> onUserCount(model.userCount)));
        compositeDisposable.add(roomServer.getObservable("login_conflict", LPResRoomLoginConflictModel.class)
                .subscribe(publishSubjectLoginConflict::onNext));
        // The server tells the whole room whom it removes; only the removed user is kicked out.
        compositeDisposable.add(roomServer.getObservable("kick_out", LPResRoomKickOutModel.class)
                .filter(model -> model.userId != null && model.userId.equals(getLPSDKContext().getCurrentUser().userId))
                .subscribe(model -> publishSubjectKickOut.onNext(LPError.getNewError(model.code, model.message))));
        startToolBox(roomServer);
    }

    private void onUserCount(int userCount) {
        currentUserCount = userCount;
        publishSubjectUserCount.onNext(userCount);
    }

    public void onLogin(LPResRoomLoginModel loginModel) {
        onUserCount(loginModel.userCount);
        getLPSDKContext().getRoomServer().requestBroadcastCache(WEB_PAGE_INFO);
    }

    public void onRoomLaunchSuccess() {
    }

    public void onPostRoomLaunchSuccess() {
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
        throw new UnsupportedOperationException("[B] class started");
    }

    public Observable<Integer> getPublishSubjectClassStart() {
        throw new UnsupportedOperationException("[B] class start");
    }

    public Observable<Integer> getPublishSubjectClassEnd() {
        throw new UnsupportedOperationException("[B] class end");
    }

    public Observable<Integer> getPublishSubjectClassSwitch() {
        throw new UnsupportedOperationException("[B] class switch");
    }

    public Observable<Long> getPublishSubjectOfRealStartTime() {
        throw new UnsupportedOperationException("[B] real start time");
    }

    public Observable<IAnnouncementModel> getPublishSubjectAnnouncement() {
        throw new UnsupportedOperationException("[B] announcement");
    }

    public void requestForbidAllChat(boolean forbid) {
        throw new UnsupportedOperationException("[B] forbid all chat");
    }

    public boolean getForbidAllStatus(LPConstants.LPForbidChatType type) {
        throw new UnsupportedOperationException("[B] forbid chat status");
    }

    public Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus() {
        throw new UnsupportedOperationException("[B] forbid all chat");
    }

    public void forbidSingleChat(IUserModel user, long duration) {
        throw new UnsupportedOperationException("[B] forbid a user's chat");
    }

    public Observable<LPRoomForbidChatModel> getPublishSubjectForbidChatUser() {
        throw new UnsupportedOperationException("[B] forbid a user's chat");
    }

    public Observable<Boolean> getPublishSubjectForbidChatSelf() {
        throw new UnsupportedOperationException("[B] own chat forbidden");
    }

    public void requestForbidList() {
        throw new UnsupportedOperationException("[B] forbid list");
    }

    public Observable<LPResRoomForbidListModel> getPublishSubjectForbidList() {
        throw new UnsupportedOperationException("[B] forbid list");
    }

    public void requestForbidAllAudio(boolean forbid) {
        throw new UnsupportedOperationException("[B] forbid all audio");
    }

    public boolean getForbidAllAudioStatus() {
        throw new UnsupportedOperationException("[B] forbid all audio");
    }

    public Observable<Boolean> getObservableOfForbidAllAudioSubscribe() {
        throw new UnsupportedOperationException("[B] forbid all audio");
    }

    public void requestQuickMuteAllStudentMic(boolean mute) {
        throw new UnsupportedOperationException("[B] quick mute");
    }

    public Observable<Boolean> getObservableOfQuickMute() {
        throw new UnsupportedOperationException("[B] quick mute");
    }

    public Observable<String> getPublishSubjectMuteAllMic() {
        throw new UnsupportedOperationException("[B] mute all mics");
    }

    public void requestForbidRaiseHand(boolean forbid) {
        throw new UnsupportedOperationException("[B] forbid raise hand");
    }

    public boolean getForbidRaiseHandStatus() {
        throw new UnsupportedOperationException("[B] forbid raise hand");
    }

    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        throw new UnsupportedOperationException("[B] forbid raise hand");
    }

    public void requestKickOutUser(String userId, boolean isDualTeacher, boolean block) {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "kick_out_trigger");
        json.addProperty("user_id", userId);
        json.addProperty("is_dual_teacher", isDualTeacher);
        json.addProperty("block", block);
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    public Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser() {
        throw new UnsupportedOperationException("[B] blocked user");
    }

    public LPAdminAuthModel getAdminAuth() {
        throw new UnsupportedOperationException("[B] admin auth");
    }

    public Observable<LPAdminAuthModel> getObservableOfAdminAuth() {
        throw new UnsupportedOperationException("[B] admin auth");
    }

    public boolean canCloudRecord() {
        throw new UnsupportedOperationException("[B] cloud record");
    }

    public void requestCloudRecord(LPConstants.CloudRecordStatus status) {
        throw new UnsupportedOperationException("[B] cloud record");
    }

    public void requestCloudRecord(boolean start) {
        throw new UnsupportedOperationException("[B] cloud record");
    }

    public boolean getCloudRecordStatus() {
        throw new UnsupportedOperationException("[B] cloud record");
    }

    public LPCloudRecordModel.LPRecordValueModel getCloudRecordStatus2() {
        throw new UnsupportedOperationException("[B] cloud record");
    }

    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        throw new UnsupportedOperationException("[B] cloud record");
    }

    public Observable<LPCloudRecordModel.LPRecordValueModel> getObservableOfCloudRecordStatus2() {
        throw new UnsupportedOperationException("[B] cloud record");
    }

    public Observable<LPResRoomCloudRecordStartProcessingModel> requestCloudRecordStartProcessing() {
        throw new UnsupportedOperationException("[B] cloud record processing");
    }

    public LPError sendBroadCast(String key, Object value, boolean cache) {
        throw new UnsupportedOperationException("[B] broadcast");
    }

    public LPError requestBroadcastCache(String key) {
        throw new UnsupportedOperationException("[B] broadcast cache");
    }

    public Observable<LPKVModel> getPublishSubjectForBroadcastRev() {
        throw new UnsupportedOperationException("[B] broadcast");
    }

    public Observable<LPKVModel> getPublishSubjectForBroadcastCacheRev() {
        throw new UnsupportedOperationException("[B] broadcast cache");
    }

    public void requestRoomLayoutSwitch(LPConstants.RoomLayoutMode mode) {
        throw new UnsupportedOperationException("[B] layout");
    }

    public LPConstants.RoomLayoutMode getRoomLayoutSwitchSubscribe() {
        throw new UnsupportedOperationException("[B] layout");
    }

    public Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch() {
        throw new UnsupportedOperationException("[B] layout");
    }

    public void requestPlayerViewUpdate(LPPlayerViewUpdateModel model) {
        throw new UnsupportedOperationException("[B] player view");
    }

    public LPPlayerViewUpdateModel getPlayerViewUpdate() {
        throw new UnsupportedOperationException("[B] player view");
    }

    public Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate() {
        throw new UnsupportedOperationException("[B] player view");
    }

    public Observable<LPDocViewUpdateModel> getPublishSubjectOfDocViewUpdate() {
        throw new UnsupportedOperationException("[B] doc view");
    }

    public void requestPPTVideoSwitch(boolean open) {
        throw new UnsupportedOperationException("[B] PPT and video switch");
    }

    public Observable<Boolean> getObservableOfPPTSwitch() {
        throw new UnsupportedOperationException("[B] PPT and video switch");
    }

    public boolean isVideoInMain() {
        throw new UnsupportedOperationException("[B] PPT and video switch");
    }

    public boolean getForbidStudentSwitchPPTState() {
        throw new UnsupportedOperationException("[B] student PPT switch");
    }

    public Observable<Boolean> getObservableOfShareDesktop() {
        throw new UnsupportedOperationException("[B] desktop share");
    }

    public Observable<Boolean> getObservableOfPlayMedia() {
        throw new UnsupportedOperationException("[B] media play");
    }

    public Observable<List<LPMainScreenNoticeModel>> getObservableOfMainScreenNotice() {
        throw new UnsupportedOperationException("[B] main screen notice");
    }

    public void requestDivideGroup(LPDivideGroupModel model) {
        throw new UnsupportedOperationException("[B] divide group");
    }

    public Observable<LPDivideGroupModel> getObservableOfDivideGroup() {
        throw new UnsupportedOperationException("[B] divide group");
    }

    public void requestH5PPTAuth(boolean auth) {
        throw new UnsupportedOperationException("[C] H5 PPT auth");
    }

    public BehaviorSubject<Boolean> getObservableOfH5PPTAuth() {
        throw new UnsupportedOperationException("[C] H5 PPT auth");
    }

    public Observable<LPInteractionAwardModel> getPublishSubjectOfAward() {
        throw new UnsupportedOperationException("[C] award");
    }

    public LPInteractionAwardModel getSubjectValueOfAward() {
        throw new UnsupportedOperationException("[C] award");
    }

    public Observable<LPSpeakInviteModel> getPublishSubjectOfSpeakInvite() {
        throw new UnsupportedOperationException("[C] speak invite");
    }

    public void sendSpeakInviteRes(int state) {
        throw new UnsupportedOperationException("[C] speak invite reply");
    }

    public Observable<LPDualTeacherInteractionModel> getObservableOfDualTeacherInteractionEffect() {
        throw new UnsupportedOperationException("[C] interaction effect");
    }

    public Observable<LPDualTeacherStarChangeModel> getDualTeacherInteraction() {
        throw new UnsupportedOperationException("[C] star change");
    }

    public LPError sendQuestion(String content) {
        throw new UnsupportedOperationException("[C] question");
    }

    public LPError requestPullQuestions() {
        throw new UnsupportedOperationException("[C] question list");
    }

    public boolean isHasMoreQuestions() {
        throw new UnsupportedOperationException("[C] question list");
    }

    public Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue() {
        throw new UnsupportedOperationException("[C] question list");
    }

    public Observable<LPQuestionPubModel> getObservableOfQuestionPublish() {
        throw new UnsupportedOperationException("[C] question publish");
    }

    public Observable<Boolean> getQuestionForbidStatus() {
        throw new UnsupportedOperationException("[C] question forbid");
    }

    public void requestRedPacket(LPRedPacketModel model) {
        throw new UnsupportedOperationException("[C] red packet");
    }

    public LPRedPacketModel getRedPacket() {
        throw new UnsupportedOperationException("[C] red packet");
    }

    public Observable<LPRedPacketModel> getObservableOfRedPacket() {
        throw new UnsupportedOperationException("[C] red packet");
    }

    public Observable<String> getObservableOfRedPacketFinish() {
        throw new UnsupportedOperationException("[C] red packet end");
    }

    public Observable<RedPacketTopList> getObservableOfRedPacketRankList() {
        throw new UnsupportedOperationException("[C] red packet ranks");
    }

    public void requestAuthPaintColor(Map<String, String> colors) {
        throw new UnsupportedOperationException("[C] paint colours");
    }

    public Map<String, String> getAuthPaintColor() {
        throw new UnsupportedOperationException("[C] paint colours");
    }

    public Observable<Map<String, String>> getObservableOfAuthPaintColor() {
        throw new UnsupportedOperationException("[C] paint colours");
    }

    public PublishSubject<String> getPublishSubjectOfDebugVideo() {
        throw new UnsupportedOperationException("[C] debug video");
    }

    public Observable<LPResRoomDebugModel> getPublishSubjectDebug() {
        throw new UnsupportedOperationException("[C] debug");
    }

    public void setOnRollCallListener(OnPhoneRollCallListener listener) {
        throw new UnsupportedOperationException("[C] roll call");
    }

    public Observable<LPPresenterLossRateModel> getObservableOfPresenterLossRate() {
        throw new UnsupportedOperationException("[E] presenter loss rate");
    }

    public void sendPresenterUplinkLossRate(LPPresenterLossRateModel model) {
        throw new UnsupportedOperationException("[E] presenter loss rate");
    }

    public LPDisableOtherStuVideoModel getDisableOtherStudentVideo() {
        throw new UnsupportedOperationException("[E] other students' video");
    }

    public Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideo() {
        throw new UnsupportedOperationException("[E] other students' video");
    }

    public Observable<LPDocViewUpdateModel> getPublishSubjectOfSnippetViewUpdate() {
        return getObservableOfBroadcast("broadcast_receive", "snippet_view_update", LPDocViewUpdateModel.class);
    }

    public Observable<LPDocViewUpdateModel> getPublishSubjectOfSnippetViewUpdateCache() {
        return getObservableOfBroadcast("broadcast_cache_res", "snippet_view_update", LPDocViewUpdateModel.class);
    }

    public void requestAnswerSheetStart(LPAnswerSheetModel model) {
        sendModelRequest("answer_sheet_start_trigger", model);
    }

    public void requestAnswerSheetEnd() {
        sendModelRequest("answer_sheet_end_trigger", new JsonObject());
    }

    public Observable<LPAnswerModel> getPublishSubjectOfAnswerStart() {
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
        if (answerModel.userAnswer == null || answerModel.userAnswer.isEmpty() || !getLPSDKContext().getRoomServer().isConnected()) {
            return false;
        }
        JsonObject json = LPJsonUtils.toJsonObject(answerModel);
        json.addProperty("count_down", countDown);
        sendModelRequest("answer_submit", json);
        return true;
    }

    public void requestTimerStart(LPTimerModel model) {
        sendModelRequest("timer_start_trigger", model);
    }

    public void requestTimerRevoke() {
        sendModelRequest("timer_revoke_trigger", new JsonObject());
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
        sendModelRequest("bj_timer_trigger", model);
    }

    public Observable<LPBJTimerModel> getObservableOfBJTimer() {
        return getLPSDKContext().getRoomServer().getObservable("bj_timer", LPBJTimerModel.class);
    }

    public void requestComponentDestroy(LPConstants.ComponentType type) {
        LPComponentDestroyModel model = new LPComponentDestroyModel();
        model.component = type;
        sendModelRequest("component_destroy_trigger", model);
    }

    public Observable<LPComponentDestroyModel> getObservableOfComponentDestroy() {
        return getLPSDKContext().getRoomServer().getObservable("component_destroy", LPComponentDestroyModel.class);
    }

    public void requestOpenWebPage(LPWebPageInfoModel model) {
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
        compositeDisposable.add(getObservableOfBroadcast("broadcast_receive", WEB_PAGE_INFO, LPWebPageInfoModel.class)
                .mergeWith(getObservableOfBroadcast("broadcast_cache_res", WEB_PAGE_INFO, LPWebPageInfoModel.class))
                .subscribe(model -> {
                    webPageInfo = model;
                    publishSubjectWebPageInfo.onNext(model);
                }));
        compositeDisposable.add(roomServer.getObservable("group_award", LPGroupAwardModel.class)
                .subscribe(model -> {
                    awardGroupMap.put(model.groupId, model.awardCount);
                    publishSubjectGroupAward.onNext(model);
                }));
        compositeDisposable.add(roomServer.getObservable("group_info_award_res", LPGroupInfoAwardModel.class)
                .subscribe(model -> {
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

    private void sendModelRequest(String messageType, Object model) {
        JsonObject json = model instanceof JsonObject ? (JsonObject) model : LPJsonUtils.toJsonObject(model);
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, messageType);
        getLPSDKContext().getRoomServer().sendRequest(json);
    }
}
