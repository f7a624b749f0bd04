/*
 * Tracks the room's online users and group sizes from room server messages. start runs from the
 * constructor and subscribes to the full user list, single joins, leaves, updates and the group
 * list, then requests the group list. Each change to users or groupInfo runs onUsersChange, which
 * rebuilds groupMap from both and publishes the new count and a copy of the list. The class also
 * sends seat requests and their answers. It sends the current user's audio and video states, which
 * it keeps, to the server.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserAddResultModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserUpdateModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The users in the room: the list the room server gives on entering, kept up to date by its
 * user in, out and update messages; their groups; seat requests; the user's media states.
 */
public class LPOnlineUserViewModel extends LPBaseViewModel implements OnlineUserVM {

    /**
     * Ordered as received: the full list's order, with joins appended at the end; updates keep a
     * user's place.
     */
    private final List<LPUserModel> users = new ArrayList<>();
    private final PublishSubject<IUserModel> publishSubjectUserOut = PublishSubject.create();
    private final PublishSubject<LPUserModel> publishSubjectUserUpdate = PublishSubject.create();
    private final PublishSubject<Integer> publishSubjectUserCount = PublishSubject.create();
    private final PublishSubject<List<IUserModel>> publishSubjectOnlineUser = PublishSubject.create();
    private final Map<Integer, LPGroupItem> groupMap = new LinkedHashMap<>();
    /**
     * Empty rather than null, so onUsersChange can run before the group list arrives.
     */
    private List<LPResRoomGroupInfoModel.GroupItem> groupInfo = Collections.emptyList();
    /**
     * Both states start as Normal and are always resent as a pair by updateMediaState.
     */
    private LPConstants.MediaState audioState = LPConstants.MediaState.Normal;
    private LPConstants.MediaState videoState = LPConstants.MediaState.Normal;

    public LPOnlineUserViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        start();
    }

    @Override
    public void start() {
        LPWSServer roomServer = getLPSDKContext().getRoomServer();
        compositeDisposable.add(roomServer.getObservable("user_more_res", LPResRoomUserMoreModel.class)
                .subscribe(this::onUserList));
        compositeDisposable.add(roomServer.getObservable("user_in", LPResRoomUserInModel.class)
                .subscribe(model -> {
                    // Appended after the users already known, then the groups are recounted.
                    users.add(model.user);
                    onUsersChange();
                }));
        compositeDisposable.add(roomServer.getObservable("user_out", LPResRoomUserOutModel.class)
                .subscribe(this::onUserOut));
        compositeDisposable.add(roomServer.getObservable("user_update", LPResRoomUserUpdateModel.class)
                .subscribe(this::onUserUpdate));
        compositeDisposable.add(roomServer.getObservable("group_info_res", LPResRoomGroupInfoModel.class)
                .subscribe(model -> {
                    // Replaces the group list and recounts users against it.
                    groupInfo = model.groupList;
                    onUsersChange();
                }));
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "group_info_req");
        // Sent only after the group-list subscription is in place, so the reply has a handler.
        roomServer.sendRequest(json);
    }

    private void onUserList(LPResRoomUserMoreModel model) {
        // The full list replaces every known user rather than merging with them.
        users.clear();
        users.addAll(model.userList);
        onUsersChange();
    }

    private void onUsersChange() {
        // Rebuilt from scratch on each change: first one item per server group, then each user
        // counted into its group. Example: groups 1 and 2 from the server and users in groups 1, 1
        // and 3 give items 1, 2, 3 in that order. Group 1's count is raised twice, group 3's once
        // and group 2's not at all. Item 3 has no groupItemModel, since the server did not list
        // it.
        groupMap.clear();
        for (LPResRoomGroupInfoModel.GroupItem info : groupInfo) {
            groupMap.put(info.id, new LPGroupItem(info.id));
            groupMap.get(info.id).groupItemModel = info;
        }
        for (LPUserModel user : users) {
            if (!groupMap.containsKey(user.groupId)) {
                groupMap.put(user.groupId, new LPGroupItem(user.groupId));
            }
            groupMap.get(user.groupId).count++;
        }
        publishSubjectUserCount.onNext(users.size());
        // Subscribers get a copy, so later changes to users don't reach a list they hold.
        publishSubjectOnlineUser.onNext(new ArrayList<>(users));
    }

    private void onUserOut(LPResRoomUserOutModel model) {
        // A leave for an id not in the list changes nothing and publishes nothing.
        LPUserModel user = (LPUserModel) getUserById(model.userId);
        if (user != null) {
            users.remove(user);
            onUsersChange();
            // Published after the recount, so a subscriber reading the count or group map sees the
            // user already gone.
            publishSubjectUserOut.onNext(user);
        }
    }

    private void onUserUpdate(LPResRoomUserUpdateModel model) {
        LPUserModel user = (LPUserModel) getUserById(model.user.userId);
        if (user != null) {
            // Replaced at the same index so the list order stays put; the old object is dropped,
            // not updated in place.
            users.set(users.indexOf(user), model.user);
            onUsersChange();
        }
        // Published even when the user was not in the list, in which case the list is left as it
        // was.
        publishSubjectUserUpdate.onNext(model.user);
    }

    @Override
    public IUserModel getUserById(String userId) {
        // Linear scan that returns the first user with that id, or null when none matches.
        for (LPUserModel user : users) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Returns the first user of the given type in list order, or null; isPresenterUser uses it to
     * find the teacher.
     */
    public IUserModel getUserByType(LPConstants.LPUserType type) {
        for (LPUserModel user : users) {
            if (user.type == type) {
                return user;
            }
        }
        return null;
    }

    @Override
    public Observable<IUserModel> getObservableOfUserOut() {
        return publishSubjectUserOut;
    }

    @Override
    public Observable<LPUserModel> getObservableOfUserUpdate() {
        return publishSubjectUserUpdate;
    }

    /** The users in the room, the current user included. */
    public List<LPUserModel> getUserList() {
        // A read-only view, not a copy, so it reflects later joins, leaves and updates.
        return Collections.unmodifiableList(users);
    }

    @Override
    public int getAllCount() {
        return users.size();
    }

    @Override
    public Observable<Integer> getObservableOfOnLineUserCount() {
        return publishSubjectUserCount;
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfOnlineUser() {
        return publishSubjectOnlineUser;
    }

    @Override
    public List<IUserModel> getStudentList() {
        // Built fresh on each call from users of type Student only, in list order.
        List<IUserModel> students = new ArrayList<>();
        for (LPUserModel user : users) {
            if (user.type == LPConstants.LPUserType.Student) {
                students.add(user);
            }
        }
        return students;
    }

    @Override
    public Map<Integer, LPGroupItem> getGroupMap() {
        // Returns the live map, which every onUsersChange clears and rebuilds in place.
        return groupMap;
    }

    @Override
    public List<LPGroupItem> getGroupList() {
        // A snapshot copy in insertion order: server groups first, then groups known only from
        // users.
        return new ArrayList<>(groupMap.values());
    }

    @Override
    public void requestAddActiveUser(IUserModel user) {
        getLPSDKContext().getRoomServer().sendRequest(userMessage("user_active_add_trigger", user));
    }

    @Override
    public Observable<LPResRoomUserInModel> getObservableOfActiveUserAdd() {
        // Each call returns a new observable from the room server rather than a stored subject.
        return getLPSDKContext().getRoomServer().getObservable("user_active_add", LPResRoomUserInModel.class);
    }

    @Override
    public void requestActiveUserAddResult(IUserModel user, boolean agree) {
        JsonObject json = userMessage("user_active_add_result_trigger", user);
        // agree is sent alongside the same user payload as the seat request.
        json.addProperty("agree", agree);
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    @Override
    public Observable<LPResRoomActiveUserAddResultModel> getObservableOfActiveUserAddResult() {
        return getLPSDKContext().getRoomServer().getObservable("user_active_add_result", LPResRoomActiveUserAddResultModel.class);
    }

    /**
     * Serializes user with the shared Gson, so it takes both IUserModel objects and the JsonObject
     * built by updateMediaState.
     */
    private static JsonObject userMessage(String messageType, Object user) {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, messageType);
        json.add("user", LPJsonUtils.gson.toJsonTree(user));
        return json;
    }

    @Override
    public void requestUserUpdate(LPConstants.MediaState audioState, LPConstants.MediaState videoState) {
        // Stored before sending so a later updateMediaState call resends the same pair.
        this.audioState = audioState;
        this.videoState = videoState;
        updateMediaState();
    }

    @Override
    public void updateMediaState() {
        JsonObject user = new JsonObject();
        // Only the current user's id and the two states are sent, under the user key.
        user.addProperty("id", getLPSDKContext().getCurrentUser().userId);
        user.add("audio_state", LPJsonUtils.gson.toJsonTree(audioState));
        user.add("video_state", LPJsonUtils.gson.toJsonTree(videoState));
        getLPSDKContext().getRoomServer().sendRequest(userMessage("user_update_trigger", user));
    }
}
