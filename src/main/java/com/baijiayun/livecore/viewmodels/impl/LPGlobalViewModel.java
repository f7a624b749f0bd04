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

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Map;

/**
 * The room-wide view model: the room state and events that the room and the other view models share.
 */
public class LPGlobalViewModel extends LPBaseViewModel {

    private final PublishSubject<LPResRoomUserInModel> publishSubjectUserIn = PublishSubject.create();
    private final PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut = PublishSubject.create();
    private final PublishSubject<Integer> publishSubjectUserCount = PublishSubject.create();
    private final PublishSubject<LPError> publishSubjectKickOut = PublishSubject.create();
    private final PublishSubject<LPResRoomLoginConflictModel> publishSubjectLoginConflict = PublishSubject.create();
    private final PublishSubject<LPDisableOtherStuVideoModel> publishSubjectDisableOtherStudentVideo = PublishSubject.create();
    private int currentUserCount;
    private LPDisableOtherStuVideoModel disableOtherStudentVideo = new LPDisableOtherStuVideoModel();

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
        compositeDisposable.add(roomServer.getObservable("disable_other_student_video", LPDisableOtherStuVideoModel.class)
                .subscribe(model -> {
                    disableOtherStudentVideo = model;
                    publishSubjectDisableOtherStudentVideo.onNext(model);
                }));
    }

    private void onUserCount(int userCount) {
        currentUserCount = userCount;
        publishSubjectUserCount.onNext(userCount);
    }

    public void onLogin(LPResRoomLoginModel loginModel) {
        onUserCount(loginModel.userCount);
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
        return getLPSDKContext().getRoomServer().getObservable("presenter_loss_rate", LPPresenterLossRateModel.class);
    }

    public void sendPresenterUplinkLossRate(LPPresenterLossRateModel model) {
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
        throw new UnsupportedOperationException("[D] snippet view");
    }

    public Observable<LPDocViewUpdateModel> getPublishSubjectOfSnippetViewUpdateCache() {
        throw new UnsupportedOperationException("[D] snippet view cache");
    }

    public void requestAnswerSheetStart(LPAnswerSheetModel model) {
        throw new UnsupportedOperationException("[D] answer sheet start");
    }

    public void requestAnswerSheetEnd() {
        throw new UnsupportedOperationException("[D] answer sheet end");
    }

    public Observable<LPAnswerModel> getPublishSubjectOfAnswerStart() {
        throw new UnsupportedOperationException("[D] answer sheet start");
    }

    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        throw new UnsupportedOperationException("[D] answer start");
    }

    public Observable<LPAnswerEndModel> getPublishSubjectOfAnswerEnd() {
        throw new UnsupportedOperationException("[D] answer sheet end");
    }

    public Observable<LPAnswerEndModel> getObservableOfAnswerEnd() {
        throw new UnsupportedOperationException("[D] answer end");
    }

    public Observable<LPAnswerModel> getObservableOfAnswerUpdate() {
        throw new UnsupportedOperationException("[D] answer update");
    }

    public Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes() {
        throw new UnsupportedOperationException("[D] answer records");
    }

    public boolean submitAnswers(LPAnswerModel answerModel, long countDown) {
        throw new UnsupportedOperationException("[D] answer submit");
    }

    public void requestTimerStart(LPTimerModel model) {
        throw new UnsupportedOperationException("[D] timer start");
    }

    public void requestTimerRevoke() {
        throw new UnsupportedOperationException("[D] timer revoke");
    }

    public Observable<LPTimerModel> getObservableOfTimerStart() {
        throw new UnsupportedOperationException("[D] timer start");
    }

    public Observable<LPDataUserModel> getObservableOfTimerRevoke() {
        throw new UnsupportedOperationException("[D] timer revoke");
    }

    public void requestBJTimer(LPBJTimerModel model) {
        throw new UnsupportedOperationException("[D] countdown timer");
    }

    public Observable<LPBJTimerModel> getObservableOfBJTimer() {
        throw new UnsupportedOperationException("[D] countdown timer");
    }

    public void requestComponentDestroy(LPConstants.ComponentType type) {
        throw new UnsupportedOperationException("[D] component destroy");
    }

    public Observable<LPComponentDestroyModel> getObservableOfComponentDestroy() {
        throw new UnsupportedOperationException("[D] component destroy");
    }

    public void requestOpenWebPage(LPWebPageInfoModel model) {
        throw new UnsupportedOperationException("[D] web page");
    }

    public LPWebPageInfoModel getWebPageInfo() {
        throw new UnsupportedOperationException("[D] web page");
    }

    public Observable<LPWebPageInfoModel> getObservableOfWebPageInfo() {
        throw new UnsupportedOperationException("[D] web page");
    }

    public Observable<LPGroupAwardModel> getObservableOfGroupAward() {
        throw new UnsupportedOperationException("[D] group award");
    }

    public Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward() {
        throw new UnsupportedOperationException("[D] group award info");
    }

    public Map<Integer, Integer> getAwardGroupMap() {
        throw new UnsupportedOperationException("[D] group awards");
    }

    public Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart() {
        throw new UnsupportedOperationException("[D] command lottery");
    }

    public Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult() {
        throw new UnsupportedOperationException("[D] roll call result");
    }

    public LPRoomRollCallResultModel getCacheRollCallResult() {
        throw new UnsupportedOperationException("[D] roll call result");
    }
}
