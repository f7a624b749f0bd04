/*
 * Acts as the public entry point to a live classroom: it starts entry by code, room id and sign,
 * or URL, then runs a task queue through RoomManager that reports progress, retries failures and
 * completes the launch. Almost every feature call is passed on to RoomManager, its global view
 * model, its room request channel, its web server or its audio/video manager. Several feature view
 * models are built lazily, cached here and torn down whenever the room is switched, reconnected or
 * quit. Permission checks for the teacher and assistant roles, along with argument checks, run
 * here before requests are forwarded. An entry method must run first, because most getters read
 * the room info and user that entry installs.
 */
package com.baijiayun.livecore.context;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.RoomManager;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.hubble.LPHubbleManager;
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
import com.baijiayun.livecore.models.LPGiftModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPLoginModel;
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
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPTSModel;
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
import com.baijiayun.livecore.models.launch.LPRoomInfo;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportTaskModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomReloadModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.CrashHandler;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;
import com.baijiayun.livecore.utils.LPSdkVersionUtils;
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
import com.baijiayun.livecore.viewmodels.impl.LPChatViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPCloudFileViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPLiveShowViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPPPTViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPQuizViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPStudyRoomViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPSurveyViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPToolBoxViewModel;
import com.baijiayun.livecore.viewmodels.impl.PPTVM;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 直播房间实际管理类
 */
public class LiveRoomImpl implements LiveRoom {

    /**
     * Set to true only by quitRoom, which also runs when the user is kicked out, and reported by
     * isQuit. It starts false and nothing in this class sets it back after a quit.
     */
    private boolean quit = false;
    /**
     * Counts consecutive failed steps of the initial launch queue and sets the backoff delay in
     * seconds. Only a successful step resets it to zero. It keeps its value across launchRoom
     * calls on the same instance and is not cleared by quitRoom.
     */
    private int retryCount = 0;
    private RoomManager roomManager;
    /**
     * Source of the uniform draw in [0, 1) that requestCloudRobRedPacket compares with the current
     * red packet's sensitivity.
     */
    private final Random random = new Random();

    /**
     * Listener given to setOnLiveRoomListener. requestClassStart and requestClassEnd report role
     * and state errors to it directly, and quitRoom sets it back to null.
     */
    private OnLiveRoomListener roomListener;
    /**
     * The feature view models are built lazily by their getters. destroyViewModels destroys each
     * one and sets it to null, so the next getter call after switchRoom, reconnect or quitRoom
     * builds a fresh instance over roomManager.
     */
    private ChatVM chatVM;
    private CloudFileVM cloudFileVM;
    private ShapeVM shapeVM;
    private SurveyVM surveyVM;
    private QuizVM quizVM;
    private ToolBoxVM toolBoxVM;
    private LiveShowVM liveShowVM;
    private StudyRoomVM studyRoomVM;
    /**
     * The one live kick-out subscription. subscribeKickOut disposes and replaces it after every
     * successful launch, switch or reconnect, and quitRoom disposes it.
     */
    private Disposable kickOutDisposable;

    /**
     * Flags kept only by this object. pptDefinitionOriginal is set and read through
     * setPPTDefinition and isPPTDefinitionOriginal; showSettingWindow is set and read through
     * setIsShowSettingWindow and isShowSettingWindow. Nothing else in this class reads them.
     */
    private boolean pptDefinitionOriginal;
    private boolean showSettingWindow;
    /**
     * Only the queue built by launchRoom is stored here. The retry timer calls retry on it and
     * quitRoom stops it. switchRoom and reconnect keep their queues in local variables, so those
     * queues are never stored in this field.
     */
    private LPSDKTaskQueue launchTaskQueue;
    /**
     * The pending delayed retry of launchTaskQueue. It is disposed when the launch gives up and
     * again in quitRoom, so no retry fires after either of those points.
     */
    private Disposable retryDisposable;

    /**
     * Creates the RoomManager for the deploy type configured in LiveSDK, registers this room with
     * the Hubble manager and records the page-open time before any entry call. The SDK version tag
     * is built as "APP_" + package name + "_" + versionName. For example, package com.example.app
     * at version 2.1 gives "APP_com.example.app_2.1". If the package lookup throws
     * NameNotFoundException, the stack trace is printed and no version tag is set.
     */
    public LiveRoomImpl(Context context) {
        // The field has no value yet when the constructor runs, so this branch builds the manager
        // that all the delegating methods below depend on.
        if (roomManager == null) {
            roomManager = new RoomManager(context, LiveSDK.getDeployType());
            quit = false;
        }
        LPHubbleManager hubbleManager = roomManager.getHubbleManager();
        hubbleManager.initLiveRoom(this);
        // The page-open timestamp is stored as milliseconds in string form, in the same entry
        // payload that later gets the client-ready timestamp.
        hubbleManager.enterRoomPayloadPut("time_page_open", String.valueOf(System.currentTimeMillis()));

        AliYunLogHelper.getInstance().setTopic("直播");
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            LPSdkVersionUtils.setSdkVersion("APP".concat("_").concat(packageInfo.packageName).concat("_").concat(packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过阅读码进入直播间
     *
     * @param joinCode    阅读码
     * @param displayName 用户名称
     */
    @Deprecated
    public void enterRoom2(String joinCode, String displayName, LPLaunchListener listener) {
        // Passes a null user type and a null avatar, so the user is never registered as the
        // teacher on this path.
        enterRoomByCode(joinCode, displayName, null, null, listener);
    }

    /**
     * Installs a fresh room info with no room id, the current user and the trimmed code, then
     * starts the launch queue. A Teacher is also registered as the room's teacher user. For
     * example, " abc " is stored and logged as "abc". The code must be non-null because it is
     * trimmed before any check.
     */
    @Deprecated
    public void enterRoomByCode(String code, String displayName, LPConstants.LPUserType userType, String avatar, LPLaunchListener listener) {
        code = code.trim();

        LPRoomInfo roomInfo = new LPRoomInfo();
        roomManager.setRoomInfo(roomInfo);
        // The second argument of setCurrentUser is the replace-user role. Code entry has no user
        // to replace, so it passes an empty string.
        roomManager.setCurrentUser(new LPUserModel(displayName, avatar, userType), "");
        roomManager.setCode(code);

        // The teacher user is copied from the current user only for Teacher. An Assistant or
        // Student entry leaves the teacher user unset here.
        if (userType == LPConstants.LPUserType.Teacher) {
            roomManager.setTeacherUser(roomManager.getCurrentUser());
        }

        AliYunLogHelper.getInstance().setDefaultConfig(roomManager.getContext());
        AliYunLogHelper.getInstance().addDebugLog("enterRoom code=" + code + ", user=" + roomManager.getCurrentUser().toString());
        AliYunLogHelper.getInstance().setCode(code);

        launchRoom(listener);
    }

    /**
     * Same as enterRoomByIdWithReplace with an empty replace-user number and an empty role, so no
     * other user is replaced.
     */
    @Deprecated
    public void enterRoomById(long roomId, int groupId, String userNumber, String displayName, LPConstants.LPUserType userType, String avatar, String sign, LPLaunchListener listener) {
        enterRoomByIdWithReplace(roomId, groupId, userNumber, displayName, userType, avatar, sign, "", "", listener);
    }

    /**
     * Identifies the room by numeric id and sign instead of by a code. The user carries a group
     * id, a user number and the number of a user to replace, and the replace role goes to
     * setCurrentUser. Logging gets the room id as a string, the sign and the user before the queue
     * starts.
     */
    @Deprecated
    public void enterRoomByIdWithReplace(long roomId, int groupId, String userNumber, String displayName, LPConstants.LPUserType userType, String avatar, String sign, String replaceUser, String replaceUserRole, LPLaunchListener listener) {
        LPRoomInfo roomInfo = new LPRoomInfo();
        roomInfo.roomId = roomId;

        roomManager.setRoomInfo(roomInfo);
        roomManager.setSign(sign);

        LPUserModel userModel = new LPUserModel(displayName, avatar, userType);
        userModel.groupId = groupId;
        userModel.replaceUserNumber = replaceUser;
        userModel.number = userNumber;

        roomManager.setCurrentUser(userModel, replaceUserRole);

        if (userType == LPConstants.LPUserType.Teacher) {
            roomManager.setTeacherUser(roomManager.getCurrentUser());
        }

        AliYunLogHelper.getInstance().setDefaultConfig(roomManager.getContext());
        AliYunLogHelper.getInstance().setLiveRoomInfo(String.valueOf(roomId), sign, roomManager.getCurrentUser());
        AliYunLogHelper.getInstance().addDebugLog("enterRoom roomId=" + roomId + ", user=" + roomManager.getCurrentUser().toString());

        launchRoom(listener);
    }

    /**
     * Model-based form of code entry. It trims the join code, builds the user from the model's
     * name, avatar and type, and also copies customStr. No group id, user number or replace-user
     * fields are set on this path.
     */
    public void enterRoomByJoinCode(LPJoinCodeEnterRoomModel joinCodeEnterRoomModel, LPLaunchListener listener) {
        String joinCode = joinCodeEnterRoomModel.joinCode.trim();

        LPRoomInfo roomInfo = new LPRoomInfo();
        roomManager.setRoomInfo(roomInfo);

        LPUserModel userModel = new LPUserModel(joinCodeEnterRoomModel.userName, joinCodeEnterRoomModel.userAvatar, joinCodeEnterRoomModel.userType);
        userModel.customStr = joinCodeEnterRoomModel.customStr;

        roomManager.setCurrentUser(userModel, "");
        roomManager.setCode(joinCode);

        if (joinCodeEnterRoomModel.userType == LPConstants.LPUserType.Teacher) {
            roomManager.setTeacherUser(roomManager.getCurrentUser());
        }

        AliYunLogHelper.getInstance().setDefaultConfig(roomManager.getContext());
        AliYunLogHelper.getInstance().addDebugLog("enterRoom code=" + joinCode + ", user=" + roomManager.getCurrentUser().toString());
        AliYunLogHelper.getInstance().setCode(joinCode);

        launchRoom(listener);
    }

    /**
     * Model-based form of entry by room id and sign. It copies the user number, group id,
     * replace-user number and customStr from the model, and passes the model's replace role to
     * setCurrentUser.
     */
    public void enterRoomBySign(LPSignEnterRoomModel signEnterRoomModel, LPLaunchListener listener) {
        LPRoomInfo roomInfo = new LPRoomInfo();
        roomInfo.roomId = signEnterRoomModel.roomId;

        roomManager.setRoomInfo(roomInfo);
        roomManager.setSign(signEnterRoomModel.sign);

        LPUserModel userModel = new LPUserModel(signEnterRoomModel.userName, signEnterRoomModel.userAvatar, signEnterRoomModel.userType);
        userModel.number = signEnterRoomModel.userNumber;
        userModel.groupId = signEnterRoomModel.groupId;
        userModel.replaceUserNumber = signEnterRoomModel.replaceUserNumber;
        userModel.customStr = signEnterRoomModel.customStr;

        roomManager.setCurrentUser(userModel, signEnterRoomModel.replaceUserRole);

        if (signEnterRoomModel.userType == LPConstants.LPUserType.Teacher) {
            roomManager.setTeacherUser(roomManager.getCurrentUser());
        }

        AliYunLogHelper.getInstance().setDefaultConfig(roomManager.getContext());
        AliYunLogHelper.getInstance().setLiveRoomInfo(String.valueOf(signEnterRoomModel.roomId), signEnterRoomModel.sign, roomManager.getCurrentUser());
        AliYunLogHelper.getInstance().addDebugLog("enterRoom roomId=" + signEnterRoomModel.roomId + ", user=" + roomManager.getCurrentUser().toString());

        launchRoom(listener);
    }

    /**
     * Starts with an empty room info and a default user model, and the URL is the only input. A
     * null URL is stored as an empty string. The teacher user is never registered here, whatever
     * the user's role turns out to be.
     */
    public void enterRoomByUrl(String url, LPLaunchListener listener) {
        roomManager.setRoomInfo(new LPRoomInfo());
        roomManager.setCurrentUser(new LPUserModel(), "");
        roomManager.setUrl(url == null ? "" : url);
        AliYunLogHelper.getInstance().setDefaultConfig(roomManager.getContext());
        AliYunLogHelper.getInstance().addDebugLog("enterRoom url=" + url);
        launchRoom(listener);
    }

    /**
     * Keeps the listener for errors raised directly by this class and also registers it as
     * roomManager's error listener. Passing null clears both.
     */
    @Override
    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        roomListener = listener;
        roomManager.setErrorListener(listener);
    }

    @Override
    public void setRoomStatusListener(LPRoomStatusListener roomStatusListener) {
        roomManager.setRoomStatusListener(roomStatusListener);
    }

    /**
     * Registers the launch listener, builds the initial task queue and starts it. The queue calls
     * areYouNeedPauseTheTaskQueue after each task, and a true return pauses it. A failed task
     * schedules a retry after retryCount seconds, so consecutive failures wait 1, 2 and 3 seconds.
     * The fourth consecutive failure, or any fatal code, reports the error and stops the queue.
     * When every task succeeds, onTaskQueueFinished completes the entry.
     */
    private void launchRoom(final LPLaunchListener listener) {
        roomManager.setLaunchListener(listener);
        launchTaskQueue = roomManager.createInitialTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {
                roomManager.updateDebugLog(System.currentTimeMillis() + "#尝试进入教室");
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem item) {
                // A step counts as failed when its item carries an error. The step index, the task
                // count and the failure flag are logged for every step, whether it failed or not.
                boolean isFail = item.getError() != null;
                AliYunLogHelper.getInstance().addDebugLog("currentTaskName=" + item.getTaskName() + ". onLaunchSteps " + taskQueue.getIndexOfTask(item) + "/" + taskQueue.getTaskCount() + ", isError=" + isFail);
                if (isFail) {
                    // The count is raised before the checks below. So the first failure makes it
                    // 1, which is not over 3, and its retry waits 1 second.
                    retryCount++;
                    // The failure category goes to Hubble only when retries are exhausted. Config,
                    // connect and login tasks report 0, enter-room tasks report 1 and media tasks
                    // report 2. Other task types report nothing. A fatal error on an earlier
                    // attempt stops the launch without sending this report.
                    if (retryCount > 3) {
                        if (item instanceof RoomManager.LoadConfigTask || item instanceof RoomManager.ConnectTask
                                || item instanceof RoomManager.LoginTask) {
                            roomManager.getHubbleManager().onUpLoadFail(0);
                        } else if (item instanceof RoomManager.EnterRoomTask) {
                            roomManager.getHubbleManager().onUpLoadFail(1);
                        } else if (item instanceof RoomManager.MediaTask) {
                            roomManager.getHubbleManager().onUpLoadFail(2);
                        }
                    }
                    AliYunLogHelper.getInstance().addErrorLog("reconnectTime=" + retryCount + ". CurrentTaskName=" + item.getTaskName() + ", code=" + item.getError().getCode() + ", errorMsg=" + item.getError().getMessage());
                    // The launch gives up on the fourth consecutive failure, when the count of 4
                    // exceeds 3, or at once on a fatal code. The pending retry is disposed first.
                    // The error then reaches the launch listener through roomManager, and the
                    // listener is cleared so nothing more is delivered to it. Returning true
                    // leaves the stopped queue paused.
                    if (retryCount > 3 || isFatalError(item.getError())) {
                        LPRxUtils.dispose(retryDisposable);
                        //回调失败
                        roomManager.onLaunchError(item.getError());
                        roomManager.setLaunchListener(null);
                        taskQueue.stop();
                        return true;
                    }
                    // The backoff grows by one second per consecutive failure: after failures 1, 2
                    // and 3 the timer waits 1, 2 and 3 seconds. retryTaskQueue then runs on the
                    // Android main thread. The field holds only the latest timer.
                    retryDisposable = Observable.timer(retryCount, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::retryTaskQueue);
                    roomManager.updateDebugLog(System.currentTimeMillis() + "#进入教室出错");
                } else {
                    //回调进度
                    roomManager.onLaunchSteps(taskQueue.getIndexOfTask(item), taskQueue.getTaskCount());
                    // A success reports progress as the item's index out of the task count and
                    // clears the failure count. A later failure therefore starts the backoff again
                    // at 1 second.
                    retryCount = 0;
                }
                // Returns true to pause the queue on failure, while the retry timer or the give-up
                // path takes over. Returns false to let the queue move to its next task.
                return isFail;
            }

            // Timer callback. The tick value is ignored, and it retries the stored
            // launchTaskQueue, which is the queue this listener was created for.
            private void retryTaskQueue(Long tick) throws Exception {
                AliYunLogHelper.getInstance().addErrorLog("队列重试, 第 " + retryCount + "次");
                launchTaskQueue.retry();
            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue taskQueue) {
                // The order matters. The client-ready time is stored before Hubble's enterRoom,
                // the global view model's onRoomLaunchSuccess runs before the app's success
                // callback, and the launch listener is cleared right after that callback.
                // onPostRoomLaunchSuccess runs after the callback. The kick-out subscription
                // starts last, so a kick-out can reach quitRoom only after entry has completed.
                taskQueue.stop();

                roomManager.getHubbleManager().enterRoomPayloadPut("time_client_ready", String.valueOf(System.currentTimeMillis()));
                roomManager.getHubbleManager().enterRoom();
                getOnlineUserVM();
                roomManager.getGlobalVM().onRoomLaunchSuccess();
                //回调完成
                roomManager.onLaunchSuccess(LiveRoomImpl.this);
                roomManager.setLaunchListener(null);

                roomManager.getGlobalVM().onPostRoomLaunchSuccess();
                subscribeKickOut();

                AliYunLogHelper.getInstance().setLiveRoomInfo(String.valueOf(roomManager.getRoomInfo().roomId), roomManager.getCurrentUser());
                AliYunLogHelper.getInstance().addDebugLog("onTaskQueueFinished onRoomLaunchSuccess");
            }
        });
        launchTaskQueue.start();
    }

    // 出现这些错误码时不再重试
    private boolean isFatalError(LPError error) {
        return error.getCode() == -41 || error.getCode() == -65 || error.getCode() == -24 || error.getCode() == -23;
    }

    /**
     * 切入教室
     */
    @Override
    public void switchRoom(final LPLaunchListener listener) {
        AliYunLogHelper.getInstance().addDebugLog("switchRoom");
        destroyViewModels();

        roomManager.resetRoomState();
        roomManager.setLaunchListener(listener);
        LPSDKTaskQueue launchTaskQueue = roomManager.createRoomTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {

            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem item) {
                boolean isFail = item.getError() != null;
                if (isFail) {
                    // The room id and user id are added to the failure log only when room info
                    // exists. Otherwise a generic message goes to the debug log and the error log.
                    if (roomManager.getRoomInfo() != null) {
                        roomManager.updateDebugLog(System.currentTimeMillis() + "#" + roomManager.getRoomInfo().roomId + "-" + roomManager.getCurrentUser().getUserId() + "-切换教室失败");
                        AliYunLogHelper.getInstance().addDebugLog(roomManager.getRoomInfo().roomId + "-" + roomManager.getCurrentUser().getUserId() + "-切换教室失败");
                    } else {
                        roomManager.updateDebugLog(System.currentTimeMillis() + "#切换教室失败");
                        AliYunLogHelper.getInstance().addErrorLog("切换教室失败");
                    }
                    // These are the same categories as launchRoom: 0 for config, connect and
                    // login, 1 for entering the room, 2 for media. Here they are reported on the
                    // first failure, because switching never retries.
                    if (item instanceof RoomManager.LoadConfigTask || item instanceof RoomManager.ConnectTask
                            || item instanceof RoomManager.LoginTask) {
                        roomManager.getHubbleManager().onUpLoadFail(0);
                    } else if (item instanceof RoomManager.EnterRoomTask) {
                        roomManager.getHubbleManager().onUpLoadFail(1);
                    } else if (item instanceof RoomManager.MediaTask) {
                        roomManager.getHubbleManager().onUpLoadFail(2);
                    }
                    roomManager.onLaunchError(item.getError());
                    roomManager.setLaunchListener(null);
                    taskQueue.stop();
                }
                return isFail;
            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue taskQueue) {
                taskQueue.stop();
                roomManager.getHubbleManager().enterRoomPayloadPut("time_client_ready", String.valueOf(System.currentTimeMillis()));
                roomManager.getHubbleManager().enterRoom();
                getOnlineUserVM();
                roomManager.getGlobalVM().onRoomLaunchSuccess();
                listener.onLaunchSuccess(LiveRoomImpl.this);
                roomManager.setLaunchListener(null);

                // The success log includes room and user ids only when room info exists. The
                // logging call after this does read the room id without that check.
                if (roomManager.getRoomInfo() != null) {
                    roomManager.updateDebugLog(System.currentTimeMillis() + "#" + roomManager.getRoomInfo().roomId + "-" + roomManager.getCurrentUser().getUserId() + "-切换教室成功");
                } else {
                    roomManager.updateDebugLog(System.currentTimeMillis() + "#切换教室成功");
                }
                roomManager.getGlobalVM().onPostRoomLaunchSuccess();
                subscribeKickOut();
                AliYunLogHelper.getInstance().setLiveRoomInfo(String.valueOf(roomManager.getRoomInfo().roomId), roomManager.getCurrentUser());
                AliYunLogHelper.getInstance().addDebugLog("switchRoom onTaskQueueFinished");
            }
        });
        launchTaskQueue.start();
    }

    public PublishSubject<String> getPublishSubjectOfDebugVideo() {
        return roomManager.getGlobalVM().getPublishSubjectOfDebugVideo();
    }

    public List<String> getBackupPicHosts() {
        return roomManager.getBackupPicHosts();
    }

    public String getDefaultPicHost() {
        return roomManager.getDefaultPicHost();
    }

    /**
     * 是否是老师或助教
     */
    @Override
    public boolean isTeacherOrAssistant() {
        return roomManager.isTeacherOrAssistant();
    }

    @Override
    public boolean isTeacher() {
        return roomManager.isTeacher();
    }

    /**
     * 是否是分组老师或助教
     */
    @Override
    public boolean isGroupTeacherOrAssistant() {
        return roomManager.isGroupTeacherOrAssistant();
    }


    /**
     * reconnect to the room
     */
    @Override
    public void reconnect(LPLaunchListener launchListener) {
        destroyViewModels();

        roomManager.reconnect();
        roomManager.setLaunchListener(launchListener);
        AliYunLogHelper.getInstance().addDebugLog("reconnect");
        LPSDKTaskQueue launchTaskQueue = roomManager.createReconnectTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {
                roomManager.updateDebugLog(System.currentTimeMillis() + "#尝试进入教室");
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem item) {
                // Each step is logged with its index and the task count before success or failure
                // is decided.
                AliYunLogHelper.getInstance().addDebugLog("currentTaskName=" + item.getTaskName() + ". onLaunchSteps " + taskQueue.getIndexOfTask(item) + "/" + taskQueue.getTaskCount());
                boolean isFail = item.getError() != null;
                if (isFail) {
                    if (item instanceof RoomManager.LoadConfigTask || item instanceof RoomManager.ConnectTask
                            || item instanceof RoomManager.LoginTask) {
                        roomManager.getHubbleManager().onUpLoadFail(0);
                    } else if (item instanceof RoomManager.EnterRoomTask) {
                        roomManager.getHubbleManager().onUpLoadFail(1);
                    } else if (item instanceof RoomManager.MediaTask) {
                        roomManager.getHubbleManager().onUpLoadFail(2);
                    }
                    AliYunLogHelper.getInstance().addErrorLog("CurrentTaskName=" + item.getTaskName() + ", code=" + item.getError().getCode() + ", errorMsg=" + item.getError().getMessage());
                    // The error is delivered, the listener cleared and the queue stopped only for
                    // a non-null listener. Returning true still pauses the queue in either case.
                    if (launchListener != null) {
                        launchListener.onLaunchError(item.getError());
                        roomManager.setLaunchListener(null);
                        taskQueue.stop();
                    }
                } else {
                    //回调进度
                    roomManager.onLaunchSteps(taskQueue.getIndexOfTask(item), taskQueue.getTaskCount());
                }
                return isFail;
            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue taskQueue) {
                taskQueue.stop();
                roomManager.getHubbleManager().enterRoomPayloadPut("time_client_ready", String.valueOf(System.currentTimeMillis()));
                roomManager.getHubbleManager().enterRoom();
                getOnlineUserVM();
                roomManager.getGlobalVM().onRoomLaunchSuccess();
                //回调完成

                roomManager.onLaunchSuccess(LiveRoomImpl.this);
                roomManager.setLaunchListener(null);

                roomManager.getGlobalVM().onPostRoomLaunchSuccess();
                subscribeKickOut();
                AliYunLogHelper.getInstance().setLiveRoomInfo(String.valueOf(roomManager.getRoomInfo().roomId), roomManager.getCurrentUser());
                AliYunLogHelper.getInstance().addDebugLog("reconnect onTaskQueueFinished");
            }
        });
        launchTaskQueue.start();
    }

    /**
     * Disposes any earlier subscription first, so repeated successful launches on one instance
     * never produce two quitRoom calls for one kick-out event. Events are handled on the Android
     * main thread.
     */
    private void subscribeKickOut() {
        LPRxUtils.dispose(kickOutDisposable);
        kickOutDisposable = this.getObservableOfKickOutWithError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onKickedOut);
    }

    /**
     * Logs the kick-out error's code and message, then runs the full quitRoom teardown, which also
     * disposes this subscription.
     */
    private void onKickedOut(LPError error) throws Exception {
        AliYunLogHelper.getInstance().addDebugLog("getObservableOfKickOutWithError code=" + error.getCode() + ", message=" + error.getMessage());
        quitRoom();
    }

    @Override
    public int getMaxActiveUsers() {
        // The room-info getters read the LPRoomInfo that the entry methods install through
        // roomManager. They do no null check of their own, so they need an entry call first.
        return roomManager.getRoomInfo().maxActiveUsers;
    }

    @Override
    public int getMaxBackUpUsers() {
        return roomManager.getRoomInfo().maxBackupUsers;
    }

    @Override
    public String getRoomBackgroundUrl() {
        return roomManager.getRoomInfo().roomBackgroundUrl;
    }

    @Override
    public boolean getIsDefaultWhiteBoard() {
        return roomManager.getRoomInfo().isDefaultWhiteboard;
    }

    @Override
    public CustomColor getCustomColor() {
        return roomManager.getRoomInfo().customColor;
    }

    @Override
    public String getWhiteboardBackgroundUrl() {
        return roomManager.getRoomInfo().whiteboardUrl;
    }

    @Override
    public Observable<Boolean> getObservableOfQuestionForbidStatus() {
        return roomManager.getGlobalVM().getQuestionForbidStatus();
    }

    /**
     * 请求禁言用户列表
     */
    @Override
    public void requestForbidList() {
        roomManager.getGlobalVM().requestForbidList();
    }

    @Override
    public void requestKickOutUser(String userId) {
        // The one-argument form always blocks the user. The second argument to requestKickOutUser
        // is false here and true in the dual-teacher variants below, which otherwise match these
        // two.
        roomManager.getGlobalVM().requestKickOutUser(userId, false, true);
    }

    @Override
    public void requestKickOutUser(String userId, boolean block) {
        roomManager.getGlobalVM().requestKickOutUser(userId, false, block);
    }

    @Override
    public void requestDualTeacherKickOutUser(String userId) {
        roomManager.getGlobalVM().requestKickOutUser(userId, true, true);
    }

    @Override
    public void requestDualTeacherKickOutUser(String userId, boolean block) {
        roomManager.getGlobalVM().requestKickOutUser(userId, true, block);
    }

    @Override
    public Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser() {
        return roomManager.getGlobalVM().getObservableOfBlockedUser();
    }

    @Override
    public Observable<LPDocViewUpdateModel> getObservableOfDocViewUpdate() {
        return roomManager.getGlobalVM().getPublishSubjectOfDocViewUpdate();
    }

    @Override
    public LPAwardConfig[] getAwardConfigs() {
        return roomManager.getAwardConfigs();
    }

    /**
     * 获取奖励变化通知
     */
    @Override
    public Observable<LPInteractionAwardModel> getObservableOfAward() {
        return roomManager.getGlobalVM().getPublishSubjectOfAward();
    }

    @Override
    public LPInteractionAwardModel getAwardValue() {
        return roomManager.getGlobalVM().getSubjectValueOfAward();
    }

    /**
     * 请求奖励
     */
    @Override
    public void requestAward(String awardType, HashMap<String, LPAwardUserInfo> userInfoHashMap) {
        // The sender is the current user's number. This overload passes a null message id, while
        // the next one forwards the caller's message id.
        roomManager.getRoomRequest().requestAward(getCurrentUser().getNumber(), awardType, null, userInfoHashMap);
    }

    @Override
    public void requestAward(String awardType, String msgId, HashMap<String, LPAwardUserInfo> userInfoHashMap) {
        roomManager.getRoomRequest().requestAward(getCurrentUser().getNumber(), awardType, msgId, userInfoHashMap);
    }

    @Override
    public Observable<LPResRoomForbidListModel> getObservableOfForbidList() {
        return roomManager.getGlobalVM().getPublishSubjectForbidList();
    }

    /**
     * 获取token
     */
    public String getRoomToken() {
        return roomManager.getRoomToken();
    }

    //region视频连麦核心对象
    @Override
    public LPRecorder getRecorder() {
        return roomManager.getAVManager().getRecorder();
    }

    @Override
    public LPPlayer getPlayer() {
        return roomManager.getAVManager().getPlayer();
    }

    //诸如userId，type，nickName等信息
    @Override
    public IUserModel getCurrentUser() {
        return roomManager.getCurrentUser();
    }

    @Override
    public int getGroupId() {
        return roomManager.getGroupId();
    }

    @Override
    public IUserModel getTeacherUser() {
        return roomManager.getTeacherUser();
    }

    @Override
    public IUserModel getPresenterUser() {
        return roomManager.getPresenterUser();
    }
    //endregion

    /**
     * 获取举手列表对象
     *
     * @return 举手列表对象
     */
    @Override
    public SpeakQueueVM getSpeakQueueVM() {
        // Returns null only when roomManager is absent. Otherwise it returns the manager's own
        // instance, which this class does not cache and destroyViewModels does not touch.
        if (roomManager == null) {
            return null;
        }
        return roomManager.getSpeakQueueVM();
    }

    //region ViewModel
    @Override
    public ChatVM getChatVM() {
        // Created on first use and kept until destroyViewModels sets it to null. The getters for
        // cloud file, survey, quiz, toolbox, live show and study room follow the same pattern.
        if (chatVM == null) {
            chatVM = new LPChatViewModel(roomManager);
        }
        return chatVM;
    }

    @Override
    public DocListVM getDocListVM() {
        return roomManager.getDocListVM();
    }

    @Override
    public CloudFileVM getCloudFileVM() {
        if (cloudFileVM == null) {
            cloudFileVM = new LPCloudFileViewModel(roomManager);
        }
        return cloudFileVM;
    }

    @Override
    public OnlineUserVM getOnlineUserVM() {
        if (roomManager == null) {
            return null;
        }
        return roomManager.getOnlineUserVM();
    }

    /**
     * Builds a new view model on every call over roomManager and the doc list view model. It is
     * not cached, so destroyViewModels never destroys it, and that stays with the caller.
     */
    public PPTVM createPPTViewModel(PPTVM.LPPPTFragmentInterface pptFragmentInterface) {
        return new LPPPTViewModel(pptFragmentInterface, roomManager, getDocListVM());
    }

    @Override
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener shapeReceiverListener) {
        // The first call creates the shape view model with this receiver. Later calls add the new
        // receiver to the same instance through an LPShapeViewModel cast. After destroyViewModels
        // sets it to null, the next call starts a new instance that holds only that call's
        // receiver.
        if (shapeVM == null) {
            shapeVM = new LPShapeViewModel(roomManager, getDocListVM(), shapeReceiverListener);
        } else {
            ((LPShapeViewModel) shapeVM).addShapeReceiver(shapeReceiverListener);
        }
        return shapeVM;
    }

    @Override
    public int getAutoStartCloudRecordStatus() {
        // Passes through the room info's autoStartCloudRecord value unchanged, and the caller
        // interprets it.
        return roomManager.getRoomInfo().autoStartCloudRecord;
    }


    @Override
    public SurveyVM getSurveyVM() {
        if (surveyVM == null) {
            surveyVM = new LPSurveyViewModel(roomManager);
        }
        return surveyVM;
    }

    @Override
    public QuizVM getQuizVM() {
        if (quizVM == null) {
            quizVM = new LPQuizViewModel(roomManager);
        }
        return quizVM;
    }

    @Override
    public ToolBoxVM getToolBoxVM() {
        if (toolBoxVM == null) {
            toolBoxVM = new LPToolBoxViewModel(roomManager);
        }
        return toolBoxVM;
    }

    @Override
    public LiveShowVM getLiveShowVM() {
        if (liveShowVM == null) {
            liveShowVM = new LPLiveShowViewModel(roomManager);
        }
        return liveShowVM;
    }

    @Override
    public StudyRoomVM getStudyRoomVM() {
        if (studyRoomVM == null) {
            studyRoomVM = new LPStudyRoomViewModel(roomManager);
        }
        return studyRoomVM;
    }
    //endregion

    //region 房间关闭逻辑
    @Override
    public void quitRoom() {
        // Marks the room as quit and destroys the cached view models. It then removes the error
        // listener before roomManager.onDestroy, so the app's listener is no longer registered
        // during that teardown. After that it clears the local listener, disposes the kick-out and
        // retry subscriptions, stops the initial launch queue and shuts down logging and the crash
        // handler. It runs both on an explicit call and from onKickedOut.
        quit = true;
        destroyViewModels();

        if (roomManager != null) {
            roomManager.setErrorListener(null);
            // The room id and user id are written to the leave log only when room info exists.
            // Otherwise a generic leave message is logged.
            if (roomManager.getRoomInfo() != null) {
                roomManager.updateDebugLog(System.currentTimeMillis() + "#" + roomManager.getRoomInfo().roomId + "-" + roomManager.getCurrentUser().getUserId() + "-离开教室");
            } else {
                roomManager.updateDebugLog(System.currentTimeMillis() + "#离开教室");
            }

            roomManager.onDestroy();
        }
        roomListener = null;
        LPRxUtils.dispose(kickOutDisposable);
        LPRxUtils.dispose(retryDisposable);
        if (launchTaskQueue != null) {
            launchTaskQueue.stop();
        }

        AliYunLogHelper.getInstance().addDebugLog("quitRoom");
        AliYunLogHelper.getInstance().onDestroy();
        CrashHandler.getInstance().destroy();
    }

    //endregion

    private void destroyViewModels() {
        if (chatVM != null) {
            chatVM.destroy();
            chatVM = null;
        }
        if (cloudFileVM != null) {
            cloudFileVM.destroy();
            cloudFileVM = null;
        }
        if (surveyVM != null) {
            surveyVM.destroy();
            surveyVM = null;
        }
        if (quizVM != null) {
            quizVM.destroy();
            quizVM = null;
        }
        if (toolBoxVM != null) {
            toolBoxVM.destroy();
            toolBoxVM = null;
        }
        if (liveShowVM != null) {
            liveShowVM.destroy();
            liveShowVM = null;
        }
        if (studyRoomVM != null) {
            studyRoomVM.destroy();
            studyRoomVM = null;
        }
        if (shapeVM != null) {
            shapeVM.destroy();
            shapeVM = null;
        }
    }

    @Override
    public void sendGift(float amount, int type) {
        // A Teacher cannot send gifts, and the call returns without any error. For other roles the
        // gift goes from the current user to the teacher user and is stamped with the current time
        // in milliseconds.
        if (getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            return;
        }
        LPResRoomGiftReceiveModel model = new LPResRoomGiftReceiveModel();
        model.from = roomManager.getCurrentUser();
        model.gift = new LPGiftModel();
        model.gift.amount = amount;
        model.gift.type = type;
        model.gift.timestamp = System.currentTimeMillis();
        model.to = roomManager.getTeacherUser();
        roomManager.getRoomRequest().requestGiftSend(model);
    }

    @Override
    public Observable<IGiftModel> getObservableOfGift() {
        // Each received gift is passed through asGiftModel, which only widens the concrete
        // response to IGiftModel. requestFreeCall and getObservableOfUserIn use the same kind of
        // identity mapping.
        return roomManager.getRoomRequest().getObservableOfGiftReceive().map(LiveRoomImpl::asGiftModel);
    }

    @Override
    public Observable<IFreeCallResultModel> requestFreeCall() {
        return roomManager.getRoomRequest().getObservableOfCallService().map(LiveRoomImpl::asFreeCallResultModel);
    }

    @Override
    public Observable<IUserInModel> getObservableOfUserIn() {
        return roomManager.getGlobalVM().getPublishSubjectUserIn().map(LiveRoomImpl::asUserInModel);
    }

    @Override
    public Observable<String> getObservableOfUserOut() {
        // Subscribers get only the leaving user's id. getObservableOfUserOutWithUserModel gives
        // the full user model from the online user view model instead.
        return roomManager.getGlobalVM().getPublishSubjectUserOut().map(LiveRoomImpl::userOutId);
    }

    private static String userOutId(LPResRoomUserOutModel roomUserModel) throws Exception {
        return roomUserModel.userId;
    }

    @Override
    public Observable<IUserModel> getObservableOfUserOutWithUserModel() {
        return getOnlineUserVM().getObservableOfUserOut();
    }

    @Override
    public Observable<Integer> getObservableOfUserNumberChange() {
        return roomManager.getGlobalVM().getPublishSubjectUserCount();
    }

    @Override
    public int getCurrentUserCount() {
        return roomManager.getGlobalVM().getCurrentUserCount();
    }

    @Override
    public Observable<Integer> getObservableOfClassSwitch() {
        return roomManager.getGlobalVM().getPublishSubjectClassSwitch();
    }

    /**
     * 请求开始上课
     */
    @Override
    public void requestClassStart() {
        if (roomManager.getGlobalVM().isClassStarted()) {
            if (roomListener != null) {
                roomListener.onError(LPError.getNewError(-15,
                        getResources().getString(R.string.lp_class_already_start_hint, getResources().getString(R.string.lp_override_class_start))));
            }
            return;
        }

        final LPConstants.LPResolutionType resolution = getRecorder().getVideoDefinition();
        int definition = -1;

        switch (resolution) {
            case LOW:
                definition = 0;
                break;
            case HIGH:
                definition = 2;
                break;
            case _720:
                definition = 4;
                break;
            case _1080:
                definition = 6;
                break;
            default:
        }

        roomManager.getRoomRequest().requestClassStart(0, definition, roomManager.getPartnerConfig().largeClassDefinition);

        // After the start request, the device's current time in milliseconds is broadcast under
        // classroom_real_start_time.
        LPTSModel lpTSModel = new LPTSModel();
        lpTSModel.ts = System.currentTimeMillis();
        roomManager.getRoomRequest().requestBroadcastSend("classroom_real_start_time", LPJsonUtils.toJsonObject(lpTSModel), true, true);
    }

    private Resources getResources() {
        return roomManager.getContext().getResources();
    }

    @Override
    public Observable<Integer> getObservableOfClassStart() {
        return roomManager.getGlobalVM().getPublishSubjectClassStart();
    }

    @Override
    public void requestClassEnd() {
        if (getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE && roomManager.getRoomInfo().fromSelfStudyTeachOutside) {
            roomManager.getRoomRequest().requestClassEnd();
            return;
        }
        if (roomManager.getCurrentUser().type != LPConstants.LPUserType.Teacher && roomManager.getCurrentUser().type != LPConstants.LPUserType.Assistant) {
            if (roomListener != null) {
                roomListener.onError(new LPError(-13, getResources().getString(R.string.lp_class_end_hint, getResources().getString(R.string.lp_override_role_teacher_or_assistant), getResources().getString(R.string.lp_override_class_end))));
            }
        } else {
            if (roomManager.getCurrentUser().type == LPConstants.LPUserType.Assistant && getAdminAuth() != null && !getAdminAuth().classStartEnd) {
                if (roomListener != null) {
                    roomListener.onError(LPError.getNewError(-13, getResources().getString(R.string.lp_class_start_deny)));
                }
                return;
            }
            roomManager.getRoomRequest().requestClassEnd();
        }
    }

    @Override
    public Observable<Integer> getObservableOfClassEnd() {
        return roomManager.getGlobalVM().getPublishSubjectClassEnd();
    }

    @Override
    public Observable<LPResRoomDebugModel> getObservableOfDebug() {
        return roomManager.getGlobalVM().getPublishSubjectDebug();
    }

    @Override
    public Observable<Long> getObservableOfRealStartTime() {
        return roomManager.getGlobalVM().getPublishSubjectOfRealStartTime();
    }

    @Override
    @Deprecated
    public Observable<String> getObservableOfKickOut() {
        // The deprecated form drops the error code and keeps only the message. The WithError
        // variant below gives the full LPError, and subscribeKickOut uses that one.
        return roomManager.getGlobalVM().getObservableOfKickOut().map(LPError::getMessage);
    }

    @Override
    public Observable<LPError> getObservableOfKickOutWithError() {
        return roomManager.getGlobalVM().getObservableOfKickOut();
    }

    //登录冲突，该用户在另一台设备登录
    @Override
    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {
        // The map writes a login-conflict line to the debug log each time an emission reaches a
        // subscriber, then passes the model through unchanged as ILoginConflictModel.
        return roomManager.getGlobalVM().getPublishSubjectOfLoginConflict().map(this::onLoginConflict);
    }

    private ILoginConflictModel onLoginConflict(LPResRoomLoginConflictModel model) throws Exception {
        roomManager.updateDebugLog(System.currentTimeMillis() + "#登录冲突");
        return model;
    }

    /**
     * Filter predicates that ignore the item. They drop every emission while isCloudRecord is
     * false. The check runs again at each emission, so a change in cloud record ability applies
     * without resubscribing.
     */
    private boolean passCloudRecordValue(LPCloudRecordModel.LPRecordValueModel data) throws Exception {
        return isCloudRecord();
    }

    @Override
    public Observable<LPCloudRecordModel.LPRecordValueModel> getObservableOfCloudRecordStatus2() {
        return roomManager.getGlobalVM().getObservableOfCloudRecordStatus2().filter(this::passCloudRecordValue);
    }

    private boolean passCloudRecordStatus(Boolean status) throws Exception {
        return isCloudRecord();
    }

    @Override
    @Deprecated
    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        return roomManager.getGlobalVM().getObservableOfCloudRecordStatus().filter(this::passCloudRecordStatus);
    }

    @Override
    public LPError requestCloudRecord(LPConstants.CloudRecordStatus status) {
        if (!isCloudRecord()) {
            return LPError.getNewError(-13);
        }
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().cloudRecord) {
            return LPError.getNewError(-13);
        }
        roomManager.getGlobalVM().requestCloudRecord(status);
        return null;
    }

    @Override
    public LPError requestCloudRecord(boolean request) {
        if (!isCloudRecord()) {
            return LPError.getNewError(-13);
        }
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().cloudRecord) {
            return LPError.getNewError(-13);
        }
        roomManager.getGlobalVM().requestCloudRecord(request);
        return null;
    }

    private boolean passCloudRecordStartProcessing(LPResRoomCloudRecordStartProcessingModel model) throws Exception {
        return isCloudRecord();
    }

    @Override
    public Observable<LPResRoomCloudRecordStartProcessingModel> requestCloudRecordStartProcessing() {
        // Processing notices pass through only while the room can cloud record, and the same
        // per-emission check applies.
        return roomManager.getGlobalVM().requestCloudRecordStartProcessing()
                .filter(this::passCloudRecordStartProcessing);
    }

    @Override
    public Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus() {
        return roomManager.getGlobalVM().getObservableOfForbidAllChatStatus();
    }

    @Override
    public void requestForbidAllChat(boolean forbid) {
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().forbidAndKick) {
            return;
        }
        roomManager.getGlobalVM().requestForbidAllChat(forbid);
    }

    @Override
    public void requestForbidAllAudio(boolean forbid) {
        roomManager.getGlobalVM().requestForbidAllAudio(forbid);
    }

    @Override
    public void requestDivideGroup(LPDivideGroupModel divideGroupModel) {
        roomManager.getGlobalVM().requestDivideGroup(divideGroupModel);
    }

    @Override
    public void requestRoomLayoutSwitch(LPConstants.RoomLayoutMode roomLayoutMode) {
        roomManager.getGlobalVM().requestRoomLayoutSwitch(roomLayoutMode);
    }

    @Override
    public boolean getForbidAllAudioStatus() {
        return roomManager.getGlobalVM().getForbidAllAudioStatus();
    }

    @Override
    public boolean getForbidAllChatStatus() {
        // Reports the ban state for TYPE_GROUP only. getForbidStatus lets the caller choose the
        // chat type.
        return roomManager.getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP);
    }

    @Override
    public boolean getForbidStatus(LPConstants.LPForbidChatType lpForbidChatType) {
        return roomManager.getGlobalVM().getForbidAllStatus(lpForbidChatType);
    }

    @Override
    public boolean getCloudRecordStatus() {
        if (roomManager != null && roomManager.getGlobalVM() != null) {
            return roomManager.getGlobalVM().getCloudRecordStatus();
        }
        return false;
    }

    @Override
    public LPCloudRecordModel.LPRecordValueModel getCloudRecordStatus2() {
        if (roomManager != null && roomManager.getGlobalVM() != null) {
            return roomManager.getGlobalVM().getCloudRecordStatus2();
        }
        return new LPCloudRecordModel.LPRecordValueModel(false);
    }

    @Override
    public Observable<LPDivideGroupModel> getObservableOfDivideGroup() {
        // Divide-group events are switched to the Android main thread. Most other observables here
        // are returned on whatever scheduler the source uses.
        return roomManager.getGlobalVM().getObservableOfDivideGroup().observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public LPConstants.LPMediaType getRoomMediaType() {
        return roomManager.getRoomInfo().mediaType;
    }

    @Override
    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        // Each announcement's content and link are logged as it reaches a subscriber, before
        // delivery.
        return roomManager.getGlobalVM().getPublishSubjectAnnouncement()
                .doOnNext(LiveRoomImpl::logAnnouncement);
    }

    private static void logAnnouncement(IAnnouncementModel model) throws Exception {
        AliYunLogHelper.getInstance().addDebugLog("公告：" + model.getContent() + "---" + model.getLink());
    }

    @Override
    public void requestAnnouncement() {
        roomManager.getRoomRequest().requestNotice();
    }

    @Override
    public void requestAnnouncement(int type) {
        roomManager.getRoomRequest().requestNotice(type);
    }

    @Override
    public void requestAnnouncement(boolean showInAllClass) {
        roomManager.getRoomRequest().requestNotice(showInAllClass);
    }

    public boolean isAssistant() {
        // This is an exact match on Assistant. It feeds the admin auth gates for cloud recording,
        // announcements and chat bans, so Teacher and Student always pass those gates.
        return roomManager.getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    @Override
    public LPError changeRoomAnnouncement(String link, String content) {
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().notice) {
            return LPError.getNewError(-13);
        }
        roomManager.getRoomRequest().requestNoticeChange(link, content);
        return null;
    }

    @Override
    public void changeRoomAnnouncement(int type, String link, String content) {
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().notice) {
            return;
        }
        roomManager.getRoomRequest().requestNoticeChange(type, link, content);
    }

    @Override
    public LPError forbidChat(IUserModel user, long duration) {
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().forbidAndKick) {
            return LPError.getNewError(-13);
        }
        roomManager.getGlobalVM().forbidSingleChat(user, duration);
        return null;
    }


    @Override
    public Observable<IForbidChatModel> getObservableOfForbidChat() {
        return roomManager.getGlobalVM().getPublishSubjectForbidChatUser().map(LiveRoomImpl::asForbidChatModel);
    }

    @Override
    public Observable<Boolean> getObservableOfIsSelfChatForbid() {
        return roomManager.getGlobalVM().getPublishSubjectForbidChatSelf().observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> getObservableOfForbidAllAudioStatus() {
        return roomManager.getGlobalVM().getObservableOfForbidAllAudioSubscribe().observeOn(AndroidSchedulers.mainThread());
    }


    @Override
    public void setOnRollCallListener(OnPhoneRollCallListener value) {
        roomManager.getGlobalVM().setOnRollCallListener(value);
    }

    @Override
    public Observable<LPKVModel> getObservableOfBroadcast() {
        return roomManager.getGlobalVM().getPublishSubjectForBroadcastRev();
    }

    @Override
    public Observable<LPKVModel> getObservableOfBroadcastCache() {
        return roomManager.getGlobalVM().getPublishSubjectForBroadcastCacheRev();
    }

    @Override
    public Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch() {
        return roomManager.getGlobalVM().getObservableOfRoomLayoutSwitch();
    }

    @Override
    public LPConstants.RoomLayoutMode getRoomLayoutSwitchSubscribe() {
        return roomManager.getGlobalVM().getRoomLayoutSwitchSubscribe();
    }

    @Override
    public LPError sendBroadcast(String key, Object value, boolean checkCache) {
        return roomManager.getGlobalVM().sendBroadCast(key, value, checkCache);
    }

    /**
     * 请求广播缓存数据,若存在缓存则返回注册的ObservableOfBroadcastCache方法中
     */
    @Override
    public LPError requestBroadcastCache(String key) {
        return roomManager.getGlobalVM().requestBroadcastCache(key);
    }

    /**
     * Turns any re-login value into 0, so subscribers learn only that a reconnect happened.
     */
    private static Integer toZero(Integer it) throws Exception {
        return 0;
    }

    /**
     * 重连的监听器
     *
     * @return 返回重连状态的监听对象
     */
    @Override
    public Observable<Integer> getObservableOfReconnected() {
        return roomManager.getReLoginPublishSubject().map(LiveRoomImpl::toZero);
    }

    @Override
    public String getRoomTitle() {
        return roomManager.getRoomInfo().title;
    }

    @Override
    public long getRoomId() {
        return roomManager.getRoomInfo().roomId;
    }

    @Override
    public LPConstants.LPRoomType getRoomType() {
        return roomManager.getRoomInfo().roomType;
    }

    @Override
    public long getRoomStartTime() {
        return roomManager.getRoomInfo().startTime;
    }

    @Override
    public long getRoomStartTimeTs() {
        return roomManager.getRoomInfo().startTimets;
    }

    @Override
    public boolean isClassStarted() {
        return roomManager.getGlobalVM().isClassStarted();
    }

    @Override
    public String getCustomerSupportDefaultExceptionMessage() {
        // Returns null when the manager, its enter-room config or its partner config is missing.
        // Otherwise it returns the partner's configured message.
        if (roomManager == null || roomManager.getEnterRoomConfig() == null || roomManager.getPartnerConfig() == null) {
            return null;
        }
        return roomManager.getPartnerConfig().customerDefaultExceptionMessage;
    }

    @Override
    public boolean isQuit() {
        return quit;
    }

    @Override
    public Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed() {
        return roomManager.getWebServer().requestIsCloudRecordAllowed(String.valueOf(roomManager.getRoomInfo().roomId));
    }

    @Override
    public Observable<LPPlaybackProcessStatusModel> requestPlaybackProcessStatus() {
        return roomManager.getWebServer().requestPlaybackProcessStatus(String.valueOf(roomManager.getRoomInfo().roomId));

    }

    @Override
    public boolean getForbidRaiseHandStatus() {
        // Teachers, assistants and group teachers or assistants see only the view model's state,
        // and so do all users in NewSmallGroup rooms. In other rooms, students are also blocked
        // when the partner config sets disableLiveSpeakRequest to 1, even if the view model says
        // false.
        if (isTeacherOrAssistant() || isGroupTeacherOrAssistant()) {
            return roomManager.getGlobalVM().getForbidRaiseHandStatus();
        }
        if (roomManager.getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
            return roomManager.getGlobalVM().getForbidRaiseHandStatus();
        }
        return roomManager.getGlobalVM().getForbidRaiseHandStatus() || roomManager.getPartnerConfig().disableLiveSpeakRequest == 1;
    }

    @Override
    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return roomManager.getGlobalVM().getObservableOfForbidRaiseHand();
    }

    @Override
    public void requestForbidRaiseHand(boolean forbid) {
        roomManager.getGlobalVM().requestForbidRaiseHand(forbid);
    }

    @Override
    public boolean getAutoOpenCameraStatus() {
        // True only when speakCameraTurnOn is exactly 1. Any other value means the camera is not
        // opened automatically.
        return roomManager.getRoomInfo().speakCameraTurnOn == 1;
    }

    @Override
    public Observable<Boolean> getObservableOfShareDesktop() {
        return roomManager.getGlobalVM().getObservableOfShareDesktop();
    }

    @Override
    public Observable<Boolean> getObservableOfPlayMedia() {
        return roomManager.getGlobalVM().getObservableOfPlayMedia();
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return roomManager.getPartnerConfig();
    }

    @Override
    public LPFeatureConfig getFeatureConfig() {
        return roomManager.getFeatureConfig();
    }

    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        return roomManager.getGlobalVM().getPublishSubjectOfSpeakInvite();
    }

    @Override
    public Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes() {
        return roomManager.getRoomRequest().getObservableOfSpeakInviteRes();
    }

    @Override
    public void sendSpeakInvite(int state) {
        roomManager.getGlobalVM().sendSpeakInviteRes(state);
    }

    @Override
    public void sendSpeakInviteReq(String to, boolean invite) {
        IUserModel onlineUser = getOnlineUserVM().getUserById(to);
        if (onlineUser != null) {
            LPError lpError = CommonUtils.getMediaState(roomManager.getContext(), (LPUserModel) onlineUser);
            if (lpError != null) {
                roomManager.getRoomErrorListener().onError(lpError);
                return;
            }
        }

        LPSpeakInviteModel model = new LPSpeakInviteModel();
        model.to = to;
        model.invite = invite ? 1 : 0;
        roomManager.getRoomRequest().sendSpeakInviteReq(model);
    }

    @Override
    public void sendJSCommonRoomRequest(String cmd) {
        roomManager.getRoomRequest().sendCommonRequest(cmd);
    }

    @Override
    public void requestPlayerViewUpdate(LPPlayerViewUpdateModel playerViewUpdateModel) {
        roomManager.getGlobalVM().requestPlayerViewUpdate(playerViewUpdateModel);
    }

    @Override
    public Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate() {
        return roomManager.getGlobalVM().getObservableOfPlayerViewUpdate();
    }

    @Override
    public LPPlayerViewUpdateModel getPlayerViewUpdate() {
        return roomManager.getGlobalVM().getPlayerViewUpdate();
    }

    public PublishSubject<String> getObservableOfJSCommand() {
        return roomManager.getRoomRequest().getObservableOfJSCommandNotifier();
    }

    /**
     * 订阅播放模式切换回调
     */
    @Override
    public BehaviorSubject<LPResH5PlayModeChangeModel> getObservableOfH5PlayModeChange() {
        return roomManager.getRoomRequest().getObservableOfPlayMode();
    }

    public LPLoginModel getMasterInfo() {
        return roomManager.getMasterInfo();
    }

    public LPResRoomLoginModel getRoomLoginModel() {
        return roomManager.getRoomLoginModel();
    }

    @Override
    public String getAVLogFilePath() {
        return roomManager.getAVManager().getLivePlayer().getLogFilePath();
    }

    @Override
    public void requestDualTeacherInteractionEffect(LPConstants.LPDualTeacherInteractionEffect value, String showName, String url) {
        // Only a teacher or assistant broadcasts the effect, and other roles are ignored silently.
        // The url argument is stored in the model's deviceId field, and showName in its name
        // field.
        if (roomManager.isTeacherOrAssistant()) {
            LPDualTeacherInteractionModel model = new LPDualTeacherInteractionModel();
            model.value = value;
            model.deviceId = url;
            model.name = showName;
            roomManager.getRoomRequest().requestBroadcastSend("interaction_effect", LPJsonUtils.toJsonObject(model), false, true);
        }
    }

    @Override
    public Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionEffect() {
        return roomManager.getGlobalVM().getObservableOfDualTeacherInteractionEffect();
    }

    @Override
    public Observable<LPDualTeacherStarChangeModel> getDualTeacherUserStarChange() {
        return roomManager.getGlobalVM().getDualTeacherInteraction();
    }

    @Override
    public void requestDualTeacherUserStarChange(LPDualTeacherStarChangeModel.InterfaceType interfaceType, String value) {
        // Only a teacher or assistant broadcasts the change. The model is built from the interface
        // type's code and the given value.
        if (roomManager.isTeacherOrAssistant()) {
            LPDualTeacherStarChangeModel starChangeModel = new LPDualTeacherStarChangeModel(interfaceType.getType(), value);
            roomManager.getRoomRequest().requestBroadcastSend("user_star_change", LPJsonUtils.toJsonObject(starChangeModel), true, true);
        }
    }

    @Override
    public List<LPDualTeacherStarChangeModel.InterfaceType> getDualTeacherSupportInterfaceType() {
        // Splits the partner's comma-separated list and maps each piece through
        // InterfaceType.from. For example, "a,b" yields two entries. An empty setting still yields
        // one entry, from(""), because split returns the whole string as one element.
        String[] array = roomManager.getPartnerConfig().notStarStudentInterfaceType.split(",");
        List<LPDualTeacherStarChangeModel.InterfaceType> interfaceTypes = new ArrayList<>();
        for (String typeString : array) {
            interfaceTypes.add(LPDualTeacherStarChangeModel.InterfaceType.from(typeString));
        }
        return interfaceTypes;
    }

    @Override
    public boolean isUseWebRTC() {
        return roomManager.getAVManager().isUseWebRTC();
    }

    // 问答 load more list
    @Override
    public LPError loadMoreQuestions() {
        return roomManager.getGlobalVM().requestPullQuestions();
    }

    @Override
    public LPError sendQuestion(String questionContent) {
        // Null, empty or whitespace-only content is refused with -29 before anything is sent. For
        // example, "   " trims to empty and is rejected.
        if (TextUtils.isEmpty(questionContent) || questionContent.trim().isEmpty()) {
            return new LPError(-29, "问答内容不能为空！");
        }
        return roomManager.getGlobalVM().sendQuestion(questionContent);
    }

    @Override
    public Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue() {
        return roomManager.getGlobalVM().getObservableOfQuestionQueue();

    }

    @Override
    public Observable<LPQuestionPubModel> getObservableOfQuestionPublish() {
        return roomManager.getGlobalVM().getObservableOfQuestionPublish();
    }

    @Override
    public boolean isHasMoreQuestions() {
        return roomManager.getGlobalVM().isHasMoreQuestions();
    }

    @Override
    public void requestQuestionPub(LPQuestionPubTriggerModel model) {
        roomManager.getRoomRequest().requestQuestionPub(model);
    }

    @Override
    public Observable<LPRandomSelectValueModel> getObservableOfRandomSelect() {
        return roomManager.getRoomRequest().getObservableOfRandomSelect();
    }

    @Override
    public Observable<String> getObservableOfMuteAllMicInDualTeacher() {
        return roomManager.getGlobalVM().getPublishSubjectMuteAllMic();
    }

    @Override
    public Observable<Boolean> getObservableOfQuickMuteAllStudentMic() {
        return roomManager.getGlobalVM().getObservableOfQuickMute();
    }

    @Override
    public void quickMuteAllStudentMic(boolean mute) {
        roomManager.getGlobalVM().requestQuickMuteAllStudentMic(mute);
    }

    @Override
    public void requestAuthPaintColor(Map<String, String> userIdToColorMap) {
        roomManager.getGlobalVM().requestAuthPaintColor(userIdToColorMap);
    }

    @Override
    public Observable<Map<String, String>> getObservableOfAuthPaintColor() {
        return roomManager.getGlobalVM().getObservableOfAuthPaintColor();
    }

    @Override
    public Map<String, String> getAuthPaintColor() {
        return roomManager.getGlobalVM().getAuthPaintColor();
    }

    @Override
    public Observable<LPUploadScreenshotResult> uploadScreenshot(String host, String roomId,
                                                                 String userId, String userName,
                                                                 String key, String fileName,
                                                                 int width, int height,
                                                                 int format, String tagName) {
        return roomManager.getWebServer().uploadScreenshot(host, roomId, userId, userName, key, fileName, width, height, format, tagName);
    }

    @Override
    public String getWebRTCToken() {
        // String.valueOf turns a missing "token" entry into the text "null" rather than a null
        // reference.
        return String.valueOf(roomManager.getMasterInfo().webRTCInfo.get("token"));
    }

    /**
     * 老师上行网络状态的接收和发送
     */
    @Deprecated
    @Override
    public Observable<LPPresenterLossRateModel> getObservableOfLPPresenterLossRate() {
        return roomManager.getGlobalVM().getObservableOfPresenterLossRate();
    }

    @Override
    public void sendPresenterUplinkLossRate(LPPresenterLossRateModel presenterLossRateModel) {
        roomManager.getGlobalVM().sendPresenterUplinkLossRate(presenterLossRateModel);
    }

    @Override
    public void setOnWebrtcStreamStats(int streamType, OnWebrtcStreamStatsListener onWebrtcStreamStatsListener) {
        roomManager.getAVManager().setOnWebrtcStreamStats(streamType, onWebrtcStreamStatsListener);
    }


    @Override
    public boolean isMixModeOn() {
        return roomManager.getSpeakQueueVM().isMixModeOn();
    }

    @Override
    public void requestRedPacket(LPRedPacketModel redPacketModel) {
        // Ignored silently unless the current user is the teacher and the model is non-null.
        if (!isTeacher() || redPacketModel == null) {
            return;
        }
        roomManager.getGlobalVM().requestRedPacket(redPacketModel);
    }

    @Override
    public LPRedPacketModel getRedPacketModel(String redPacketId) {
        // Returns the current red packet only when its id equals the requested id.
        // TextUtils.equals treats two nulls as equal. Any other id gives null.
        LPRedPacketModel redPacketModel = roomManager.getGlobalVM().getRedPacket();
        if (redPacketModel != null && TextUtils.equals(redPacketModel.id, redPacketId)) {
            return redPacketModel;
        }
        return null;
    }

    @Override
    public Observable<LPRedPacketModel> getObservableOfRedPacket() {
        // Each red packet start is logged as JSON as it reaches a subscriber, and each finish is
        // logged with its string value.
        return roomManager.getGlobalVM().getObservableOfRedPacket().doOnNext(LiveRoomImpl::logRedPacketStart);
    }

    private static void logRedPacketStart(LPRedPacketModel redPacketModel) throws Exception {
        AliYunLogHelper.getInstance().addDebugLog("红包雨开始：" + LPJsonUtils.toString(redPacketModel));
    }

    @Override
    public Observable<String> getObservableOfRedPacketFinish() {
        return roomManager.getGlobalVM().getObservableOfRedPacketFinish().doOnNext(LiveRoomImpl::logRedPacketFinish);
    }

    private static void logRedPacketFinish(String s) throws Exception {
        AliYunLogHelper.getInstance().addDebugLog("红包雨结束：" + s);
    }

    @Override
    public Observable<LPShortResult> requestPublishRedPacket(int totalAmount, int sumAmount, int redPackNumber) {
        if (!isTeacher()) {
            return Observable.error(new LPException(-28, "仅老师可发布红包雨"));
        }
        if (totalAmount < 0 || sumAmount < totalAmount || redPackNumber < 0) {
            return Observable.error(new LPException(-6, "参数错误"));
        }
        if (getPartnerConfig().enableRedPacket != 1) {
            return Observable.error(new LPException(-13, "未启用功能"));
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", roomManager.getCurrentUser().userId);
        jsonObject.addProperty("number", roomManager.getCurrentUser().number);
        jsonObject.addProperty("name", roomManager.getCurrentUser().name);
        jsonObject.addProperty("type", roomManager.getCurrentUser().getType().getType());
        return roomManager.getWebServer().requestPublishRedPacket(roomManager.getRoomInfo().roomId, totalAmount, sumAmount, roomManager.getPartnerId(), redPackNumber, roomManager.getRoomToken(), jsonObject);
    }

    @Override
    public Observable<LPShortResult> requestCloudRobRedPacket(int redPacketId) {
        LPRedPacketModel redPacketModel = roomManager.getGlobalVM().getRedPacket();
        if (redPacketModel != null && redPacketModel.id.equals(String.valueOf(redPacketId)) &&
                random.nextFloat() > redPacketModel.sensitivity) {
            return Observable.error(new LPException(-61, "大于老师的红包灵敏度"));
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", roomManager.getCurrentUser().userId);
        jsonObject.addProperty("number", roomManager.getCurrentUser().number);
        jsonObject.addProperty("name", roomManager.getCurrentUser().name);
        jsonObject.addProperty("type", roomManager.getCurrentUser().getType().getType());
        return roomManager.getWebServer().requestRobRedPacket(roomManager.getRoomInfo().roomId, roomManager.getRoomToken(), redPacketId, jsonObject);
    }

    @Override
    public Observable<LPShortResult> requestCloudRedPacketRankList(int redPacketId) {
        return roomManager.getWebServer().requestRedPacketRankList(roomManager.getRoomInfo().roomId, roomManager.getRoomToken(), redPacketId, roomManager.getPartnerId());
    }

    @Override
    public Observable<RedPacketTopList> getObservableOfRedPacketRankList() {
        return roomManager.getGlobalVM().getObservableOfRedPacketRankList();
    }

    @Override
    public Observable<LPShortResult> requestRedPacketStudent() {
        return roomManager.getWebServer().requestRedPacketStudent(roomManager.getRoomInfo().roomId, roomManager.getRoomToken(), roomManager.getCurrentUser().number, roomManager.getPartnerId());
    }

    @Override
    public boolean isProEnvironment() {
        // Exact, case-sensitive match with "pro". The www check below accepts an empty value or
        // any case of "www".
        return "pro".equals(roomManager.getEnterRoomConfig().specialEnvironment);
    }

    @Override
    public boolean isWWWEnvironment() {
        return TextUtils.isEmpty(roomManager.getEnterRoomConfig().specialEnvironment) ||
                "www".equals(roomManager.getEnterRoomConfig().specialEnvironment.toLowerCase());
    }

    @Override
    public boolean isOrgUser() {
        return roomManager.getEnterRoomConfig().userData.isOrgUser;
    }

    @Override
    public String getCustomizeTeacherLabel() {
        return roomManager.getPartnerConfig().teacherLabel;
    }

    @Override
    public String getCustomizeAssistantLabel() {
        return roomManager.getPartnerConfig().assistantLabel;
    }

    @Override
    public boolean isParentRoom() {
        return roomManager.isParentRoom();
    }

    @Override
    public LPConstants.TemplateType getTemplateType() {
        return roomManager.getTemplateType();
    }

    @Override
    public LPConstants.SmallClassTemplateType getSmallClassTemplateType() {
        // Falls back to DEFAULT when room info or its template type is missing, so callers such as
        // requestClassEnd never get null.
        if (roomManager.getRoomInfo() != null && roomManager.getRoomInfo().templateType != null) {
            return roomManager.getRoomInfo().templateType;
        }
        return LPConstants.SmallClassTemplateType.DEFAULT;
    }

    @Override
    public String getSmallClassUserPosition() {
        return roomManager.getPartnerConfig().smallClassUserPosition;
    }

    @Override
    public String[] getAuditionTip() {
        return roomManager.getAuditionEndInfo();
    }

    @Override
    public boolean isAudition() {
        return roomManager.isAudition();
    }

    @Override
    public Observable<LPAdminAuthModel> getObservableOfAdminAuth() {
        return roomManager.getGlobalVM().getObservableOfAdminAuth();
    }

    @Override
    public LPAdminAuthModel getAdminAuth() {
        return roomManager.getGlobalVM().getAdminAuth();
    }

    @Override
    public Observable<LPExpReportTaskModel> requestExpReportTask() {
        return roomManager.getWebServer().requestExpReportTask(getRoomId(), roomManager.getRoomToken());
    }

    @Override
    public Observable<LPExpReportProgressModel> requestExpReportProgress() {
        // When the report's status is 1, a URL is added from the deploy type's web host, the room
        // id and the token. For example, room 123 gives
        // "...web/room/emotionReport?room_id=123&token=...". For any other status the model passes
        // through unchanged.
        return roomManager.getWebServer().requestExpReportProgress(getRoomId(), roomManager.getRoomToken()).map(lpExpReportStateModel -> {
            if (lpExpReportStateModel.status == 1) {
                lpExpReportStateModel.url = LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()].concat("web/room/emotionReport?room_id=" + getRoomId() + "&token=" + roomManager.getRoomToken());
            }
            return lpExpReportStateModel;
        });
    }

    @Override
    public boolean isGenerateCourseReport() {
        return roomManager.isGenerateCourseReport();
    }

    @Override
    public boolean isShowEvaluation() {
        // Both the room's hasClassEndEvaluation and the partner's classEndEvalutionSwitch must be
        // 1.
        return roomManager.getRoomInfo().hasClassEndEvaluation == 1 && roomManager.getPartnerConfig().classEndEvalutionSwitch == 1;
    }

    @Override
    public List<LPExpressionModel> getExpressions() {
        return roomManager.getExpressions();
    }

    @Override
    public void requestPPTVideoSwitch(boolean value) {
        roomManager.getGlobalVM().requestPPTVideoSwitch(value);
    }

    @Override
    public Observable<Boolean> getObservableOfPPTVideoSwitch() {
        return roomManager.getGlobalVM().getObservableOfPPTSwitch();
    }

    @Override
    public boolean isVideoInMain() {
        return roomManager.getGlobalVM().isVideoInMain();
    }

    @Override
    public boolean isSyncPPTVideo() {
        // Returns false when partner config is missing. Otherwise the result is true only when
        // liveSyncPPTVideoSwitch is 1.
        return roomManager.getPartnerConfig() != null && roomManager.getPartnerConfig().liveSyncPPTVideoSwitch == 1;
    }

    @Override
    public LPMediaViewModel getMediaViewModel() {
        return roomManager.getMediaVM();
    }

    @Override
    public boolean getStudentSwitchPPTState() {
        return roomManager.getGlobalVM().getForbidStudentSwitchPPTState();
    }

    @Override
    public void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType) {
        roomManager.getAVManager().setRemoteDefaultVideoStreamType(streamType);
    }

    @Override
    public Observable<LPUserModel> getObservableOfVideoCloseBackgroundUrl() {
        // Keeps only updates of Teacher or Assistant users from the online user view model's
        // update stream. Student updates are dropped.
        return getOnlineUserVM().getObservableOfUserUpdate().filter(LiveRoomImpl::isTeacherOrAssistantUser);
    }

    private static boolean isTeacherOrAssistantUser(LPUserModel user) throws Exception {
        return user.type == LPConstants.LPUserType.Teacher || user.type == LPConstants.LPUserType.Assistant;
    }

    @Override
    public Observable<LPUserModel> getObservableOfUserUpdate() {
        return getOnlineUserVM().getObservableOfUserUpdate();
    }

    @Override
    @Deprecated
    public void requestMirrorMode(int revert) {
        // The deprecated form mirrors all streams when revert is 1 and never sets mobile
        // mirroring.
        boolean mirror = revert == 1;
        roomManager.getSpeakQueueVM().requestMirrorModeAllSwitch(mirror, false);
    }

    @Override
    public void requestMirrorMode(boolean mirror, boolean isMobileMirror) {
        roomManager.getSpeakQueueVM().requestMirrorModeAllSwitch(mirror, isMobileMirror);
    }

    @Override
    public void requestMirrorMode(String userId, String streamId, boolean mirror, boolean isMobileMirror) {
        roomManager.getSpeakQueueVM().requestMirrorModeSwitch(userId, streamId, mirror, isMobileMirror);
    }

    @Override
    public boolean enablePullAudioOnly() {
        // Audio-only pulling needs the room flag to be 1 and the current user to be a Student.
        // Other roles always get false.
        return roomManager.getRoomInfo().enablePullAudioOnly == 1 && roomManager.getCurrentUser().getType() == LPConstants.LPUserType.Student;
    }

    @Override
    public void setPPTDefinition(boolean original) {
        this.pptDefinitionOriginal = original;
    }

    @Override
    public boolean isPPTDefinitionOriginal() {
        return pptDefinitionOriginal;
    }

    @Override
    public boolean autoOnStage() {
        // True only for a Teacher in a room whose autoOnStage flag is 1.
        return roomManager.getRoomInfo().autoOnStage == 1 && roomManager.getCurrentUser().getType() == LPConstants.LPUserType.Teacher;
    }

    @Override
    public boolean disableOtherStudentVideo() {
        // Reads the disable flag from the global view model's current model, and the Data variants
        // below return the whole model.
        return roomManager.getGlobalVM().getDisableOtherStudentVideo().isDisable();
    }

    @Override
    public LPDisableOtherStuVideoModel getDisableOtherStudentVideoData() {
        return roomManager.getGlobalVM().getDisableOtherStudentVideo();
    }

    @Override
    public Observable<Boolean> getObservableOfDisableOtherStudentVideo() {
        return roomManager.getGlobalVM().getObservableOfDisableOtherStudentVideo().map(LPDisableOtherStuVideoModel::isDisable);
    }

    @Override
    public Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideoData() {
        return roomManager.getGlobalVM().getObservableOfDisableOtherStudentVideo();
    }

    @Override
    public Observable<LPResRoomReloadModel> getObservableOfRoomReload() {
        return roomManager.getRoomRequest().getObservableOfRoomReload();
    }

    @Override
    public Observable<LPResRoomReloadModel> getObservableOfWebrtcChange() {
        return roomManager.getRoomRequest().getObservableOfWebrtcTypeChange();
    }

    @Override
    public boolean isCloudRecord() {
        return roomManager.getGlobalVM().canCloudRecord();
    }

    @Override
    public void setIsShowSettingWindow(boolean isShow) {
        this.showSettingWindow = isShow;
    }

    @Override
    public boolean isShowSettingWindow() {
        return showSettingWindow;
    }

    @Override
    public void requestH5PPTAuth(boolean hasAuth) {
        roomManager.getGlobalVM().requestH5PPTAuth(hasAuth);
    }

    @Override
    public Observable<Boolean> getObservableOfH5PPTAuth() {
        return roomManager.getGlobalVM().getObservableOfH5PPTAuth();
    }

    @Override
    public boolean hasH5PPTAuth() {
        // An empty BehaviorSubject gives null, which is reported as false.
        Boolean hasAuth = roomManager.getGlobalVM().getObservableOfH5PPTAuth().getValue();
        return hasAuth == null ? false : hasAuth;
    }

    @Override
    public boolean isMockLive() {
        return roomManager.isMockLive();
    }

    @Override
    public boolean isPushLive() {
        return roomManager.isPushLive();
    }

    @Override
    public boolean isLongTerm() {
        return roomManager.getRoomInfo().isLongTerm;
    }

    @Override
    public boolean isGroupClass() {
        // True only when the room's newGroupLive flag is exactly 1.
        return roomManager.getRoomInfo().newGroupLive == 1;
    }

    @Override
    public Observable<List<LPMainScreenNoticeModel>> getObservableOfMainScreenNotice() {
        return roomManager.getGlobalVM().getObservableOfMainScreenNotice();
    }

    @Override
    public boolean enableFixChatPanel1v1() {
        // Requires the one-on-one template and the partner's enableFixChatPanel1v1 setting
        // together.
        return getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE
                && getPartnerConfig().enableFixChatPanel1v1;
    }


    //region 兼容转换区
    private static IForbidChatModel asForbidChatModel(LPRoomForbidChatModel it) throws Exception {
        // These are identity conversions. Each returns its argument typed as the interface it
        // implements, so map can turn an observable of the concrete response into one of the
        // public interface type.
        return it;
    }

    private static IFreeCallResultModel asFreeCallResultModel(LPResRoomCodeOnlyModel it) throws Exception {
        return it;
    }

    private static IGiftModel asGiftModel(LPResRoomGiftReceiveModel it) throws Exception {
        return it;
    }

    private static IUserInModel asUserInModel(LPResRoomUserInModel it) throws Exception {
        return it;
    }
    //endregion
}
