/*
 * A launch starts with the setters for room info, user, code, url and sign, and then runs one of
 * the task queues built here. Each task ends by calling finish, with null on success or an error.
 * Tasks keep their Rx subscription so that cancel can dispose it. The room server events set up in
 * the constructor mark when the server removed this user, and a dropped socket is reported for
 * reconnecting only when it did not. View models and the AV manager are built on first use and
 * shared by all callers.
 */
package com.baijiayun.livecore;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPException;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.OnLiveRoomListener;
import com.baijiayun.livecore.hubble.LPHubbleManager;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.LPRoomStatusListener;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.launch.LPFeatureConfig;
import com.baijiayun.livecore.models.launch.LPRoomInfo;
import com.baijiayun.livecore.models.roomresponse.LPResRoomKickOutModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.network.LPWebServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPGlobalViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPOnlineUserViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPSpeakQueueViewModel;
import com.baijiayun.livecore.wrapper.LPAVManager;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * Holds one room's state and its servers, and builds the task queues that enter it:
 * LoadConfigTask (web API) -> ConnectTask -> LoginTask -> EnterRoomTask (room server) -> MediaTask.
 */
public class RoomManager implements LPSDKContext {

    /**
     * The error code for every failure that is not an LPException, such as a timeout from the
     * operators below or a network error.
     */
    private static final int ERROR_CODE_NETWORK = -1;
    /**
     * The limit for the socket connect, the login and user-list replies, and the RTC join. Past
     * it, RxJava signals a TimeoutException, which toError turns into code -1.
     */
    private static final long ROOM_SERVER_TIMEOUT_SECONDS = 10;

    private final Context context;
    private final LPHubbleManager hubbleManager = new LPHubbleManager();
    private final LPWebServer webServer = new LPWebServer();
    private final LPWSServer roomServer = new LPWSServer();
    /**
     * Emits the room's user count on each successful login after the first, that is, on a re-login
     * after a reconnect.
     */
    private final PublishSubject<Integer> reLoginPublishSubject = PublishSubject.create();
    private final StringBuilder debugLog = new StringBuilder();

    private LPRoomInfo roomInfo;
    private LPUserModel currentUser;
    private LPUserModel teacherUser;
    private String replaceUserRole;
    private String code;
    private String sign;
    private String url;
    /**
     * Set when the server reports a login conflict or kicks out this user; cleared by each
     * successful login.
     */
    private boolean removedByServer;
    private LPEnterRoomNative enterRoomConfig;
    private LPResRoomLoginModel roomLoginModel;
    /**
     * Becomes true at the first login and is cleared only by resetRoomState, so a login through
     * the reconnect queue counts as a re-login.
     */
    private boolean loggedIn;

    private OnLiveRoomListener errorListener;
    private LPRoomStatusListener roomStatusListener;
    private LPLaunchListener launchListener;

    private LPGlobalViewModel globalVM;
    private LPOnlineUserViewModel onlineUserVM;
    private LPDocListViewModel docListVM;
    private LPSpeakQueueViewModel speakQueueVM;
    private LPMediaViewModel mediaVM;
    private LPAVManager avManager;

    public RoomManager(Context context, LPConstants.LPDeployType deployType) {
        // Keeps the application context when there is one, so the manager does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // These subscriptions are made once per manager, before any connect, and last as long as
        // the room server object.
        roomServer.getObservableOfDisconnect().subscribe(this::onDisconnect);
        roomServer.getObservable("login_conflict", JsonObject.class).subscribe(m -> removedByServer = true);
        // Only a kick-out whose user id equals the current user's id counts; the others concern
        // someone else in the room.
        roomServer.getObservable("kick_out", LPResRoomKickOutModel.class)
                .filter(m -> currentUser != null && m.userId != null && m.userId.equals(currentUser.userId))
                .subscribe(m -> removedByServer = true);
    }

    /**
     * A connection the server dropped without removing this user is lost: the room listener gets
     * -11, on which the UI reconnects.
     */
    private void onDisconnect(String reason) {
        // The status listener hears of every disconnect, even one that follows a removal.
        onRoomStatusChange(false);
        // Reporting -11 after a conflict or kick-out would make the UI reconnect a user the server
        // removed, so a removed user gets no error here.
        if (!removedByServer && errorListener != null) {
            errorListener.onError(LPError.getNewError(-11, reason));
        }
    }

    private void onRoomStatusChange(boolean isActive) {
        if (roomStatusListener != null) {
            roomStatusListener.onRoomStatusChange(isActive);
        }
    }

    // ---- launch ----

    public LPSDKTaskQueue createInitialTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        // The order matters: each task reads what the one before it stored, such as the config
        // that ConnectTask and LoginTask use.
        return new LPSDKTaskQueue(listener).addTask(new LoadConfigTask()).addTask(new ConnectTask())
                .addTask(new LoginTask()).addTask(new EnterRoomTask()).addTask(new MediaTask());
    }

    public LPSDKTaskQueue createRoomTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        // Entering another room runs the same full queue as the first entry.
        return createInitialTaskQueue(listener);
    }

    public LPSDKTaskQueue createReconnectTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        // Skips LoadConfigTask and reuses the stored config and room info, so it needs a config
        // that resetRoomState has not cleared.
        return new LPSDKTaskQueue(listener).addTask(new ConnectTask()).addTask(new LoginTask())
                .addTask(new EnterRoomTask()).addTask(new MediaTask());
    }

    /**
     * Leaves the room server before a room switch; the switch queue loads the room again. The
     * view models stay, so what observes them goes on with the new room.
     */
    public void resetRoomState() {
        roomServer.disconnect();
        if (avManager != null) {
            // Leaves the RTC room but keeps the AV manager, which MediaTask joins again.
            avManager.leaveRoom();
        }
        // With the config cleared, ConnectTask cannot run until LoadConfigTask loads it again.
        enterRoomConfig = null;
        roomLoginModel = null;
        // So the first login in the new room is not reported as a re-login.
        loggedIn = false;
    }

    /**
     * Drops the socket; the reconnect queue opens it and logs in again.
     */
    public void reconnect() {
        // The config, the login state and the AV manager stay; only the socket closes.
        roomServer.disconnect();
    }

    public void onDestroy() {
        roomServer.disconnect();
        if (avManager != null) {
            avManager.leaveRoom();
        }
        // Destroys the global, online-user, speak-queue and doc-list view models and nulls them,
        // so any later getter builds new ones.
        destroyViewModels();
        // Launch events after this are dropped.
        launchListener = null;
    }

    private void destroyViewModels() {
        if (globalVM != null) {
            globalVM.destroy();
            globalVM = null;
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
            onlineUserVM = null;
        }
        if (speakQueueVM != null) {
            speakQueueVM.destroy();
            speakQueueVM = null;
        }
        if (docListVM != null) {
            docListVM.destroy();
            docListVM = null;
        }
    }

    private static LPError toError(Throwable e) {
        if (e instanceof LPException) {
            // Keeps the code of an LPException.
            return LPError.getNewError(((LPException) e).getCode(), e.getMessage());
        }
        // String.valueOf turns a null message into the text "null" instead of passing null.
        return LPError.getNewError(ERROR_CODE_NETWORK, String.valueOf(e.getMessage()));
    }

    /**
     * Loads the room config from the web API, by join code or by room id and sign.
     */
    public class LoadConfigTask extends LPSDKTaskQueue.TaskItem {
        private Disposable disposable;

        @Override
        protected void run() {
            // LinkedHashMap keeps the parameters in the order they are put.
            Map<String, String> params = new LinkedHashMap<>();
            // A url set by setUrl wins over code and sign: that url's response is the config, and
            // none of the parameters are sent.
            if (url != null) {
                disposable = webServer.requestEnterRoom(url)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onConfig, e -> finish(toError(e)));
                return;
            }
            // With a join code only the code goes with the user fields below; otherwise the room
            // id, sign and user details are sent, so roomInfo and currentUser must be set first.
            if (!TextUtils.isEmpty(code)) {
                params.put("code", code);
            } else {
                params.put("room_id", String.valueOf(roomInfo.roomId));
                params.put("sign", sign);
                params.put("user_number", currentUser.number);
                // A user with no type sends a null value for user_type.
                params.put("user_type", currentUser.type == null ? null : String.valueOf(currentUser.type.getType()));
                params.put("group_id", String.valueOf(currentUser.groupId));
                params.put("replace_user_number", currentUser.replaceUserNumber);
                params.put("replace_user_role", replaceUserRole);
            }
            // Sent in both modes, so currentUser must be set even when entering by code.
            params.put("user_name", currentUser.name);
            params.put("user_avatar", currentUser.avatar);
            params.put("custom_str", currentUser.customStr);
            disposable = webServer.requestEnterRoom(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onConfig, e -> finish(toError(e)));
        }

        /**
         * Stores the config and takes the room info from it, replacing what setRoomInfo gave.
         */
        private void onConfig(LPEnterRoomNative config) {
            enterRoomConfig = config;
            roomInfo = config.roomInfo;
            LPUserModel user = config.user;
            // Copies fields into the existing user object rather than replacing it, so anyone
            // holding currentUser sees the server's values; userId and customStr are not changed
            // here.
            currentUser.number = user.number;
            currentUser.name = user.name;
            currentUser.avatar = user.avatar;
            currentUser.type = user.type;
            currentUser.groupId = user.groupId;
            currentUser.replaceUserNumber = user.replaceUserNumber;
            // A teacher is their own teacher user; anyone else takes the teacher from the config.
            teacherUser = currentUser.type == LPConstants.LPUserType.Teacher ? currentUser : config.teacher;
            finish(null);
        }

        @Override
        protected void cancel() {
            LPRxUtils.dispose(disposable);
        }
    }

    /**
     * Opens the room server's socket.
     */
    public class ConnectTask extends LPSDKTaskQueue.TaskItem {
        private Disposable disposable;

        @Override
        protected void run() {
            // Throws if enterRoomConfig is null, as after resetRoomState without a new
            // LoadConfigTask.
            disposable = roomServer.connect(enterRoomConfig.roomServer)
                    .timeout(ROOM_SERVER_TIMEOUT_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(url -> finish(null), e -> finish(toError(e)));
        }

        @Override
        protected void cancel() {
            LPRxUtils.dispose(disposable);
        }
    }

    /**
     * Logs in to the room server with the token from the config; the server gives the user id.
     */
    public class LoginTask extends LPSDKTaskQueue.TaskItem {
        private Disposable disposable;

        @Override
        protected void run() {
            // Subscribed before the request goes out, so the reply is not missed; take(1) keeps
            // only the first reply.
            disposable = roomServer.getObservable("login_res", LPResRoomLoginModel.class)
                    .take(1)
                    .timeout(ROOM_SERVER_TIMEOUT_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(this::onLogin, e -> finish(toError(e)));
            JsonObject user = LPJsonUtils.toJsonObject(currentUser);
            user.remove("id");
            JsonObject json = new JsonObject();
            json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "login_req");
            json.addProperty("room_id", roomInfo.roomId);
            json.addProperty("token", enterRoomConfig.token);
            json.add("user", user);
            // Read from the static LiveSDK flag at each login.
            json.addProperty("check_unique", LiveSDK.checkTeacherUnique);
            json.addProperty("end_type", LPConstants.LPEndType.Android.getType());
            roomServer.sendRequest(json);
        }

        private void onLogin(LPResRoomLoginModel login) {
            // A reply with a nonzero code fails the task with the server's code and message and
            // changes no state.
            if (login.code != 0) {
                finish(LPError.getNewError(login.code, login.message));
                return;
            }
            roomLoginModel = login;
            // Cleared so that a later dropped connection is again reported as -11.
            removedByServer = false;
            // The server-given id replaces the user's id; the kick-out filter compares against it.
            currentUser.userId = login.user.userId;
            // Example: the first login finds loggedIn false and emits nothing; a login after a
            // reconnect, with 30 users in the room, emits 30.
            if (loggedIn) {
                reLoginPublishSubject.onNext(login.userCount);
            }
            loggedIn = true;
            // The global view model gets the login before the status listener hears that the room
            // is active.
            getGlobalVM().onLogin(login);
            onRoomStatusChange(true);
            finish(null);
        }

        @Override
        protected void cancel() {
            LPRxUtils.dispose(disposable);
        }
    }

    /**
     * Takes the lists of the users already in the room and of its documents, and the users on
     * stage with the presenter.
     */
    public class EnterRoomTask extends LPSDKTaskQueue.TaskItem {
        private Disposable disposable;

        @Override
        protected void run() {
            // These getters create the view models, if needed, before the requests below are sent.
            getOnlineUserVM();
            getSpeakQueueVM().requestActiveUsers();
            getDocListVM();
            // Only the user-list reply ends the task; the document-list reply is not awaited.
            disposable = roomServer.getObservable("user_more_res", LPResRoomUserMoreModel.class)
                    .take(1)
                    .timeout(ROOM_SERVER_TIMEOUT_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(users -> finish(null), e -> finish(toError(e)));
            JsonObject json = new JsonObject();
            json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "doc_all_req");
            roomServer.sendRequest(json);
            // The same object is sent again with only its message type changed.
            json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "user_more_req");
            roomServer.sendRequest(json);
        }

        @Override
        protected void cancel() {
            LPRxUtils.dispose(disposable);
        }
    }

    /**
     * Joins the room's RTC room through the AV manager.
     */
    public class MediaTask extends LPSDKTaskQueue.TaskItem {
        private Disposable disposable;

        @Override
        protected void run() {
            // Builds the AV manager on first use; the join gets the same 10 s limit.
            disposable = getAVManager().joinRoom()
                    .timeout(ROOM_SERVER_TIMEOUT_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(result -> finish(null), e -> finish(toError(e)));
        }

        @Override
        protected void cancel() {
            LPRxUtils.dispose(disposable);
        }
    }

    // ---- listeners ----

    public void setLaunchListener(LPLaunchListener launchListener) {
        this.launchListener = launchListener;
    }

    public void onLaunchError(LPError error) {
        // Launch callbacks are dropped while no launch listener is set, as after onDestroy.
        if (launchListener != null) {
            launchListener.onLaunchError(error);
        }
    }

    public void onLaunchSteps(int step, int totalStep) {
        if (launchListener != null) {
            launchListener.onLaunchSteps(step, totalStep);
        }
    }

    public void onLaunchSuccess(LiveRoom liveRoom) {
        if (launchListener != null) {
            launchListener.onLaunchSuccess(liveRoom);
        }
    }

    public void setErrorListener(OnLiveRoomListener errorListener) {
        this.errorListener = errorListener;
    }

    public OnLiveRoomListener getRoomErrorListener() {
        return errorListener;
    }

    public void setRoomStatusListener(LPRoomStatusListener roomStatusListener) {
        this.roomStatusListener = roomStatusListener;
    }


    public void updateDebugLog(String log) {
        // Adds one line per call; the log only grows.
        debugLog.append(log).append('\n');
    }

    public PublishSubject<Integer> getReLoginPublishSubject() {
        return reLoginPublishSubject;
    }

    // ---- entering data ----

    @Override
    public Context getContext() {
        return context;
    }

    public LPHubbleManager getHubbleManager() {
        return hubbleManager;
    }

    public void setRoomInfo(LPRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    @Override
    public LPRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public void setCurrentUser(LPUserModel user, String replaceUserRole) {
        this.currentUser = user;
        this.replaceUserRole = replaceUserRole;
    }

    @Override
    public LPUserModel getCurrentUser() {
        return currentUser;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTeacherUser(LPUserModel teacherUser) {
        this.teacherUser = teacherUser;
    }

    /**
     * The teacher online in the room, else the room's teacher from the config.
     */
    public LPUserModel getTeacherUser() {
        // An online teacher is preferred; the config's teacher is used when the online-user view
        // model does not exist yet or finds no teacher.
        LPUserModel online = onlineUserVM == null ? null : (LPUserModel) onlineUserVM.getUserByType(LPConstants.LPUserType.Teacher);
        return online != null ? online : teacherUser;
    }

    public IUserModel getPresenterUser() {
        IUserModel presenter = speakQueueVM == null ? null : speakQueueVM.getPresenterUser();
        // Falls back to the teacher when there is no speak-queue view model or it has no
        // presenter.
        return presenter != null ? presenter : getTeacherUser();
    }

    public int getGroupId() {
        return currentUser.groupId;
    }

    public boolean isTeacher() {
        return currentUser.type == LPConstants.LPUserType.Teacher;
    }

    @Override
    public boolean isTeacherOrAssistant() {
        return currentUser.type == LPConstants.LPUserType.Teacher || currentUser.type == LPConstants.LPUserType.Assistant;
    }

    public boolean isGroupTeacherOrAssistant() {
        // A teacher or assistant with a group id of 0 or below gives false.
        return isTeacherOrAssistant() && currentUser.groupId > 0;
    }

    @Override
    public LPEnterRoomNative getEnterRoomConfig() {
        return enterRoomConfig;
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        // Returns null before a config is loaded, while the getters below that read
        // enterRoomConfig throw at that point.
        return enterRoomConfig == null ? null : enterRoomConfig.partnerConfig;
    }

    public LPFeatureConfig getFeatureConfig() {
        return enterRoomConfig.featureConfig;
    }

    @Override
    public LPLoginModel getMasterInfo() {
        return enterRoomConfig.masterInfo;
    }

    @Override
    public String getRoomToken() {
        return enterRoomConfig.token;
    }

    public String getPartnerId() {
        return enterRoomConfig.partnerId;
    }

    public LPResRoomLoginModel getRoomLoginModel() {
        return roomLoginModel;
    }

    public List<String> getBackupPicHosts() {
        return enterRoomConfig.picHost.backup;
    }

    public String getDefaultPicHost() {
        return enterRoomConfig.picHost.defaultHost;
    }

    public LPAwardConfig[] getAwardConfigs() {
        return enterRoomConfig.awardConfigs;
    }

    public List<LPExpressionModel> getExpressions() {
        return enterRoomConfig.expressions;
    }

    public boolean isParentRoom() {
        // Reads roomInfo, which setRoomInfo sets and each LoadConfigTask replaces.
        return roomInfo.isParentRoom;
    }

    public LPConstants.TemplateType getTemplateType() {
        return roomInfo.webTemplate;
    }

    public String[] getAuditionEndInfo() {
        return enterRoomConfig.auditionEndInfo;
    }

    public boolean isAudition() {
        return enterRoomConfig.isAudition;
    }

    public boolean isGenerateCourseReport() {
        return roomInfo.isGenerateCourseReport;
    }

    public boolean isMockLive() {
        return roomInfo.isMockLive;
    }

    public boolean isPushLive() {
        return roomInfo.isPushLive;
    }

    // ---- servers and view models ----

    @Override
    public LPWSServer getRoomServer() {
        return roomServer;
    }

    public LPWSServer getRoomRequest() {
        // The same object that getRoomServer returns.
        return roomServer;
    }

    @Override
    public LPWebServer getWebServer() {
        return webServer;
    }

    @Override
    public LPGlobalViewModel getGlobalVM() {
        // Created on the first call and reused until destroyViewModels nulls it.
        if (globalVM == null) {
            globalVM = new LPGlobalViewModel(this);
        }
        return globalVM;
    }

    @Override
    public LPOnlineUserViewModel getOnlineUserVM() {
        if (onlineUserVM == null) {
            onlineUserVM = new LPOnlineUserViewModel(this);
        }
        return onlineUserVM;
    }

    public LPDocListViewModel getDocListVM() {
        if (docListVM == null) {
            docListVM = new LPDocListViewModel(this);
        }
        return docListVM;
    }

    public SpeakQueueVM getSpeakQueueVM() {
        if (speakQueueVM == null) {
            speakQueueVM = new LPSpeakQueueViewModel(this);
        }
        return speakQueueVM;
    }

    public LPMediaViewModel getMediaVM() {
        // destroyViewModels does not null this one, so the instance lasts past onDestroy.
        if (mediaVM == null) {
            mediaVM = new LPMediaViewModel(this);
        }
        return mediaVM;
    }

    @Override
    public LPAVManager getAVManager() {
        // Kept past onDestroy, which only makes it leave the room.
        if (avManager == null) {
            avManager = new LPAVManager(this);
        }
        return avManager;
    }
}
