/*
 * Exercises in-room events between two rooms entered before each test: a teacher under PHYT01 and
 * a student under PHYS01, both quit afterwards. Most tests subscribe collectors to one room's
 * observables, trigger an action from the other room or send a raw JS room request, then await an
 * expected count before asserting on the collected models. flush makes negative checks meaningful:
 * once its marker comes back, an empty list shows that nothing was delivered, rather than that
 * nothing had arrived yet. The areas covered are H5 PPT auth and play mode, awards, gifts, speak
 * invites, dual-teacher broadcasts, questions, red packets, several one-off triggers, the
 * expression report, screenshots and per-room flags.
 */
package com.baijiayun.livecore;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPException;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.models.LPH5DocPlayModeModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPUploadScreenshotResult;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.models.imodels.IFreeCallResultModel;
import com.baijiayun.livecore.models.imodels.IGiftModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGiftReceiveModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import static com.baijiayun.livecore.context.LPConstants.LPDualTeacherInteractionEffect.Flower;
import static com.baijiayun.livecore.context.LPConstants.LPDualTeacherInteractionEffect.Like;
import static com.baijiayun.livecore.models.LPDualTeacherStarChangeModel.InterfaceType.Blackboard;
import static com.baijiayun.livecore.models.LPDualTeacherStarChangeModel.InterfaceType.VideoWall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LiveRoomEventsTest extends StandInTestBase {

    private LiveRoomImpl teacher, student;

    /**
     * Subscribes at once and returns a list that fills as items arrive; with no error consumer, a
     * stream error goes to RxJavaPlugins' error handler instead of the list.
     */
    private static <T> List<T> collect(Observable<T> observable) {
        List<T> list = new ArrayList<>();
        observable.subscribe(list::add);
        return list;
    }

    /**
     * Returns 0 when a first item arrives, or the LPException code if the stream fails with one;
     * blockingFirst rethrows runtime errors unchanged, which is how the catch sees them.
     */
    private static int errorCode(Observable<?> observable) {
        try {
            observable.blockingFirst();
            return 0;
        } catch (LPException e) {
            return e.getCode();
        }
    }

    /** Waits until a marker sent by one room reaches the other: all that the first sent before has arrived. */
    private static void flush(LiveRoom from, LiveRoomImpl to) {
        // The collector is subscribed before the marker is sent, so the echo cannot be missed.
        List<String> marks = collect(to.getObservableOfJSCommand().filter(s -> s.contains("\"marker\"")));
        from.sendJSCommonRoomRequest("{\"message_type\":\"marker_trigger\"}");
        await(() -> !marks.isEmpty());
    }

    @Before
    public void enterTeacherAndStudent() {
        teacher = (LiveRoomImpl) enter("PHYT01", "Ada");
        student = (LiveRoomImpl) enter("PHYS01", "Tom");
    }

    @After
    public void quit() {
        teacher.quitRoom();
        student.quitRoom();
    }

    @Test
    public void h5PPTAuthPlayModeAndRawCommands() {
        List<String> raw = collect(student.getObservableOfJSCommand());
        // Auth starts off and appears on the student only after the teacher's request has
        // propagated.
        assertFalse(student.hasH5PPTAuth());

        teacher.requestH5PPTAuth(true);
        await(student::hasH5PPTAuth);
        // A raw trigger with one play-mode entry; the student parses it into its play-mode
        // subject, and the last raw command it saw is the resulting h5_play_mode_change.
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"h5_play_mode_change_trigger\",\"play_modes\":[{\"doc_id\":\"7\",\"play_mode\":1}]}");
        await(() -> student.getObservableOfH5PlayModeChange().getValue() != null);
        LPH5DocPlayModeModel mode = student.getObservableOfH5PlayModeChange().getValue().getPlayModeModels().get(0);
        assertEquals("7", mode.getDocId());
        assertEquals(1, mode.playMode);
        assertTrue(raw.get(raw.size() - 1).contains("\"h5_play_mode_change\""));
    }

    @Test
    public void awardsReachEveryoneWithCounts() {
        List<LPInteractionAwardModel> awards = collect(student.getObservableOfAward());
        // Awards are keyed by the student's number, and the same users map goes into both
        // requests.
        String number = student.getCurrentUser().getNumber();
        HashMap<String, LPAwardUserInfo> users = new HashMap<>();
        users.put(number, new LPAwardUserInfo());

        teacher.requestAward("like", users);
        teacher.requestAward("like", "m2", users);
        // The first award counts 1 for the student and the second, with message id "m2", counts 2,
        // so counts build up per user; getAwardValue holds the latest award.
        await(() -> awards.size() == 2);
        assertEquals(teacher.getCurrentUser().getNumber(), awards.get(0).from);
        assertEquals(1, awards.get(0).value.get(number).count);
        assertEquals("m2", student.getAwardValue().msgId);
        assertEquals(2, student.getAwardValue().value.get(number).count);
        assertEquals("like", student.getAwardConfigs()[0].key);
    }

    @Test
    public void studentsGiftsReachTheTeacher() {
        List<IGiftModel> gifts = collect(teacher.getObservableOfGift());
        // The teacher's own gift is not delivered back to it; flush(teacher, teacher) waits out
        // the round trip before the list is checked.
        teacher.sendGift(9, 9);
        flush(teacher, teacher);
        assertTrue(gifts.isEmpty());

        // From student to teacher with amount 5.5 and type 3; the received model names both ends
        // by user number.
        student.sendGift(5.5f, 3);
        await(() -> gifts.size() == 1);
        LPResRoomGiftReceiveModel gift = (LPResRoomGiftReceiveModel) gifts.get(0);
        assertEquals(student.getCurrentUser().getNumber(), gift.from.number);
        assertEquals(teacher.getCurrentUser().getNumber(), gift.to.number);
        assertEquals(5.5f, gift.gift.amount, 0);
        assertEquals(3, gift.gift.type);
    }

    @Test
    public void speakInviteIsAnsweredAndRefusedOnMediaState() {
        List<LPSpeakInviteModel> invites = collect(student.getObservableOfSpeakInvite());
        List<LPSpeakInviteConfirmModel> answers = collect(teacher.getObservableOfSpeakInviteRes());
        String id = student.getCurrentUser().getUserId();

        // The first invite reaches the student with invite 1, and the student's reply reaches the
        // teacher's response stream with the same user id.
        teacher.sendSpeakInviteReq(id, true);
        await(() -> invites.size() == 1);
        assertEquals(id, invites.get(0).to);
        assertEquals(1, invites.get(0).invite);
        student.sendSpeakInvite(1);
        await(() -> answers.size() == 1);
        assertEquals(id, answers.get(0).userId);
        assertEquals(1, answers.get(0).invite);

        List<LPError> errors = new ArrayList<>();
        teacher.setOnLiveRoomListener(errors::add);
        // The student reports video_state 1 through a raw update, and the test waits until the
        // teacher sees PermissionDeny before inviting again.
        student.sendJSCommonRoomRequest("{\"message_type\":\"user_update_trigger\",\"user\":{\"video_state\":1}}");
        await(() -> ((LPUserModel) teacher.getOnlineUserVM().getUserById(id)).videoState == LPConstants.MediaState.PermissionDeny);
        // This invite is refused: the teacher's room listener gets code -34, and after flushing to
        // the student the invite list still holds only the first one.
        teacher.sendSpeakInviteReq(id, true);
        flush(teacher, student);
        assertEquals(-34, errors.get(0).getCode());
        assertTrue(errors.get(0).getMessage().contains("摄像头"));
        assertEquals(1, invites.size());
    }

    @Test
    public void dualTeacherBroadcastsComeOnlyFromTeachers() {
        List<LPDualTeacherInteractionModel> effects = collect(student.getDualTeacherInteractionEffect());
        List<LPDualTeacherStarChangeModel> stars = collect(student.getDualTeacherUserStarChange());
        // Broadcasts from a student are dropped; flushing its own marker shows they would have
        // arrived by now.
        student.requestDualTeacherInteractionEffect(Flower, "Tom", "u");
        student.requestDualTeacherUserStarChange(VideoWall, "1");
        flush(student, student);
        assertTrue(effects.isEmpty() && stars.isEmpty());

        teacher.requestDualTeacherInteractionEffect(Like, "Ada", "http://127.0.0.1/like.png");
        teacher.requestDualTeacherUserStarChange(Blackboard, "3");
        await(() -> effects.size() == 1 && stars.size() == 1);
        assertEquals(Like, effects.get(0).value);
        assertEquals("Ada", effects.get(0).name);
        assertEquals("http://127.0.0.1/like.png", effects.get(0).deviceId);
        // The Blackboard star change arrives with type "2" and value "3".
        assertEquals("2", stars.get(0).type);
        assertEquals("3", stars.get(0).value);
        assertEquals(Arrays.asList(Blackboard, VideoWall), student.getDualTeacherSupportInterfaceType());
    }

    @Test
    public void questionsArePagedPublishedAndForbidden() {
        // A blank question is refused with -29, while each of the 12 real ones returns null,
        // meaning no error.
        assertEquals(-29, student.sendQuestion(" ").getCode());
        List<List<LPQuestionPullResItem>> queue = collect(student.getObservableOfQuestionQueue());
        for (int i = 0; i < 12; i++) {
            assertNull(student.sendQuestion("q" + i));
        }
        // The first load emits a page of 10 and flags more; the second emits the full list, which
        // reaches index 11, so it holds at least 12, and clears the flag; a third load then fails
        // with -29.
        assertNull(student.loadMoreQuestions());
        await(() -> queue.size() == 1);
        assertEquals(10, queue.get(0).size());
        assertTrue(student.isHasMoreQuestions());
        student.loadMoreQuestions();
        await(() -> queue.size() == 2);
        assertEquals("q11", queue.get(1).get(11).content);
        assertFalse(student.isHasMoreQuestions());
        assertEquals(-29, student.loadMoreQuestions().getCode());

        List<LPQuestionPubModel> published = collect(student.getObservableOfQuestionPublish());
        List<Boolean> forbid = collect(student.getObservableOfQuestionForbidStatus());
        LPQuestionPubTriggerModel pub = new LPQuestionPubTriggerModel();
        // Publishes the last loaded question, "q11", by its id with status 1.
        pub.id = queue.get(1).get(11).id;
        pub.status = 1;
        teacher.requestQuestionPub(pub);
        // Only the forbid count is awaited, so the publish assertion relies on the publish
        // arriving before the later forbid trigger.
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"question_forbid_trigger\",\"forbid\":true}");
        await(() -> forbid.size() == 1);
        assertEquals("q11", published.get(0).content);
        assertEquals(Collections.singletonList(true), forbid);
    }

    @Test
    public void redPacketsArePublishedAndGrabbedUntilEmpty() {
        LiveRoom chemistry = enter("CHMT01", "Cy");
        // Publishing is refused for a student (-28), for amount 2 spread over three packets (-6)
        // and in the chemistry room (-13).
        assertEquals(-28, errorCode(student.requestPublishRedPacket(3, 10, 0)));
        assertEquals(-6, errorCode(teacher.requestPublishRedPacket(3, 2, 0)));
        assertEquals(-13, errorCode(chemistry.requestPublishRedPacket(3, 10, 0)));

        List<LPRedPacketModel> starts = collect(student.getObservableOfRedPacket());
        List<String> finishes = collect(student.getObservableOfRedPacketFinish());
        List<RedPacketTopList> tops = collect(student.getObservableOfRedPacketRankList());
        // The publish response's data carries the new id, which the packet model holds as a
        // string.
        int id = teacher.requestPublishRedPacket(3, 10, 0).blockingFirst().data.get("id").getAsInt();
        LPRedPacketModel packet = new LPRedPacketModel();
        packet.id = String.valueOf(id);
        packet.sensitivity = 1;
        teacher.requestRedPacket(packet);
        await(() -> starts.size() == 1);
        assertNotNull(student.getRedPacketModel(packet.id));
        int sum = 0;
        // With 3 packets and a total of 10, the first three grabs get at least 1 each and the
        // fourth gets 0, so the amounts sum to 10, for example 3 + 3 + 4 + 0.
        for (int i = 0; i < 4; i++) {
            int amount = student.requestCloudRobRedPacket(id).blockingFirst().data.get("amount").getAsInt();
            assertTrue(i < 3 ? amount >= 1 : amount == 0);
            sum += amount;
        }
        assertEquals(10, sum);
        // Emptying the packet ends it: a finish event with its id, its model removed, and a rank
        // list whose top entry has all 10.
        await(() -> tops.size() == 1);
        assertEquals(packet.id, finishes.get(0));
        assertNull(student.getRedPacketModel(packet.id));
        assertEquals(10, tops.get(0).list.get(0).amount);
        LPShortResult ranks = teacher.requestCloudRedPacketRankList(id).blockingFirst();
        assertEquals(10, ranks.data.getAsJsonArray("list").get(0).getAsJsonObject().get("amount").getAsInt());
        assertEquals(3, student.requestRedPacketStudent().blockingFirst().data.getAsJsonArray("list").size());

        packet.id = String.valueOf(teacher.requestPublishRedPacket(2, 2, 0).blockingFirst().data.get("id").getAsInt());
        // A packet published with sensitivity 0 cannot be grabbed: the grab fails with -61.
        packet.sensitivity = 0;
        teacher.requestRedPacket(packet);
        await(() -> starts.size() == 2);
        assertEquals(-61, errorCode(student.requestCloudRobRedPacket(Integer.parseInt(packet.id))));
        chemistry.quitRoom();
    }

    @Test
    public void paintColoursRandomSelectDebugFreeCallAndRollCall() {
        List<LPRandomSelectValueModel> picks = collect(student.getObservableOfRandomSelect());
        List<LPResRoomDebugModel> debug = collect(student.getObservableOfDebug());
        List<String> debugVideo = collect(student.getPublishSubjectOfDebugVideo());
        List<IFreeCallResultModel> calls = collect(student.requestFreeCall());
        // The roll-call listener records the duration and answers at once through the supplied
        // Runnable.
        List<Long> rollCalls = new ArrayList<>();
        student.setOnRollCallListener((duration, answer) -> {
            rollCalls.add(duration);
            answer.run();
        });
        // The teacher seeing roll_call_answer is the only event awaited, so the four triggers are
        // sent with roll call last and everything earlier is checked after it.
        List<String> teacherRaw = collect(teacher.getObservableOfJSCommand().filter(s -> s.contains("\"roll_call_answer\"")));
        List<Map<String, String>> colours = collect(student.getObservableOfAuthPaintColor());
        // Maps the student's user id to a colour; the student emits it once and keeps it for
        // getAuthPaintColor.
        Map<String, String> map = Collections.singletonMap(student.getCurrentUser().getUserId(), "#FF0000");
        teacher.requestAuthPaintColor(map);

        teacher.sendJSCommonRoomRequest("{\"message_type\":\"random_select_trigger\"}");
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"debug_trigger\",\"command_type\":\"video\",\"data\":{\"level\":2}}");
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"call_service_trigger\",\"code\":3}");
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"roll_call_trigger\",\"duration\":30}");
        await(() -> !teacherRaw.isEmpty());
        assertEquals(student.getCurrentUser().getUserId(), picks.get(0).selectUser.userId);
        assertEquals("video", debug.get(0).commandType);
        assertEquals("{\"level\":2}", debugVideo.get(0));
        assertEquals(3, ((LPResRoomCodeOnlyModel) calls.get(0)).code);
        assertEquals(Collections.singletonList(30L), rollCalls);
        assertEquals(Collections.singletonList(map), colours);
        assertEquals(map, student.getAuthPaintColor());
    }

    @Test
    public void expressionReportAndScreenshots() {
        // Before a task exists the progress status is 2 with no url; after requestExpReportTask it
        // is 1 and the url is built from the web url, the room id and the student's room token.
        LPExpReportProgressModel progress = student.requestExpReportProgress().blockingFirst();
        assertEquals(2, progress.status);
        assertNull(progress.url);
        assertNotNull(teacher.requestExpReportTask().blockingFirst().taskId);
        progress = student.requestExpReportProgress().blockingFirst();
        assertEquals(1, progress.status);
        assertEquals(server.webUrl() + "web/room/emotionReport?room_id=20261216&token=" + student.getRoomToken(), progress.url);

        // The returned url is the base followed by the key and the file name, here
        // "shots/k1/a.png".
        LPUploadScreenshotResult shot = student.uploadScreenshot(server.webUrl() + "shots/", "20261216", student.getCurrentUser().getUserId(),
                "Tom", "k1", "a.png", 640, 360, 80, "board").blockingFirst();
        assertEquals(1, shot.id);
        assertEquals(server.webUrl() + "shots/k1/a.png", shot.url);
    }

    @Test
    public void localFlagsAndEvaluation() {
        // Flags set on the student's room must not show up in a separate chemistry room, and
        // isShowEvaluation differs between the two rooms without ever being set.
        LiveRoom chemistry = enter("CHMS01", "Tim");
        student.setPPTDefinition(true);
        student.setIsShowSettingWindow(true);
        assertTrue(student.isPPTDefinitionOriginal() && student.isShowSettingWindow() && student.isShowEvaluation());
        assertFalse(chemistry.isPPTDefinitionOriginal() || chemistry.isShowSettingWindow() || chemistry.isShowEvaluation());
        chemistry.quitRoom();
    }
}
