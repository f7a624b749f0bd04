/*
 * Robolectric tests of the room-level requests: class start and end, announcements, chat, audio
 * and raise-hand forbids, kicks, assistant permissions, cloud recording, broadcasts, and layout
 * and view syncing. Each test enters its own clients, subscribes with record, sends requests from
 * one client and awaits the result on another. Each test quits its rooms itself through quit at
 * its end. trigger sends a raw JSON message out of one room's socket, read by reflection, so the
 * others receive it as a peer message. Requests refused by role or state are checked through
 * returned LPError codes or the error listener.
 */
package com.baijiayun.livecore;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.google.gson.JsonObject;

import org.junit.Test;

import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RoomRequestsTest extends StandInTestBase {

    @Test
    public void classStartsAndEnds() throws Exception {
        LiveRoom teacher = enter("PHYT01", "Ada");
        LiveRoom student = enter("PHYS01", "Tom");
        List<Integer> starts = record(student.getObservableOfClassStart()), ends = record(student.getObservableOfClassEnd());
        List<Integer> switches = record(student.getObservableOfClassSwitch());
        List<Long> startTimes = record(student.getObservableOfRealStartTime());

        // Taken before the start request, so the reported real start time must not be earlier than
        // it.
        long before = System.currentTimeMillis();
        teacher.requestClassStart();
        await(() -> teacher.isClassStarted() && starts.size() == 1 && !startTimes.isEmpty());
        assertTrue(student.isClassStarted());
        long ts = startTimes.get(0);
        assertTrue(ts >= before);

        // A client entering after the start sees the class as started and gets the same start time
        // as the student, not its own entry time.
        LiveRoom late = enter("PHYS01", "Sue");
        assertTrue(late.isClassStarted());
        List<Long> lateTimes = record(late.getObservableOfRealStartTime());
        await(() -> !lateTimes.isEmpty());
        assertEquals(ts, (long) lateTimes.get(0));

        List<LPError> errors = new ArrayList<>();
        teacher.setOnLiveRoomListener(errors::add);
        // Asking again once started reports -15 to the listener before the call returns; no await
        // is needed before reading errors.
        teacher.requestClassStart();
        assertEquals(-15, errors.get(0).getCode());
        assertEquals("上课已经开始，无法上课", errors.get(0).getMessage());

        // A class_switch message of type 3 reaches the student's class-switch observable as 3.
        trigger(teacher, "class_switch", "\"type\":3");
        await(() -> switches.size() == 1);
        assertEquals(3, (int) switches.get(0));

        teacher.requestClassEnd();
        // Ending clears the started flag for both the teacher and the student.
        await(() -> ends.size() == 1 && !student.isClassStarted() && !teacher.isClassStarted());
        quit(teacher, student, late);
    }

    @Test
    public void announcementsAreChangedAndRequested() {
        LiveRoom teacher = enter("PHYT01", "Ada");
        LiveRoom student = enter("PHYS01", "Tom");
        LiveRoom assistant = enter("PHYA02", "Dee");
        List<IAnnouncementModel> seen = record(student.getObservableOfAnnouncementChange());

        // The link-and-content form returns null on success; the form with group id 1 returns
        // nothing. Each change gives the student one emission.
        assertNull(teacher.changeRoomAnnouncement("http://127.0.0.1/quiz", "Quiz on Friday"));
        teacher.changeRoomAnnouncement(1, "", "Group one meets at ten");
        await(() -> seen.size() == 2);
        assertEquals("http://127.0.0.1/quiz", seen.get(0).getLink());
        assertEquals("Group one meets at ten", seen.get(1).getContent());

        // This assistant lacks notice permission, so the link form returns -13. The count of 5
        // below shows its group-form call adds no emission.
        assertFalse(assistant.getAdminAuth().notice);
        assertEquals(-13, assistant.changeRoomAnnouncement("", "Nope").getCode());
        assistant.changeRoomAnnouncement(0, "", "Nope");
        // Each of the three requests gives one reply. The one for group 1 returns the group text,
        // and the last, passing true, returns the room-wide text.
        student.requestAnnouncement();
        student.requestAnnouncement(1);
        student.requestAnnouncement(true);
        await(() -> seen.size() == 5);
        assertEquals("Group one meets at ten", seen.get(3).getContent());
        assertEquals("Quiz on Friday", seen.get(4).getContent());
        quit(teacher, student, assistant);
    }

    @Test
    public void chatIsForbidden() {
        LiveRoom teacher = enter("PHYT01", "Ada");
        LiveRoom student = enter("PHYS01", "Tom");
        List<LPRoomForbidChatResult> all = record(student.getObservableOfForbidAllChatStatus());
        // Turning chat off for all and then on again gives two status emissions, true first, and
        // leaves the student's status false.
        teacher.requestForbidAllChat(true);
        await(student::getForbidAllChatStatus);
        teacher.requestForbidAllChat(false);
        await(() -> all.size() == 2 && !student.getForbidAllChatStatus());
        assertTrue(all.get(0).isForbid);

        List<Boolean> self = record(student.getObservableOfIsSelfChatForbid());
        List<IForbidChatModel> forbids = record(teacher.getObservableOfForbidChat());
        List<LPResRoomForbidListModel> lists = record(teacher.getObservableOfForbidList());
        // A 60-second forbid returns null, tells the student it is forbidden and shows in the
        // teacher's forbid list. The listed duration is the time left, so it lies in (0, 60].
        assertNull(teacher.forbidChat(student.getCurrentUser(), 60));
        teacher.requestForbidList();
        await(() -> self.size() == 1 && lists.size() == 1);
        assertTrue(self.get(0));
        assertEquals(student.getCurrentUser().getUserId(), ((LPRoomForbidChatModel) forbids.get(0)).to.userId);
        LPRoomForbidChatModel listed = lists.get(0).list.get(0);
        assertEquals(student.getCurrentUser().getNumber(), listed.to.number);
        assertTrue(listed.duration > 0 && listed.duration <= 60);

        // A duration of 0 lifts the forbid, and the student gets false.
        teacher.forbidChat(student.getCurrentUser(), 0);
        await(() -> self.size() == 2);
        assertFalse(self.get(1));
        quit(teacher, student);
    }

    @Test
    public void audioAndRaiseHandAreForbidden() throws Exception {
        LiveRoom teacher = enter("PHYT01", "Ada");
        LiveRoom student = enter("PHYS01", "Tom");
        List<Boolean> audio = record(student.getObservableOfForbidAllAudioStatus());
        List<Boolean> quickMute = record(student.getObservableOfQuickMuteAllStudentMic());
        List<String> muteAll = record(student.getObservableOfMuteAllMicInDualTeacher());

        teacher.requestForbidAllAudio(true);
        await(student::getForbidAllAudioStatus);
        teacher.requestForbidAllAudio(false);
        teacher.quickMuteAllStudentMic(true);
        // The user_id value is passed through as a string to the dual-teacher mute-all observable.
        trigger(teacher, "mute_all_mic", "\"user_id\":\"room-2\"");
        // All three observables are awaited together; the audio one must hold exactly true then
        // false.
        await(() -> audio.size() == 2 && !quickMute.isEmpty() && !muteAll.isEmpty());
        assertEquals(Arrays.asList(true, false), audio);
        assertFalse(student.getForbidAllAudioStatus());
        assertTrue(quickMute.get(0));
        assertEquals("room-2", muteAll.get(0));
        teacher.quickMuteAllStudentMic(false);

        List<Boolean> forbid = record(student.getObservableOfForbidRaiseHand());
        assertFalse(student.getForbidRaiseHandStatus());
        teacher.requestForbidRaiseHand(true);
        await(student::getForbidRaiseHandStatus);
        teacher.requestForbidRaiseHand(false);
        await(() -> forbid.size() == 2);
        assertFalse(student.getForbidRaiseHandStatus());
        quit(teacher, student);

        // Chemistry is not a new small-group room and its partner config disables speak requests.
        LiveRoom chemistryTeacher = enter("CHMT01", "Cy");
        LiveRoom chemistryStudent = enter("CHMS01", "Ann");
        // In this room the student starts with raise hand forbidden, but the teacher does not.
        assertTrue(chemistryStudent.getForbidRaiseHandStatus());
        assertFalse(chemistryTeacher.getForbidRaiseHandStatus());
        quit(chemistryTeacher, chemistryStudent);
    }

    @Test
    public void kickedUsersAreBlockedOnRequest() {
        LiveRoom teacher = enter("PHYT01", "Ada");
        LiveRoom kept = enter("PHYS01", "Tom");
        LiveRoom blocked = enter("PHYS01", "Sue");
        List<LPResRoomBlockedUserModel> blockedUsers = record(teacher.getObservableOfBlockedUser());

        // With false the user is only kicked and is not added to the blocked list. The
        // one-argument form below also blocks, and the teacher receives the blocked user's number.
        teacher.requestKickOutUser(kept.getCurrentUser().getUserId(), false);
        await(kept::isQuit);
        teacher.requestKickOutUser(blocked.getCurrentUser().getUserId());
        await(() -> blocked.isQuit() && !blockedUsers.isEmpty());
        assertEquals(blocked.getCurrentUser().getNumber(), blockedUsers.get(0).user.number);
        teacher.quitRoom();
    }

    @Test
    public void adminAuthGatesTheAssistant() {
        LiveRoom teacher = enter("PHYT01", "Ada");
        LiveRoom assistant = enter("PHYA01", "Ben");
        // The teacher has no admin-auth object. This assistant may not start or end class but may
        // post notices.
        assertNull(teacher.getAdminAuth());
        assertFalse(assistant.getAdminAuth().classStartEnd);
        assertTrue(assistant.getAdminAuth().notice);

        List<LPError> errors = new ArrayList<>();
        assistant.setOnLiveRoomListener(errors::add);
        // Refused requests return or report -13, whether the request is class end, cloud recording
        // or a chat forbid.
        assistant.requestClassEnd();
        assertEquals(-13, errors.get(0).getCode());
        assertEquals("没有上下课权限", errors.get(0).getMessage());
        assertEquals(-13, assistant.requestCloudRecord(true).getCode());
        assertEquals(-13, assistant.forbidChat(teacher.getCurrentUser(), 60).getCode());

        List<IAnnouncementModel> seen = record(teacher.getObservableOfAnnouncementChange());
        // Awaiting the announcement sent after the forbid-all request gives that request time to
        // take effect before the teacher's status is checked.
        assistant.requestForbidAllChat(true);
        assertNull(assistant.changeRoomAnnouncement("", "From the assistant"));
        await(() -> !seen.isEmpty());
        assertEquals("From the assistant", seen.get(0).getContent());
        assertFalse(teacher.getForbidAllChatStatus());
        quit(teacher, assistant);
    }

    @Test
    public void cloudRecordStartsStopsAndIsProcessed() {
        LiveRoom teacher = enter("PHYT01", "Ada");
        LiveRoom student = enter("PHYS01", "Tom");
        List<LPCloudRecordModel.LPRecordValueModel> values = record(student.getObservableOfCloudRecordStatus2());
        List<Boolean> statuses = record(student.getObservableOfCloudRecordStatus());
        // The recording status is sent with a Start status and then stopped with false. The
        // boolean observable sees true then false, and the value observable first carries Start.
        assertTrue(teacher.isCloudRecord());
        assertTrue(teacher.requestIsCloudRecordAllowed().blockingFirst().isAllowed);

        assertNull(teacher.requestCloudRecord(LPConstants.CloudRecordStatus.Start));
        await(student::getCloudRecordStatus);
        assertEquals(LPConstants.CloudRecordStatus.Start, values.get(0).recordStatus);
        assertNull(teacher.requestCloudRecord(false));
        await(() -> !student.getCloudRecordStatus2().status);
        assertEquals(Arrays.asList(true, false), statuses);

        // Processing replies with code 0, and the playback process status query returns 2.
        List<LPResRoomCloudRecordStartProcessingModel> processing = record(teacher.requestCloudRecordStartProcessing());
        await(() -> !processing.isEmpty());
        assertEquals(0, processing.get(0).code);
        assertEquals(2, teacher.requestPlaybackProcessStatus().blockingFirst().status);
        quit(teacher, student);

        // In the chemistry room cloud recording is off and not allowed, so the request is refused
        // with -13.
        LiveRoom chemistry = enter("CHMT01", "Cy");
        assertFalse(chemistry.isCloudRecord());
        assertEquals(-13, chemistry.requestCloudRecord(true).getCode());
        assertFalse(chemistry.requestIsCloudRecordAllowed().blockingFirst().isAllowed);
        chemistry.quitRoom();
    }

    @Test
    public void broadcastsReachOthersAndAreCached() {
        LiveRoom teacher = enter("PHYT01", "Ada");
        LiveRoom student = enter("PHYS01", "Tom");
        // Only quiz_page entries are kept, since other broadcast keys may arrive during the test.
        List<LPKVModel> received = record(student.getObservableOfBroadcast().filter(kv -> kv.key.equals("quiz_page")));
        List<LPKVModel> cached = record(student.getObservableOfBroadcastCache().filter(kv -> kv.key.equals("quiz_page")));
        JsonObject page = new JsonObject();
        page.addProperty("page", 3);

        // With cache true the value is both delivered to the student and stored. A later cache
        // request returns the same JSON object.
        assertNull(teacher.sendBroadcast("quiz_page", page, true));
        await(() -> !received.isEmpty());
        assertNull(student.requestBroadcastCache("quiz_page"));
        await(() -> !cached.isEmpty());
        assertEquals(page, received.get(0).value);
        assertEquals(page, cached.get(0).value);

        // A plain string value and an empty key are both refused with -6.
        assertEquals(-6, teacher.sendBroadcast("quiz_page", "not an object", true).getCode());
        assertEquals(-6, teacher.requestBroadcastCache("").getCode());
        quit(teacher, student);
    }

    @Test
    public void layoutAndViewsAreSynced() throws Exception {
        LiveRoom student = enter("PHYS01", "Tom"); // first, so its own doc view cache request is answered before the teacher's
        LiveRoom teacher = enter("PHYT01", "Ada");
        // Six observables are merged into one list. The index checks below assume their emissions
        // arrive in the order the requests are sent.
        List<Object> events = record(Observable.merge(Arrays.asList(student.getObservableOfRoomLayoutSwitch(), student.getObservableOfPlayerViewUpdate(),
                student.getObservableOfDocViewUpdate(), student.getObservableOfPPTVideoSwitch(), student.getObservableOfShareDesktop(), student.getObservableOfPlayMedia())));
        List<List<LPMainScreenNoticeModel>> notices = record(student.getObservableOfMainScreenNotice());
        List<LPDivideGroupModel> groups = record(student.getObservableOfDivideGroup());

        teacher.requestRoomLayoutSwitch(LPConstants.RoomLayoutMode.Gallery);
        LPPlayerViewUpdateModel player = new LPPlayerViewUpdateModel();
        player.userId = teacher.getCurrentUser().getUserId();
        player.width = 0.5f;
        teacher.requestPlayerViewUpdate(player);
        LPDocViewUpdateModel doc = new LPDocViewUpdateModel();
        doc.docId = "doc-1";
        // The doc view update travels as a cached broadcast with the key doc_view_update and
        // reaches the student's doc-view observable.
        teacher.sendBroadcast("doc_view_update", doc, true);
        teacher.requestPPTVideoSwitch(true);
        trigger(teacher, "share_desktop", "\"status\":true");
        trigger(teacher, "play_media", "\"status\":true");
        trigger(teacher, "forbid_student_switch_ppt", "\"forbid\":true");
        trigger(teacher, "main_screen_notice", "\"list\":[{\"content\":\"Break\"}]");
        LPDivideGroupModel divide = new LPDivideGroupModel();
        // Maps the student's user number to group 2.
        divide.userGroups = Collections.singletonMap(student.getCurrentUser().getNumber(), 2);
        teacher.requestDivideGroup(divide);

        await(() -> events.size() == 6 && notices.size() == 1 && groups.size() == 1);
        assertEquals(LPConstants.RoomLayoutMode.Gallery, events.get(0));
        assertEquals(0.5f, ((LPPlayerViewUpdateModel) events.get(1)).width, 0);
        assertEquals(player.userId, student.getPlayerViewUpdate().userId);
        assertEquals("doc-1", ((LPDocViewUpdateModel) events.get(2)).docId);
        // The PPT-video switch, desktop share and media play each emit true. The PPT-switch forbid
        // has no entry here but sets getStudentSwitchPPTState.
        assertEquals(Arrays.asList(true, true, true), events.subList(3, 6));
        assertTrue(student.isVideoInMain() && student.getStudentSwitchPPTState());
        assertEquals("Break", notices.get(0).get(0).content);
        assertEquals(2, (int) groups.get(0).userGroups.get(student.getCurrentUser().getNumber()));

        // A client entering afterwards must already have the Gallery layout and the video-in-main
        // flag.
        LiveRoom late = enter("PHYS01", "Sue");
        assertEquals(LPConstants.RoomLayoutMode.Gallery, late.getRoomLayoutSwitchSubscribe());
        assertTrue(late.isVideoInMain());
        quit(teacher, student, late);
    }

    /** requestClassStart reads the recorder of issue [E]; until it is there, the requests it sends. */
    /** Sends {"message_type": "[type]_trigger", fields}, as only other clients do. */
    private static void trigger(LiveRoom room, String type, String fields) throws Exception {
        // The fields are pasted in after a comma, so they must be non-empty, valid JSON members.
        // For example, type share_desktop and fields "status":true give
        // {"message_type":"share_desktop_trigger","status":true}.
        roomServer(room).sendRequest("{\"message_type\":\"" + type + "_trigger\"," + fields + "}");
    }

    private static LPWSServer roomServer(LiveRoom room) throws Exception {
        // Reads LiveRoomImpl's private roomManager field. Renaming that field makes this throw
        // NoSuchFieldException, and a room that is not a LiveRoomImpl fails the get.
        Field field = LiveRoomImpl.class.getDeclaredField("roomManager");
        field.setAccessible(true);
        return ((RoomManager) field.get(room)).getRoomServer();
    }

    /**
     * Collects each emission into the returned list. No error handler is given and the
     * subscription is never disposed.
     */
    private static <T> List<T> record(Observable<T> observable) {
        List<T> list = new ArrayList<>();
        observable.subscribe(list::add);
        return list;
    }

    /**
     * Quits the rooms in the given order; an exception from one stops the rest.
     */
    private static void quit(LiveRoom... rooms) {
        for (LiveRoom room : rooms) {
            room.quitRoom();
        }
    }
}
