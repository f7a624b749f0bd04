/*
 * Declares the contract of a live classroom session. It exposes feature view models and media
 * wrappers, synchronous getters for room settings and current flags, request methods that send
 * commands, and RxJava observables that deliver room events. Many request methods return void, so
 * a caller learns the outcome only from a matching getter or stream. Some requests return an
 * LPError or an Observable of the reply instead. The interface holds no state of its own; any
 * shared state, threading and required call order come from the implementing class.
 */
package com.baijiayun.livecore.context;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.LPRoomStatusListener;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPCheckRecordStatusModel;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPPlaybackProcessStatusModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPUploadScreenshotResult;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;
import com.baijiayun.livecore.models.imodels.IFreeCallResultModel;
import com.baijiayun.livecore.models.imodels.IGiftModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.CustomColor;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.launch.LPFeatureConfig;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportTaskModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomReloadModel;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.CloudFileVM;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.viewmodels.LiveShowVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.QuizVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;
import com.baijiayun.livecore.viewmodels.SurveyVM;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no constants and no default methods, so an implementing class must supply every member,
 * deprecated ones included.
 */
public interface LiveRoom {

    /**
     * The id comes back as a long, while uploadScreenshot takes roomId as a String, so a caller
     * passing this value there must convert it first.
     */
    long getRoomId();

    IUserModel getCurrentUser();

    /**
     * This and the following accessors each return one feature view model; nothing in the
     * signatures says whether repeated calls return the same instance.
     */
    SpeakQueueVM getSpeakQueueVM();

    LPMediaViewModel getMediaViewModel();

    LPPlayer getPlayer();

    StudyRoomVM getStudyRoomVM();

    CloudFileVM getCloudFileVM();

    OnlineUserVM getOnlineUserVM();

    ToolBoxVM getToolBoxVM();

    LiveShowVM getLiveShowVM();

    ChatVM getChatVM();

    DocListVM getDocListVM();

    QuizVM getQuizVM();

    SurveyVM getSurveyVM();

    /**
     * This overload reports failure through the returned LPError. The type overload below returns
     * void, so its caller has no result to check.
     */
    LPError changeRoomAnnouncement(String link, String content);

    void changeRoomAnnouncement(int type, String link, String content);

    void requestAnnouncement();

    /**
     * All three requestAnnouncement overloads return void. The boolean form selects by a
     * showInAllClass flag and the int form by a type code whose values are not defined here.
     */
    void requestAnnouncement(boolean showInAllClass);

    void requestAnnouncement(int type);

    Observable<LPUserModel> getObservableOfUserUpdate();

    /**
     * The three forbid requests return void. Their state can be read back through the boolean
     * getters below or followed through the observables further down.
     */
    void requestForbidAllChat(boolean isForbid);

    void requestForbidAllAudio(boolean isForbid);

    void requestForbidRaiseHand(boolean isForbid);

    boolean getForbidAllChatStatus();

    boolean getForbidAllAudioStatus();

    boolean getForbidRaiseHandStatus();

    boolean getStudentSwitchPPTState();

    boolean isVideoInMain();

    boolean isQuit();

    boolean getAutoOpenCameraStatus();

    boolean getForbidStatus(LPConstants.LPForbidChatType forbidChatType);

    /**
     * Unlike the void requests around it, forbidChat returns an LPError, so a caller can check the
     * result at once. No unit for forbidTime is given in the signature.
     */
    LPError forbidChat(IUserModel forbidUser, long forbidTime);

    void requestForbidList();

    /**
     * Reconnect, class start and class end events each arrive as an Observable of Integer. The
     * interface does not define what the integer means.
     */
    Observable<Integer> getObservableOfReconnected();

    Observable<Integer> getObservableOfClassStart();

    Observable<Integer> getObservableOfClassEnd();

    /**
     * The deprecated stream emits a plain String, while the WithError variant emits an LPError,
     * which carries more than text.
     */
    @Deprecated
    Observable<String> getObservableOfKickOut();

    Observable<LPError> getObservableOfKickOutWithError();

    /**
     * The all-chat stream emits an LPRoomForbidChatResult, while the all-audio and raise-hand
     * streams emit only a Boolean.
     */
    Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus();

    Observable<Boolean> getObservableOfForbidAllAudioStatus();

    Observable<Boolean> getObservableOfForbidRaiseHand();

    Observable<IForbidChatModel> getObservableOfForbidChat();

    Observable<LPResRoomForbidListModel> getObservableOfForbidList();

    Observable<Integer> getObservableOfClassSwitch();

    Observable<IAnnouncementModel> getObservableOfAnnouncementChange();

    Observable<IUserInModel> getObservableOfUserIn();

    void requestKickOutUser(String userId);

    /**
     * The WithUserModel stream emits the full IUserModel of the user who left; the deprecated one
     * emits only a String.
     */
    Observable<IUserModel> getObservableOfUserOutWithUserModel();

    @Deprecated
    Observable<String> getObservableOfUserOut();

    Observable<Integer> getObservableOfUserNumberChange();

    Observable<IGiftModel> getObservableOfGift();

    void setPPTDefinition(boolean isOriginal);

    boolean isPPTDefinitionOriginal();

    /**
     * The real start time arrives as a Long on a stream, separate from the synchronous
     * getRoomStartTime and getRoomStartTimeTs getters declared later.
     */
    Observable<Long> getObservableOfRealStartTime();

    /**
     * Looks up a red packet by a String id. The rob and rank-list requests below take int ids.
     */
    LPRedPacketModel getRedPacketModel(String redPacketId);

    LPRecorder getRecorder();

    Observable<LPRedPacketModel> getObservableOfRedPacket();

    Observable<String> getObservableOfRedPacketFinish();

    Observable<RedPacketTopList> getObservableOfRedPacketRankList();

    Observable<ILoginConflictModel> getObservableOfLoginConflict();

    @Deprecated
    Observable<LPPresenterLossRateModel> getObservableOfLPPresenterLossRate();

    Observable<Boolean> getObservableOfDisableOtherStudentVideo();

    /**
     * The deprecated form returns a bare boolean. The data getter and its observable further down
     * carry an LPDisableOtherStuVideoModel instead.
     */
    @Deprecated
    boolean disableOtherStudentVideo();

    boolean isShowEvaluation();

    boolean isShowSettingWindow();

    void setIsShowSettingWindow(boolean bool);


    // common room request
    @Deprecated
    void sendSpeakInvite(int state);

    @Deprecated
    void sendSpeakInviteReq(String userId, boolean invite);

    /**
     * Speak invites and their confirmations come on two separate streams with different model
     * types, LPSpeakInviteModel and LPSpeakInviteConfirmModel.
     */
    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes();

    Observable<String> getObservableOfMuteAllMicInDualTeacher();

    Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionEffect();

    Observable<LPDualTeacherStarChangeModel> getDualTeacherUserStarChange();

    List<LPDualTeacherStarChangeModel.InterfaceType> getDualTeacherSupportInterfaceType();

    void requestDualTeacherKickOutUser(String userId);

    /**
     * The only member typed by the RTC engine's own Defines, which ties this interface to that
     * library's DualStreamType enum.
     */
    void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType);

    void requestDualTeacherInteractionEffect(LPConstants.LPDualTeacherInteractionEffect interactionEffect, String showName, String url);

    /**
     * Same as the one-argument dual-teacher kick-out, plus a flag named isKickOutUserFromJoining.
     */
    void requestDualTeacherKickOutUser(String userId, boolean isKickOutUserFromJoining);

    void requestDualTeacherUserStarChange(LPDualTeacherStarChangeModel.InterfaceType interfaceType, String userId);

    String getCustomizeAssistantLabel();

    String getCustomizeTeacherLabel();

    String[] getAuditionTip();

    @Deprecated
    Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue();


    CustomColor getCustomColor();

    /**
     * Returns void and takes an LPLaunchListener, as switchRoom does. Progress and failure can
     * reach the caller only through that listener.
     */
    void reconnect(LPLaunchListener listener);

    String getRoomTitle();

    /**
     * quitRoom returns nothing; isQuit is the synchronous way to read whether the room has been
     * left.
     */
    void quitRoom();

    @Deprecated
    LPError sendQuestion(String content);

    @Deprecated
    LPError loadMoreQuestions();

    @Deprecated
    Observable<Boolean> getObservableOfQuestionForbidStatus();

    /**
     * Not deprecated, although the sendQuestion and loadMoreQuestions methods it sits beside are.
     */
    boolean isHasMoreQuestions();

    @Deprecated
    Observable<LPQuestionPubModel> getObservableOfQuestionPublish();

    @Deprecated
    Observable<LPUserModel> getObservableOfVideoCloseBackgroundUrl();

    Observable<List<LPMainScreenNoticeModel>> getObservableOfMainScreenNotice();

    @Deprecated
    void requestQuestionPub(LPQuestionPubTriggerModel pubModel);

    /**
     * This stream emits LPRecordValueModel. The deprecated boolean stream further down emits only
     * on or off.
     */
    Observable<LPCloudRecordModel.LPRecordValueModel> getObservableOfCloudRecordStatus2();

    Observable<LPResRoomReloadModel> getObservableOfWebrtcChange();

    Observable<LPResRoomReloadModel> getObservableOfRoomReload();

    /**
     * The only member that returns a BehaviorSubject rather than an Observable. A new subscriber
     * gets the latest value at once, and a holder of the subject can also call onNext on it.
     */
    BehaviorSubject<LPResH5PlayModeChangeModel> getObservableOfH5PlayModeChange();

    Observable<LPDocViewUpdateModel> getObservableOfDocViewUpdate();

    Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate();

    Observable<LPDivideGroupModel> getObservableOfDivideGroup();

    Observable<Boolean> getObservableOfIsSelfChatForbid();

    Observable<LPResRoomDebugModel> getObservableOfDebug();

    @Deprecated
    Observable<Boolean> getObservableOfCloudRecordStatus();

    @Deprecated
    Observable<Boolean> getObservableOfShareDesktop();

    Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideoData();

    /**
     * A plain stream and a cache stream of LPKVModel. sendBroadcast chooses between the two paths
     * with its cached flag, and requestBroadcastCache asks for one key.
     */
    Observable<LPKVModel> getObservableOfBroadcast();

    Observable<LPKVModel> getObservableOfBroadcastCache();

    Observable<Boolean> getObservableOfQuickMuteAllStudentMic();

    Observable<Boolean> getObservableOfPlayMedia();

    Observable<LPRandomSelectValueModel> getObservableOfRandomSelect();

    Observable<Boolean> getObservableOfPPTVideoSwitch();

    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    String getCustomerSupportDefaultExceptionMessage();

    /**
     * A key-value map of paint colours, with a matching request and a stream that both use the
     * same Map of String to String shape.
     */
    Map<String, String> getAuthPaintColor();

    void requestAuthPaintColor(Map<String, String> colorsMap);

    Observable<Map<String, String>> getObservableOfAuthPaintColor();

    IUserModel getPresenterUser();

    void quickMuteAllStudentMic(boolean isMute);

    boolean isWWWEnvironment();

    boolean isProEnvironment();

    int getCurrentUserCount();

    void sendJSCommonRoomRequest(String content);

    String getSmallClassUserPosition();

    void sendPresenterUplinkLossRate(LPPresenterLossRateModel lossRate);

    /**
     * Returns an LPError, so a caller can check the result at once. The value is an untyped
     * Object, so the implementation decides how it is serialized.
     */
    LPError sendBroadcast(String key, Object value, boolean cached);

    int getMaxActiveUsers();

    IUserModel getTeacherUser();

    LPConstants.SmallClassTemplateType getSmallClassTemplateType();

    int getMaxBackUpUsers();

    boolean isTeacherOrAssistant();

    boolean isGroupTeacherOrAssistant();

    LPPlayerViewUpdateModel getPlayerViewUpdate();

    String getAVLogFilePath();

    boolean enablePullAudioOnly();

    LPConstants.TemplateType getTemplateType();

    LPConstants.LPMediaType getRoomMediaType();

    boolean autoOnStage();

    /**
     * streamType is a bare int; this interface defines no constants for its values.
     */
    void setOnWebrtcStreamStats(int streamType, OnWebrtcStreamStatsListener listener);

    LPError requestBroadcastCache(String key);

    int getGroupId();

    void switchRoom(LPLaunchListener launchListener);

    boolean isUseWebRTC();

    // 是否是推流直播
    boolean isPushLive();

    boolean isMockLive();

    boolean isCloudRecord();

    boolean isGroupClass();

    boolean isClassStarted();

    boolean getIsDefaultWhiteBoard();

    long getRoomStartTime();

    long getRoomStartTimeTs();


    boolean isOrgUser();

    boolean isTeacher();


    String getRoomBackgroundUrl();

    // 奖杯相关
    void requestAward(String awardType, HashMap<String, LPAwardUserInfo> pairValue);


    /**
     * Works like the two-argument award request, plus a message id.
     * pairValue must be a HashMap, not just any Map.
     */
    void requestAward(String awardType, String msgId, HashMap<String, LPAwardUserInfo> pairValue);

    /**
     * Returns the same LPInteractionAwardModel type that the award observable emits, giving a
     * synchronous read of the award data.
     */
    LPInteractionAwardModel getAwardValue();


    Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser();

    /**
     * Returns a RoomLayoutMode value directly, not a subscription. The observable and the request
     * below use the same enum.
     */
    LPConstants.RoomLayoutMode getRoomLayoutSwitchSubscribe();

    Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch();

    void requestRoomLayoutSwitch(LPConstants.RoomLayoutMode layoutMode);

    /**
     * Starting and ending class both return void; the class start and end observables above are
     * where those events appear.
     */
    void requestClassStart();

    void requestClassEnd();

    Observable<LPInteractionAwardModel> getObservableOfAward();

    void requestPlayerViewUpdate(LPPlayerViewUpdateModel playerViewUpdateModel);

    String getWebRTCToken();

    String getWhiteboardBackgroundUrl();

    LPFeatureConfig getFeatureConfig();

    void sendGift(float amount, int type);

    /**
     * Overloads the one-argument kick-out with an isBan flag.
     */
    void requestKickOutUser(String uId, boolean isBan);

    @Deprecated
    void requestMirrorMode(int mode);

    /**
     * Two boolean flags replace the deprecated int mode. The four-argument form targets one stream
     * by type and streamid, and has an all flag.
     */
    void requestMirrorMode(boolean mirrorLocal, boolean mirrorRemote);

    void requestMirrorMode(String type, String streamid, boolean mirror, boolean all);

    LPAdminAuthModel getAdminAuth();

    Observable<LPAdminAuthModel> getObservableOfAdminAuth();

    @Deprecated
    LPError requestCloudRecord(boolean start);

    /**
     * A request that answers through its own returned Observable, so the caller must subscribe to
     * that result to see the check.
     */
    Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed();

    int getAutoStartCloudRecordStatus();

    /**
     * Two getters give the recording status at different detail: the full LPRecordValueModel, or a
     * plain boolean.
     */
    LPCloudRecordModel.LPRecordValueModel getCloudRecordStatus2();

    boolean getCloudRecordStatus();

    Observable<LPExpReportProgressModel> requestExpReportProgress();


    Observable<LPExpReportTaskModel> requestExpReportTask();

    boolean isSyncPPTVideo();

    LPConstants.LPRoomType getRoomType();

    boolean isLongTerm();

    Observable<Boolean> getObservableOfH5PPTAuth();

    void requestH5PPTAuth(boolean auth);

    void requestPPTVideoSwitch(boolean open);

    boolean hasH5PPTAuth();

    boolean isParentRoom();

    /**
     * One ShapeVM.LPShapeReceiverListener is passed on each call, so each returned ShapeVM can
     * report to a different receiver.
     */
    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener);

    boolean isAudition();

    @Deprecated
    boolean isMixModeOn();

    boolean isGenerateCourseReport();

    Observable<IFreeCallResultModel> requestFreeCall();


    /**
     * Takes a CloudRecordStatus enum and returns an LPError. The deprecated boolean form offers
     * only start or stop.
     */
    LPError requestCloudRecord(LPConstants.CloudRecordStatus status);

    Observable<LPShortResult> requestCloudRobRedPacket(int redPacketId);

    Observable<LPShortResult> requestRedPacketStudent();

    /**
     * The three amounts are plain ints; the signature fixes no currency unit or range.
     */
    Observable<LPShortResult> requestPublishRedPacket(int totalAmount, int sumAmount, int redPackNumber);

    Observable<LPResRoomCloudRecordStartProcessingModel> requestCloudRecordStartProcessing();


    @Deprecated
    Observable<LPShortResult> requestCloudRedPacketRankList(int redPacketId);

    Observable<LPPlaybackProcessStatusModel> requestPlaybackProcessStatus();

    /**
     * Returns void and takes the whole LPDivideGroupModel. Grouping changes can be observed
     * through getObservableOfDivideGroup.
     */
    void requestDivideGroup(LPDivideGroupModel divideGroupModel);

    boolean enableFixChatPanel1v1();

    List<LPExpressionModel> getExpressions();

    /**
     * The host, room, user, storage key and file name are passed on every call, not read from
     * room state. The result arrives as an observable.
     */
    Observable<LPUploadScreenshotResult> uploadScreenshot(String host, String roomId, String userId, String userName, String key, String fileName, int width, int height, int format, String tagName);

    @Deprecated
    void setOnRollCallListener(OnPhoneRollCallListener rollCallListener);

    /**
     * Takes a full LPRedPacketModel, while the rob and rank-list requests take only an int id.
     */
    void requestRedPacket(LPRedPacketModel model);

    LPAwardConfig[] getAwardConfigs();

    LPDisableOtherStuVideoModel getDisableOtherStudentVideoData();

    /**
     * Each listener is set through a single setter; the interface declares no matching remove or
     * clear method.
     */
    void setOnLiveRoomListener(OnLiveRoomListener listener);

    void setRoomStatusListener(LPRoomStatusListener statusListener);
}
