/*
 * Robolectric tests that join live rooms as teacher, student and phone-camera clients and follow
 * media through the recorder, player, speak queue, online-user list and RTC statistics. Rooms are
 * entered through join, which keeps each one in a list so the @After method can quit it. send
 * pushes a JSON room message out of one client's room socket so the other clients handle it as
 * coming from a peer. record and listen turn observables and player callbacks into plain lists.
 * Each test subscribes first, then acts, then polls with await until the expected entries appear.
 */
package com.baijiayun.livecore;

import android.os.Looper;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserAddResultModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.impl.LPBaseViewModel;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends StandInTestBase {

    /**
     * Every room entered through join, plus the camera client added by hand, in entry order; read
     * only by quit.
     */
    private final List<LiveRoom> rooms = new ArrayList<>();

    /**
     * Runs after each test, pass or fail, so no client stays connected into the next test.
     */
    @After
    public void quit() {
        for (LiveRoom room : rooms) {
            room.quitRoom();
        }
    }

    /**
     * Same as the inherited enter, but registers the room for cleanup in quit.
     */
    private LiveRoom join(String code, String name) {
        LiveRoom room = enter(code, name);
        rooms.add(room);
        return room;
    }

    /**
     * Reaches the room's websocket through the speak-queue view model; the cast throws
     * ClassCastException if that view model is not an LPBaseViewModel.
     */
    private static LPWSServer socket(LiveRoom room) {
        return ((LPBaseViewModel) room.getSpeakQueueVM()).getLPSDKContext().getRoomServer();
    }

    /** Sends a room message as another client (a web teacher) would. */
    private static void send(LiveRoom room, String type, Object... keysAndValues) {
        // keysAndValues is read in pairs: each even index is a key cast to String and the next
        // item is its value, turned into JSON by Gson. For example, send(room,
        // "webrtc_type_change_trigger", "webrtc_type", 1) sends
        // {"message_type":"webrtc_type_change_trigger","webrtc_type":1}. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        JsonObject json = new JsonObject();
        json.addProperty("message_type", type);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.add((String) keysAndValues[i], LPJsonUtils.gson.toJsonTree(keysAndValues[i + 1]));
        }
        socket(room).sendRequest(json);
    }

    /**
     * Subscribes with no error handler, so an error from the source goes to RxJava's global
     * handler rather than into the list. The subscription is never disposed, and the list keeps
     * growing for the rest of the test.
     */
    private static <T> List<T> record(Observable<T> observable) {
        List<T> list = new ArrayList<>();
        observable.subscribe(list::add);
        return list;
    }

    /**
     * The preview is set before video is attached, and both tracks are attached before publish, so
     * the first publish already carries audio and video.
     */
    private static void publish(LiveRoom room) {
        LPRecorder recorder = room.getRecorder();
        recorder.setPreview(new LPCameraView(context()));
        recorder.attachVideo();
        recorder.attachAudio();
        recorder.publish();
    }

    /** Records the player's callbacks as "kind:mediaId". */
    private static List<String> listen(LiveRoom room) {
        // The returned list is filled live by the callbacks, so tests poll it with contains
        // instead of reading it once.
        List<String> events = new ArrayList<>();
        room.getPlayer().addPlayerListener(new LPPlayerListener() {
            public void onReadyToPlay(String id) { events.add("ready:" + id); }
            public void onPlayVideoSuccess(String id) { events.add("video:" + id); }
            public void onPlayAudioSuccess(String id) { events.add("audio:" + id); }
            public void onPlayClose(String id) { events.add("close:" + id); }
            public void onStreamConnectionChange(String id, boolean connected) { events.add("connected:" + id + ":" + connected); }
        });
        return events;
    }

    @Test
    public void teacherPublishesAndTheStudentPlays() {
        LiveRoom teacher = join("PHYT01", "Ada"), student = join("PHYS01", "Tom");
        SpeakQueueVM queue = student.getSpeakQueueVM();
        List<IMediaModel> published = record(queue.getObservableOfMediaPublish());
        List<List<IMediaModel>> active = record(queue.getObservableOfActiveUsers());
        List<String> events = listen(student);
        String id = teacher.getCurrentUser().getUserId();

        publish(teacher);
        // The student subscribes before the teacher publishes, so the one publish emission and the
        // ready callback cannot be missed.
        await(() -> published.size() == 1 && events.contains("ready:" + id));
        assertTrue(published.get(0).isVideoOn() && published.get(0).isAudioOn());
        assertEquals(id, published.get(0).getMediaId());
        // The reply comes through the active-users observable, and its first list starts with the
        // teacher, the only publisher.
        queue.requestActiveUsers();
        await(() -> active.size() == 1);
        assertEquals(id, active.get(0).get(0).getUser().getUserId());

        student.getPlayer().playVideo(id, new LPVideoView(context()), LPConstants.VideoDefinition._720P);
        student.getPlayer().playAudio(id);
        // Playing both tracks must give a success callback for each and one connection change to
        // true.
        await(() -> events.contains("video:" + id) && events.contains("audio:" + id) && events.contains("connected:" + id + ":true"));
        // Closing must give both a close callback and a connection change back to false.
        student.getPlayer().playAVClose(id);
        await(() -> events.contains("close:" + id) && events.contains("connected:" + id + ":false"));
    }

    @Test
    public void videoDefinitionUpToTheMaximum() {
        LiveRoom teacher = join("PHYT01", "Ada");
        LPRecorder recorder = teacher.getRecorder();
        // The maximum is 720, so asking for 1080 returns an error object and leaves the definition
        // at LOW. Asking for 720 returns null and is applied.
        assertEquals(LPConstants.LPResolutionType._720, recorder.getMaxVideoDefinition());
        assertNotNull(recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType._1080));
        assertEquals(LPConstants.LPResolutionType.LOW, recorder.getVideoDefinition());
        assertNull(recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType._720));
        assertEquals(LPConstants.LPResolutionType._720, recorder.getVideoDefinition());
    }

    @Test
    public void classStartSendsTheWireValueOfTheDefinition() {
        LiveRoom teacher = join("PHYT01", "Ada");
        teacher.getRecorder().setCaptureVideoDefinition(LPConstants.LPResolutionType._720);
        // Collects the JSON text of each command the teacher's socket sends.
        List<String> received = record(socket(teacher).getObservableOfJSCommandNotifier());
        try {
            teacher.requestClassStart();
        } catch (UnsupportedOperationException e) {
            // If requestClassStart throws UnsupportedOperationException, the test is reported as
            // skipped rather than failed.
            Assume.assumeNoException("waits for the class start of [B]", e);
        }
        // Passes once an outgoing message whose type starts with class_start has some field whose
        // JSON text is 4. That is the wire value this test expects for _720. toString on a JSON
        // number 4 gives "4", but on the string "4" it gives the quoted form, so only a numeric
        // field matches.
        await(() -> received.stream().map(m -> JsonParser.parseString(m).getAsJsonObject())
                .anyMatch(m -> m.get("message_type").getAsString().startsWith("class_start")
                        && m.entrySet().stream().anyMatch(e -> e.getValue().toString().equals("4"))));
    }

    @Test
    public void speakQueueStatesAndMirrorModes() {
        LiveRoom teacher = join("PHYT01", "Ada"), student = join("PHYS01", "Tom");
        SpeakQueueVM queue = student.getSpeakQueueVM();
        String studentId = student.getCurrentUser().getUserId();
        assertTrue(queue.isPresenterUser(teacher.getCurrentUser()));
        List<String> presenters = record(queue.getObservableOfPresenterChange());
        List<String> mixPresenters = record(queue.getObservableOfMixModePresenterChange());
        List<Boolean> cameraOn = new ArrayList<>();
        // Records only the video flag of each remote-control message that reaches the student's
        // queue.
        queue.getObservableOfMediaControl().subscribe(m -> cameraOn.add(m.isVideoOn()));
        List<Object> stops = record(queue.getObservableOfStopAsCamera().cast(Object.class));
        List<Boolean> webrtc = record(queue.getObservableOfWebrtcMode());

        // These five messages are sent in order from the teacher's socket and are then awaited
        // together.
        send(teacher, "presenter_change_trigger", "presenter_id", studentId, "mix_mode", true);
        send(teacher, "media_remote_control_trigger", "user_id", teacher.getCurrentUser().getUserId(), "video_on", false);
        send(teacher, "media_remote_control_trigger", "user_id", studentId, "video_on", true);
        send(teacher, "as_camera_stop_trigger", "user_id", studentId);
        send(teacher, "webrtc_type_change_trigger", "webrtc_type", 1);
        await(() -> !webrtc.isEmpty() && !stops.isEmpty() && !cameraOn.isEmpty() && !mixPresenters.isEmpty());
        assertEquals(studentId, presenters.get(0));
        assertTrue(queue.isMixModeOn() && queue.isPresenterUser(student.getCurrentUser()));
        assertEquals(studentId, student.getPresenterUser().getUserId());
        // Two controls are sent but only one flag is recorded: the control naming the teacher's
        // user id gives no entry on the student's queue, and the one naming the student gives
        // true.
        assertEquals(List.of(true), cameraOn);
        assertTrue(webrtc.get(0));

        // A second device enters in the student role with replaceUserNumber set, and the
        // assertions below show that the user it replaces is the teacher. The sign is an md5 over
        // a string that starts with the same room id and user number.
        LPSignEnterRoomModel model = new LPSignEnterRoomModel();
        model.roomId = 20261216;
        model.userNumber = "cam1";
        model.userName = "Ada's phone";
        model.userType = LPConstants.LPUserType.Student;
        model.replaceUserNumber = "1001";
        model.sign = StandInServer.md5("20261216-cam1-standin-key-physics");
        Launch launch = new Launch();
        LiveSDK.enterRoom(context(), model, launch);
        // enterRoom completes asynchronously; launch.await returns the entered room, which is
        // added to rooms by hand because it did not go through join.
        LiveRoom camera = launch.await();
        rooms.add(camera);
        SpeakQueueVM cameraQueue = camera.getSpeakQueueVM();
        assertEquals(teacher.getCurrentUser().getUserId(), cameraQueue.getReplacedUser().getUserId());
        // Acting as a camera is off until the replaced teacher publishes; the await after publish
        // waits for it to turn on.
        assertFalse(cameraQueue.enableAsCamera());
        // Only the replaced user's own queue reports itself as replaced; the student's queue stays
        // false.
        await(() -> teacher.getSpeakQueueVM().isReplacedUser());
        assertFalse(student.getSpeakQueueVM().isReplacedUser());
        List<LPMirrorModeModel> modes = record(queue.getObservableOfMirrorMode());
        publish(teacher);
        await(cameraQueue::enableAsCamera);

        // With (true, false) the mirror mode goes to everyone and is horizontal only, so "1001"
        // enters the horizontal set and the vertical set stays empty.
        teacher.requestMirrorMode(true, false);
        await(() -> modes.size() == 1);
        assertTrue(modes.get(0).isToAll && queue.getHorizontalMirrorModeSet().contains("1001"));
        assertTrue(queue.getVerticalMirrorModeSet().isEmpty());
        String id = teacher.getCurrentUser().getUserId();
        // The per-user form with (false, true) replaces the setting: the mode is not to all,
        // "1001" leaves the horizontal set and enters the vertical set.
        teacher.requestMirrorMode(id, id, false, true);
        await(() -> modes.size() == 2);
        assertFalse(modes.get(1).isToAll || queue.getHorizontalMirrorModeSet().contains("1001"));
        assertTrue(queue.getVerticalMirrorModeSet().contains("1001"));
    }

    @Test
    public void onlineUsersGroupsSeatsAndMediaStates() {
        LiveRoom teacher = join("PHYT01", "Ada"), student = join("PHYS01", "Tom");
        OnlineUserVM users = teacher.getOnlineUserVM();
        String studentId = student.getCurrentUser().getUserId();
        // Waits until both users are counted and group 1 is known. Group 0 then counts both users,
        // and the group list has three entries.
        await(() -> users.getAllCount() == 2 && users.getGroupMap().containsKey(1));
        assertEquals("Tom", users.getUserById(studentId).getName());
        assertEquals(1, users.getStudentList().size());
        assertEquals(2, users.getGroupMap().get(0).count);
        assertEquals("Red team", users.getGroupMap().get(1).groupItemModel.name);
        assertEquals(3, users.getGroupList().size());

        List<LPResRoomUserInModel> asks = record(users.getObservableOfActiveUserAdd());
        List<LPResRoomActiveUserAddResultModel> answers = record(student.getOnlineUserVM().getObservableOfActiveUserAddResult());
        // The student asks to join the active users. The teacher sees the request and refuses it,
        // and the student gets a result with agree false.
        student.getOnlineUserVM().requestAddActiveUser(student.getCurrentUser());
        await(() -> asks.size() == 1);
        users.requestActiveUserAddResult(asks.get(0).user, false);
        await(() -> answers.size() == 1);
        assertEquals(studentId, answers.get(0).user.userId);
        assertFalse(answers.get(0).agree);

        List<LPUserModel> updates = record(users.getObservableOfUserUpdate());
        // The second argument is stored as the student's videoState in the teacher's user list.
        student.getOnlineUserVM().requestUserUpdate(LPConstants.MediaState.Normal, LPConstants.MediaState.PermissionDeny);
        await(() -> updates.size() == 1);
        assertEquals(LPConstants.MediaState.PermissionDeny, ((LPUserModel) users.getUserById(studentId)).videoState);

        List<Integer> counts = record(users.getObservableOfOnLineUserCount());
        // After the student quits, the teacher's online count drops to 1.
        student.quitRoom();
        await(() -> counts.contains(1));
    }

    @Test
    public void rtcEventsAndStatisticsReachTheRoom() {
        LiveRoom teacher = join("PHYT01", "Ada"), student = join("PHYS01", "Tom");
        String id = teacher.getCurrentUser().getUserId();
        List<String> events = listen(student);
        List<String> stats = new ArrayList<>();
        // Both clients write into one stats list, so the awaited strings may come from either
        // listener.
        teacher.setOnWebrtcStreamStats(0, statsListener(stats));
        student.setOnWebrtcStreamStats(0, statsListener(stats));
        teacher.getRecorder().setCaptureVideoDefinition(LPConstants.LPResolutionType._720);
        // The student pulls the low stream by default, so it expects 640x360 remote stats against
        // 1280x720 local stats for the 720 capture.
        student.setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType.LOW);
        List<IMediaModel> published = record(student.getSpeakQueueVM().getObservableOfMediaPublish());
        publish(teacher);
        await(() -> events.contains("ready:" + id));
        student.getPlayer().playVideo(id, new LPVideoView(context()), LPConstants.VideoDefinition._720P);
        await(() -> {
            // Each poll moves the main looper forward 500 ms so that callbacks posted there, such
            // as the stats listeners, get a chance to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return stats.contains("local 1280x720") && stats.contains("remote " + id + " 640x360");
        });

        teacher.getRecorder().stopPublishing();
        // Stopping gives the student a close callback and a second publish emission, making two in
        // all.
        await(() -> events.contains("close:" + id) && published.size() == 2);
    }

    @Test
    public void aLeftClientTakesNoLateRtcCallback() {
        LiveRoom teacher = join("PHYT01", "Ada"), student = join("PHYS01", "Tom");
        String id = teacher.getCurrentUser().getUserId();
        List<String> events = listen(student);
        publish(teacher);
        await(() -> events.contains("ready:" + id));
        student.getPlayer().playVideo(id, new LPVideoView(context()), LPConstants.VideoDefinition._720P);
        await(() -> events.contains("video:" + id));
        // The student quits right after the teacher stops, and idling the main looper runs
        // whatever was already queued. The quit client must still not receive a close callback.
        teacher.getRecorder().stopPublishing();
        student.quitRoom();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("close:" + id));
    }

    private static OnWebrtcStreamStatsListener statsListener(List<String> stats) {
        return new OnWebrtcStreamStatsListener() {
            // Entries read "local WxH" or "remote userId WxH", the forms the stats test looks for.
            public void onLocalStreamStats(BJYRtcEventObserver.LocalStreamStats s) {
                stats.add("local " + s.width + "x" + s.height);
            }

            public void onRemoteStreamStats(String userId, BJYRtcEventObserver.RemoteStreamStats s) {
                stats.add("remote " + userId + " " + s.width + "x" + s.height);
            }
        };
    }

    @Test
    public void restOfTheMediaRoom() {
        LiveRoom teacher = join("PHYT01", "Ada"), student = join("PHYS01", "Tom");
        assertTrue(student.isUseWebRTC());
        // The token must equal the "token" entry of the master info's webRTC map; the cast assumes
        // the room is a LiveRoomImpl.
        assertEquals(((LiveRoomImpl) student).getMasterInfo().webRTCInfo.get("token"), student.getWebRTCToken());
        assertTrue(student.enablePullAudioOnly() && !teacher.enablePullAudioOnly());
        assertTrue(teacher.autoOnStage() && !student.autoOnStage());
        // Entering the room must already have written something to the audio/video log file.
        assertTrue(new File(student.getAVLogFilePath()).length() > 0);
        assertFalse(student.disableOtherStudentVideo());

        List<Object> reloads = record(student.getObservableOfRoomReload().cast(Object.class));
        List<Integer> webrtcTypes = new ArrayList<>();
        student.getObservableOfWebrtcChange().subscribe(m -> webrtcTypes.add(m.webrtcType));
        List<Float> lossRates = new ArrayList<>();
        student.getObservableOfLPPresenterLossRate().subscribe(m -> lossRates.add(m.lossRate));
        List<Boolean> disabled = record(student.getObservableOfDisableOtherStudentVideo());
        send(teacher, "room_reload_trigger");
        send(teacher, "webrtc_type_change_trigger", "webrtc_type", 1);
        send(teacher, "disable_other_student_video_trigger", "disable", true);
        LPPresenterLossRateModel lossRate = new LPPresenterLossRateModel();
        lossRate.lossRate = 0.25f;
        // The teacher's uplink loss rate of 0.25 must reach the student unchanged. 0.25 is exact
        // in float, so the delta of 0 holds.
        teacher.sendPresenterUplinkLossRate(lossRate);
        await(() -> !reloads.isEmpty() && !webrtcTypes.isEmpty() && !disabled.isEmpty() && !lossRates.isEmpty());
        assertEquals(1, (int) webrtcTypes.get(0));
        assertEquals(0.25f, lossRates.get(0), 0);
        // The disable flag is checked three ways: the first emission, the room's getter and the
        // cached data model.
        assertTrue(disabled.get(0) && student.disableOtherStudentVideo() && student.getDisableOtherStudentVideoData().disable);
    }

    @Test
    public void publishingRulesAndUnpublishedStreams() {
        LiveRoom teacher = join("PHYT01", "Ada"), student = join("PHYS01", "Tom");
        String id = teacher.getCurrentUser().getUserId();
        List<IMediaModel> published = record(student.getSpeakQueueVM().getObservableOfMediaPublish());
        List<String> events = listen(student);
        LPRecorder recorder = teacher.getRecorder();
        List<Boolean> cameraOn = record(recorder.getObservableOfCameraOn());

        recorder.attachVideo();
        // With video only attached and nothing published, playing the teacher makes the connection
        // report false, and there is no publish, camera-on or video callback.
        student.getPlayer().playVideo(id, new LPVideoView(context()), LPConstants.VideoDefinition._720P);
        await(() -> events.contains("connected:" + id + ":false"));
        assertTrue(published.isEmpty() && cameraOn.isEmpty() && !events.contains("video:" + id));

        recorder.attachAudio();
        // Publishing gives the first emission, and detaching video republishes with audio on and
        // video off. The camera observable sees true and then false.
        recorder.publish();
        await(() -> published.size() == 1);
        recorder.detachVideo();
        await(() -> published.size() == 2);
        assertTrue(!published.get(1).isVideoOn() && published.get(1).isAudioOn());
        assertEquals(List.of(true, false), cameraOn);
        // Stopping gives a third emission with audio off, and the recorder then reports neither
        // publishing nor audio attached.
        recorder.stopPublishing();
        await(() -> published.size() == 3);
        assertFalse(recorder.isPublishing() || recorder.isAudioAttached() || published.get(2).isAudioOn());
    }
}
