/*
 * Covers the lifecycle of a LiveRoom: entering by join code, deprecated code, sign and room id;
 * failures on a wrong code, a bad sign and an unreachable host; switching, reconnecting and
 * quitting; kick-outs, the status and error listeners, users arriving and leaving, and login
 * conflicts. Each test waits on a Launch listener for the room or the error, then asserts on room
 * and user state. Every room a test enters is quit before the test ends.
 */
package com.baijiayun.livecore;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LiveRoomTest extends StandInTestBase {

    /**
     * Room id reached through the PHYS01 join code, and the id signed for in signModel.
     */
    private static final long PHYSICS = 20261216;

    @Test
    public void entersByJoinCode() {
        LPJoinCodeEnterRoomModel model = new LPJoinCodeEnterRoomModel();
        // Spaces around the code must be tolerated.
        model.joinCode = " PHYS01 ";
        model.userName = "Tom";
        Launch launch = new Launch();
        LiveSDK.enterRoom(context(), model, launch);
        LiveRoomImpl room = (LiveRoomImpl) launch.await();

        // A join-code entry reports five launch steps, each as "step/total".
        assertEquals(Arrays.asList("1/5", "2/5", "3/5", "4/5", "5/5"), launch.steps);
        assertEquals(PHYSICS, room.getRoomId());
        assertEquals("Physics 101", room.getRoomTitle());
        assertEquals("Tom", room.getCurrentUser().getName());
        assertEquals(LPConstants.LPUserType.Student, room.getCurrentUser().getType());
        assertNotNull(room.getCurrentUser().getUserId());
        assertEquals("Ada Teacher", room.getTeacherUser().getName());
        assertEquals("Teacher", room.getCustomizeTeacherLabel());
        assertEquals(1, room.getPartnerConfig().enableRedPacket);
        assertEquals(1, room.getAwardConfigs().length);
        assertEquals("http://127.0.0.1:8090/pic/smile.png", room.getExpressions().get(0).url);
        assertEquals(LPConstants.LPMediaType.Video, room.getRoomMediaType());
        assertFalse(room.isOrgUser());
        assertFalse(room.getRoomToken().isEmpty());
        assertNotNull(room.getMasterInfo().webRTCInfo.get("token"));
        assertEquals(room.getCurrentUser().getUserId(), room.getRoomLoginModel().user.userId);
        room.quitRoom();
    }

    @Test
    public void entersByDeprecatedCodeAsTheCodesRole() {
        Launch launch = new Launch();
        // Entering by code alone takes the role bound to the code: PHYT01 gives a teacher with
        // number 1001, and the room's teacher is that same user.
        new LiveRoomImpl(context()).enterRoom2("PHYT01", "Ada", launch);
        LiveRoom room = launch.await();

        assertTrue(room.isTeacher());
        assertEquals("1001", room.getCurrentUser().getNumber());
        assertTrue(room.isOrgUser());
        assertEquals(room.getCurrentUser().getUserId(), room.getTeacherUser().getUserId());
        room.quitRoom();
    }

    @Test
    public void entersBySign() {
        Launch launch = new Launch();
        LiveSDK.enterRoom(context(), signModel("s77"), launch);
        LiveRoom room = launch.await();

        assertEquals("s77", room.getCurrentUser().getNumber());
        assertEquals("Physics 101", room.getRoomTitle());
        assertEquals(5, launch.steps.size());
        room.quitRoom();

        Launch byId = new Launch();
        // Entering by id with a sign that does not match is refused with -24.
        new LiveRoomImpl(context()).enterRoomById(PHYSICS, 0, "s77", "Sue", LPConstants.LPUserType.Student, null, "wrong", byId);
        await(() -> byId.error != null);
        assertEquals(-24, byId.error.getCode());
    }

    @Test
    public void wrongCodeFailsAtOnce() {
        Launch launch = new Launch();
        // An unknown code fails with -23 before any launch step is reported, and no room is handed
        // to the listener.
        new LiveRoomImpl(context()).enterRoomByCode("NOPE", "Tom", null, null, launch);
        await(() -> launch.error != null);

        assertEquals(-23, launch.error.getCode());
        assertTrue(launch.steps.isEmpty());
        assertNull(launch.room);
    }

    @Test
    public void unreachableServerRetriesThenFails() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, leaving a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LiveSDK.setHost("http://127.0.0.1:" + closedPort);
        Launch launch = new Launch();
        long start = System.currentTimeMillis();
        LiveSDK.enterRoom(context(), "PHYS01", "Tom", null, null, launch);
        await(() -> launch.error != null, 15000);

        // Three retries wait 1 s, 2 s and 3 s; the fourth failure is reported.
        assertTrue(System.currentTimeMillis() - start >= 6000);
        // The error reported after the final failure has code -1.
        assertEquals(-1, launch.error.getCode());
    }

    @Test
    public void switchesRoomAndReconnects() {
        LiveRoom room = enter("PHYS01", "Tom");
        String firstId = room.getCurrentUser().getUserId();

        Launch switched = new Launch();
        // switchRoom hands back the same LiveRoom object, now under a new user id.
        room.switchRoom(switched);
        assertEquals(room, switched.await());
        assertNotEquals(firstId, room.getCurrentUser().getUserId());

        List<Integer> reconnected = new ArrayList<>();
        room.getObservableOfReconnected().subscribe(reconnected::add);
        Launch again = new Launch();
        // Reconnecting emits 0 once on the reconnected stream and takes four steps, one fewer than
        // a fresh entry.
        room.reconnect(again);
        again.await();
        assertEquals(Arrays.asList(0), reconnected);
        assertEquals(Arrays.asList("1/4", "2/4", "3/4", "4/4"), again.steps);
        room.quitRoom();
    }

    @Test
    public void failedSwitchIsReported() throws Exception {
        LiveRoom room = enter("PHYS01", "Tom");
        LiveSDK.setHost("http://127.0.0.1:" + closedPort());
        Launch switched = new Launch();
        room.switchRoom(switched);
        await(() -> switched.error != null);
        assertEquals(-1, switched.error.getCode());
        room.quitRoom();
    }

    @Test
    public void quitDuringLaunchRetryStaysOut() throws Exception {
        LiveRoom teacher = enter("PHYT01", "Ada");
        LiveSDK.setHost("http://127.0.0.1:" + closedPort());
        // Quits at once while the launch retries against the closed port, then restores the host;
        // the 3 s wait covers the 1 s and 2 s retry delays, and the teacher must still be alone.
        LiveSDK.enterRoom(context(), "PHYS01", "Tom", null, null, new Launch()).quitRoom();
        LiveSDK.setHost(server.webUrl());
        long end = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(1, teacher.getCurrentUserCount());
        teacher.quitRoom();
    }

    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void quitLeavesTheRoom() {
        LiveRoom teacher = enter("PHYT01", "Ada");
        LiveRoom student = enter("PHYS01", "Tom");
        List<IUserModel> out = new ArrayList<>();
        // Subscribed before the student quits, so the user-out event is collected.
        teacher.getObservableOfUserOutWithUserModel().subscribe(out::add);
        await(() -> teacher.getCurrentUserCount() == 2);

        student.quitRoom();
        // isQuit is true as soon as quitRoom returns; the teacher then sees the count drop and a
        // user-out model for the student.
        assertTrue(student.isQuit());
        await(() -> teacher.getCurrentUserCount() == 1);
        assertEquals(student.getCurrentUser().getUserId(), out.get(0).getUserId());
        teacher.quitRoom();
    }

    @Test
    public void kickedOutQuitsItself() {
        LiveRoom teacher = enter("PHYT01", "Ada");
        LiveRoom student = enter("PHYS01", "Tom");
        List<LPError> kicked = new ArrayList<>();
        List<String> kickedMessages = new ArrayList<>();
        student.getObservableOfKickOutWithError().subscribe(kicked::add);
        student.getObservableOfKickOut().subscribe(kickedMessages::add);

        teacher.requestKickOutUser(student.getCurrentUser().getUserId());
        // A kick-out makes the student's room quit by itself with error -21, and the plain
        // kick-out stream carries that error's message.
        await(student::isQuit);
        assertEquals(-21, kicked.get(0).getCode());
        assertEquals(kicked.get(0).getMessage(), kickedMessages.get(0));
        await(() -> teacher.getCurrentUserCount() == 1);
        teacher.quitRoom();
    }

    @Test
    public void listenersReceiveRoomErrorsAndStatus() {
        List<Boolean> status = new ArrayList<>();
        Launch launch = new Launch();
        LiveRoom student = LiveSDK.enterRoom(context(), signModel("s88"), launch);
        // Both listeners are set on the returned room before launch.await, so the first status,
        // true, is caught.
        student.setRoomStatusListener(status::add);
        List<LPError> errors = new ArrayList<>();
        student.setOnLiveRoomListener(errors::add);
        launch.await();
        assertEquals(Arrays.asList(true), status);

        // A student requesting class end is refused through the room listener with -13.
        student.requestClassEnd();
        assertEquals(-13, errors.get(0).getCode());

        // The same user entering again makes the server close the first connection.
        Launch again = new Launch();
        // The same number signs in again; once the first connection closes, its status listener
        // gets false.
        LiveSDK.enterRoom(context(), signModel("s88"), again);
        again.await().quitRoom();
        await(() -> status.size() == 2);
        assertEquals(Arrays.asList(true, false), status);
    }

    private static LPSignEnterRoomModel signModel(String number) {
        LPSignEnterRoomModel model = new LPSignEnterRoomModel();
        model.roomId = PHYSICS;
        model.userNumber = number;
        model.userName = "Sue";
        model.userType = LPConstants.LPUserType.Student;
        // The sign is md5 of the room id, the user number and the room's key joined by dashes; any
        // other sign is refused with -24.
        model.sign = StandInServer.md5(PHYSICS + "-" + number + "-standin-key-physics");
        return model;
    }

    @Test
    public void usersComeGoAndConflict() {
        LiveRoom teacher = enter("PHYT01", "Ada");
        List<IUserInModel> in = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        teacher.getObservableOfUserIn().subscribe(in::add);
        teacher.getObservableOfUserNumberChange().subscribe(counts::add);

        LiveRoom student = enter("PHYS01", "Tom");
        // The teacher's number-change stream must reach 2 once the student is in.
        await(() -> counts.contains(2));
        assertEquals("Tom", ((LPResRoomUserInModel) in.get(0)).user.name);
        assertEquals(2, teacher.getCurrentUserCount());
        assertEquals(teacher.getCurrentUser().getUserId(), student.getTeacherUser().getUserId());
        assertEquals(teacher.getCurrentUser().getUserId(), student.getPresenterUser().getUserId());
        assertFalse(student.isTeacherOrAssistant());

        List<Object> conflicts = new ArrayList<>();
        teacher.getObservableOfLoginConflict().subscribe(conflicts::add);
        // Entering the same teacher code again raises a login conflict on the first teacher room;
        // the student still counts 2 users and now sees the new room's user as teacher.
        LiveRoom secondTeacher = enter("PHYT01", "Ada");
        await(() -> !conflicts.isEmpty());
        await(() -> student.getCurrentUserCount() == 2);
        assertEquals(secondTeacher.getCurrentUser().getUserId(), student.getTeacherUser().getUserId());

        LiveRoom assistant = enter("PHYA02", "Dee");
        String assistantId = assistant.getCurrentUser().getUserId();
        // The presenter moves to the assistant, and a student entering afterwards gets that
        // presenter straight away.
        secondTeacher.sendJSCommonRoomRequest("{\"message_type\":\"presenter_change_trigger\",\"presenter_id\":\"" + assistantId + "\"}");
        await(() -> student.getPresenterUser().getUserId().equals(assistantId));
        LiveRoom late = enter("PHYS01", "Sam");
        assertEquals(assistantId, late.getPresenterUser().getUserId());
        late.quitRoom();
        assistant.quitRoom();
        student.quitRoom();
        secondTeacher.quitRoom();
        teacher.quitRoom();
    }
}
