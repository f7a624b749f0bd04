package com.baijiayun.livecore;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPException;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRacerEndModel;
import com.baijiayun.livecore.models.LPAnswerRacerStartModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAttentionAlertModel;
import com.baijiayun.livecore.models.LPAttentionEndModel;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPQuestionPullReqModel;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSnippetPublishModel;
import com.baijiayun.livecore.models.LPSnippetPullReqModel;
import com.baijiayun.livecore.models.LPSnippetPullResModel;
import com.baijiayun.livecore.models.LPSnippetSubmitModel;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.baijiayun.livecore.viewmodels.impl.LPToolBoxViewModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ToolBoxTest extends StandInTestBase {

    /**
     * Holds every room entered through join, in order; quit() walks it, so rooms a test joins for
     * itself are quit too.
     */
    private final List<LiveRoom> rooms = new ArrayList<>();
    private LiveRoom teacher, student;
    /**
     * Tool box view models of the teacher and the student, fetched once per test and shared by the
     * test methods.
     */
    private ToolBoxVM t, s;

    @Before
    public void enterTeacherAndStudent() {
        // Entered before the student, so the teacher is the first room in the list and gets the
        // first user name.
        teacher = join("PHYT01");
        student = join("PHYS01");
        t = teacher.getToolBoxVM();
        s = student.getToolBoxVM();
    }

    @After
    public void quit() {
        // Quits each room in entry order, including those joined inside a test.
        for (LiveRoom room : rooms) {
            room.quitRoom();
        }
    }

    private LiveRoom join(String code) {
        // Names come from the list size before adding, so the first room is "User 0" and the
        // second "User 1"; the method returns the element just appended.
        rooms.add(enter(code, "User " + rooms.size()));
        return rooms.get(rooms.size() - 1);
    }

    private static LPWSServer roomServer(LiveRoom room) {
        // Casts to the implementation class to reach the SDK context's room server. Tests use it
        // to watch raw message types or to inject messages with sendRequest.
        return ((LPToolBoxViewModel) room.getToolBoxVM()).getLPSDKContext().getRoomServer();
    }

    private static LPUserModel user(LiveRoom room) {
        return (LPUserModel) room.getCurrentUser();
    }

    /**
     * Subscribes at once and hands back a list that grows whenever the observable emits, which
     * happens as await idles the main looper.
     */
    private static <T> List<T> collect(Observable<? extends T> observable) {
        List<T> list = new ArrayList<>();
        observable.subscribe(list::add);
        return list;
    }

    @Test
    public void snippetAndItsViewReachTheOtherClient() {
        // Every stream is collected before the first request is issued, so that no reply can
        // arrive unrecorded.
        List<Object> published = collect(s.getObservableOfSnippetPublish());
        List<Object> participated = collect(t.getObservableOfSnippetParticipate());
        List<Object> submitted = collect(t.getObservableOfSnippetSubmit());
        List<LPSnippetPullResModel> pulled = collect(t.getObservableOfSnippetPullRes());
        List<Object> views = collect(s.getObservableOfSnippetViewUpdate());
        List<Object> cached = collect(s.getObservableOfSnippetViewUpdateCache());

        // The snippet id "s1" ties the publish, the participation, the submission and the pull
        // together.
        LPSnippetPublishModel publish = new LPSnippetPublishModel();
        publish.id = "s1";
        publish.from = user(teacher);
        t.requestSnippetPublish(publish);
        await(() -> published.size() == 1);
        LPSnippetSubmitModel submit = new LPSnippetSubmitModel();
        submit.id = "s1";
        submit.from = user(student);
        // One submit model serves both the participation and the submission.
        s.requestSnippetParticipate(submit);
        s.requestSnippetSubmit(submit);
        await(() -> participated.size() == 1 && submitted.size() == 1);
        LPSnippetPullReqModel pull = new LPSnippetPullReqModel();
        pull.id = "s1";
        t.requestSnippetPullReq(pull);
        await(() -> pulled.size() == 1);
        // The pull reply is expected to carry the publisher, one participant whose number is the
        // student's, and exactly one submission.
        assertEquals(user(teacher).number, pulled.get(0).publish.from.number);
        assertEquals(user(student).number, pulled.get(0).participateList.get(0).from.number);
        assertEquals(1, pulled.get(0).submitList.size());

        // The student's view update goes first and the teacher's second. Once the cache reply from
        // that same student arrives, the student's request has been handled, so one view means
        // only the teacher's update was broadcast.
        s.requestSnippetViewUpdate(new LPDocViewUpdateModel());
        t.requestSnippetViewUpdate(new LPDocViewUpdateModel());
        await(() -> views.size() == 1);
        s.requestSnippetViewUpdateCache();
        await(() -> cached.size() == 1);
        assertEquals("a student's view update sends nothing", 1, views.size());
    }

    @Test
    public void answerRacerIsWonByTheFirstParticipant() {
        LiveRoom second = join("PHYS01");
        List<LPAnswerRacerStartModel> starts = collect(s.getObservableOfAnswerRacerStart());
        List<LPAnswerRacerEndModel> ends = collect(s.getObservableOfAnswerRacerEnd());
        List<LPAnswerRacerEndModel> teacherEnds = collect(t.getObservableOfAnswerRacerEnd());
        // Participations are counted on the teacher's raw connection under
        // "answer_racer_participate", not through the view model.
        List<Object> participants = collect(roomServer(teacher).getObservable("answer_racer_participate", JsonObject.class));

        // The student's start is sent first; the later assertion that starts holds one item shows
        // it sent nothing.
        s.requestAnswerRacerStart(5);
        t.requestAnswerRacerStart(5);
        await(() -> starts.size() == 1);
        s.requestAnswerRacerParticipate(student.getCurrentUser());
        // Each participation is awaited before the next is sent, which fixes the order in which
        // the server sees them; the asserted winner is the first participant.
        await(() -> participants.size() == 1);
        second.getToolBoxVM().requestAnswerRacerParticipate(second.getCurrentUser());
        await(() -> participants.size() == 2);
        s.requestAnswerRacerEnd(true);
        // The round trip makes sure the student's end request has been handled before the
        // teacher's end, so any end it caused would already be counted.
        roundTrip(student);
        t.requestAnswerRacerEnd(false);
        await(() -> ends.size() == 1 && teacherEnds.size() == 1);
        assertEquals("a student's start and end send nothing", 1, starts.size());
        assertEquals(5, starts.get(0).prepareTime);
        assertFalse(ends.get(0).isRevoke);
        assertEquals(user(student).number, ends.get(0).winner.number);
        assertEquals(user(student).number, teacherEnds.get(0).winner.number);

        // Second round: the round trip ensures the participation is on the server before the
        // revoking end. A revoked race is expected to report isRevoke and no winner.
        t.requestAnswerRacerStart(5);
        second.getToolBoxVM().requestAnswerRacerParticipate(second.getCurrentUser());
        roundTrip(second);
        t.requestAnswerRacerEnd(true);
        await(() -> ends.size() == 2);
        assertTrue(ends.get(1).isRevoke);
        assertNull(ends.get(1).winner);
    }

    @Test
    public void answerSheetOnTheRoomPath() {
        // The raw "answer_start" message type on the student's connection is what marks this
        // room's path, as opposed to "answer_sheet_start" in the next test.
        List<Object> onTheWire = collect(roomServer(student).getObservable("answer_start", JsonObject.class));
        List<LPAnswerModel> starts = collect(s.getObservableOfAnswerStart());
        List<Object> ends = collect(s.getObservableOfAnswerEnd()), teacherEnds = collect(t.getObservableOfAnswerEnd());
        List<Object> updates = collect(t.getObservableOfAnswerUpdate());
        List<Map<Object, LPAnswerRecordModel>> pulls = collect(t.getObservableOfAnswerPullRes());

        t.requestAnswerStart(new LPAnswerModel());
        await(() -> starts.size() == 1);
        assertEquals(1, onTheWire.size());
        LPAnswerModel answer = starts.get(0);
        // The sheet comes back with no userAnswer set, so submitting it returns false.
        assertFalse("no answer chosen", s.submitAnswers(answer));
        answer.userAnswer = Arrays.asList("4");
        // The second argument, 12, is expected back as the record's countDown in the pull below.
        assertTrue(s.submitAnswers(answer, 12));
        await(() -> updates.size() == 1);
        t.requestAnswerEnd(false, 0);
        await(() -> ends.size() == 1 && teacherEnds.size() == 1);

        // The same model is resubmitted with another choice after the end. The round trip lets the
        // server handle it before the pull, and the record must still hold "4".
        answer.userAnswer = Arrays.asList("3");
        s.submitAnswers(answer);
        roundTrip(student);
        t.requestAnswerPullReq(answer.id);
        await(() -> pulls.size() == 1);
        assertEquals("a submission after the end is refused", 1, updates.size());
        // The pull reply maps user numbers to records, so the student's number picks the student's
        // record.
        LPAnswerRecordModel record = pulls.get(0).get(user(student).number);
        assertEquals(Arrays.asList("4"), record.userAnswer);
        assertEquals(12, record.countDown);
    }

    @Test
    public void answerSheetOnTheGlobalPath() {
        // These locals shadow the t and student fields with a teacher and a student of the second
        // room; their joins add them to the list for quitting.
        ToolBoxVM t = join("CHMT01").getToolBoxVM();
        LiveRoom student = join("CHMS01");
        // In this room the sheet travels as "answer_sheet_start"; the count of one checks that
        // path was taken.
        List<Object> onTheWire = collect(roomServer(student).getObservable("answer_sheet_start", JsonObject.class));
        List<LPAnswerModel> starts = collect(student.getToolBoxVM().getObservableOfAnswerStart());
        List<Object> ends = collect(student.getToolBoxVM().getObservableOfAnswerEnd());

        LPAnswerModel sheet = new LPAnswerModel();
        sheet.description = "2 + 2 = ?";
        sheet.duration = 30;
        t.requestAnswerStart(sheet);
        await(() -> starts.size() == 1);
        assertEquals(1, onTheWire.size());
        assertEquals("2 + 2 = ?", starts.get(0).getDescription());
        assertEquals(30, starts.get(0).duration);
        t.requestAnswerEnd(true, 0);
        await(() -> ends.size() == 1);
    }

    @Test
    public void timersReachTheStudentAndTheCacheFollowsThem() {
        List<LPTimerModel> starts = collect(s.getObservableOfTimerStart());
        List<Object> revokes = collect(s.getObservableOfTimerRevoke());

        LPTimerModel timer = new LPTimerModel();
        timer.total = 60;
        t.requestTimerStart(timer);
        await(() -> starts.size() == 1);
        // The cache request replays the running timer as a second start item carrying total 60.
        s.requestTimerCache();
        await(() -> starts.size() == 2);
        assertEquals(60, starts.get(1).total);
        t.requestTimerRevoke();
        await(() -> revokes.size() == 1);
        s.requestTimerCache();
        // After the revoke, the cache request yields no start. The round trip proves its reply
        // would have arrived by now.
        roundTrip(student);
        assertEquals("a revoked timer is not cached", 2, starts.size());

        List<LPBJTimerModel> bjStarts = collect(s.getObservableOfBJTimerStart());
        List<LPBJTimerModel> bjPauses = collect(s.getObservableOfBJTimerPause());
        List<Boolean> bjEnds = collect(s.getObservableOfBJTimerEnd());
        t.requestBJTimerStart(0, 60, true);
        t.requestBJTimerPause(20, 60, false);
        t.requestBJTimerEnd();
        // Only the end is awaited. The start and pause were sent earlier on the same connection,
        // and the product check at the end requires exactly one of each.
        await(() -> bjEnds.size() == 1);
        assertEquals("1", bjStarts.get(0).type);
        assertEquals(20, bjPauses.get(0).current);
        assertEquals(1, bjStarts.size() * bjPauses.size());
    }

    @Test
    public void componentDestroyAndWebPageReachStudentsLateOnesToo() {
        // Each destroy model is mapped to its component, so the list holds component types.
        List<Object> destroyed = collect(s.getObservableOfComponentDestroy().map(model -> model.component));
        List<Object> pages = collect(s.getObservableOfWebPageInfo());

        t.requestComponentDestroy(LPConstants.ComponentType.Responder);
        await(() -> destroyed.size() == 1);
        assertEquals(LPConstants.ComponentType.Responder, destroyed.get(0));
        LPWebPageInfoModel page = new LPWebPageInfoModel();
        page.url = "http://127.0.0.1/page";
        page.status = 1;
        t.requestOpenWebPage(page);
        await(() -> pages.size() == 1);
        // A page sent with status 1 reads as open on the student.
        assertTrue(s.getWebPageInfo().isOpenStatus());

        LiveRoom late = join("PHYS01");
        // The late student issues no request; it is expected to receive the current page info just
        // by entering.
        await(() -> late.getToolBoxVM().getWebPageInfo() != null);
        assertEquals(page.url, late.getToolBoxVM().getWebPageInfo().url);
        // The same page object is changed and resent with status 0, and the student's stored page
        // must then read as closed.
        page.status = 0;
        t.requestOpenWebPage(page);
        await(() -> !s.getWebPageInfo().isOpenStatus());
    }

    @Test
    public void attentionDetectionCollectsReportsAndAlertsOnlyTheNamed() {
        List<Object> detections = collect(s.getObservableOfAttentionDetection());
        List<Object> teacherDetections = collect(t.getObservableOfAttentionDetection());
        // The teacher's raw connection sees both detection messages. The view model's stream
        // passes on only the first, because the second, sent while one runs, carries status 1.
        List<Object> onTheWire = collect(roomServer(teacher).getObservableOfAttentionDetection());
        List<LPAttentionEndModel> ends = collect(t.getObservableOfAttentionEnd());

        t.requestAttentionDetection(1);
        await(() -> detections.size() == 1);
        t.requestAttentionDetection(1);
        await(() -> onTheWire.size() == 2);
        assertEquals("a second detection while one runs gets status 1", 1, teacherDetections.size());
        // The student's report with true is expected to end the detection. The report echoes the
        // student's number, the IP from the master info, and window as true.
        s.requestAttentionReport(true, user(student));
        await(() -> ends.size() == 1);
        LPAttentionEndModel.Report report = ends.get(0).reportList.get(0);
        assertEquals(user(student).number, report.user.number);
        assertEquals(((LPToolBoxViewModel) s).getLPSDKContext().getMasterInfo().userIp, report.user.ip);
        assertTrue(report.window);

        List<String> alerts = collect(s.getObservableOfAttentionAlert());
        List<String> teacherAlerts = collect(t.getObservableOfAttentionAlert());
        LPAttentionAlertModel alert = new LPAttentionAlertModel();
        // Only the student's number is listed in to; the teacher must not get the alert even after
        // its own round trip.
        alert.to = Arrays.asList(user(student).number);
        alert.content = "请专心听讲";
        t.requestAttendtionAlert(alert);
        await(() -> alerts.size() == 1);
        roundTrip(teacher);
        assertEquals("请专心听讲", alerts.get(0));
        assertTrue(teacherAlerts.isEmpty());
    }

    @Test
    public void groupAwardsAreCountedByGroup() {
        List<Object> awards = collect(s.getObservableOfGroupAward());
        // Awards are counted per group id, so two awards to group 3 and one to group 5 give 3 → 2
        // and 5 → 1.
        t.requestGroupAward(3, "红队");
        t.requestGroupAward(3, "红队");
        t.requestGroupAward(5, "蓝队");
        await(() -> awards.size() == 3);
        assertEquals(Integer.valueOf(2), s.getAwardGroupMap().get(3));

        LiveRoom late = join("PHYS01");
        List<Object> infos = collect(late.getToolBoxVM().getObservableOfGroupInfoAward());
        // The late student asks for the stored awards and rebuilds its map from them: two groups,
        // with group 5 counted once.
        late.getToolBoxVM().requestGroupInfoAward();
        await(() -> infos.size() == 1);
        assertEquals(Integer.valueOf(1), late.getToolBoxVM().getAwardGroupMap().get(5));
        assertEquals(2, late.getToolBoxVM().getAwardGroupMap().size());
    }

    @Test
    public void lotteriesDrawWinnersWhoSendTheirResult() {
        LiveRoom other = join("PHYS01");
        List<LPLotteryResultModel> results = collect(s.getObservableOfLottery());
        List<LPCommandLotteryModel> commandStarts = collect(s.getObservableOfCommandLotteryStart());
        // The teacher's raw connection injects trigger messages written as JSON strings.
        LPWSServer console = roomServer(teacher);

        // Five winners are asked for, but the assertion expects two, the number of student rooms
        // entered in this test.
        console.sendRequest("{\"message_type\":\"lottery_trigger\",\"winner_count\":5}");
        await(() -> results.size() == 1);
        assertEquals(2, results.get(0).winners.size());
        console.sendRequest("{\"message_type\":\"command_lottery_start_trigger\",\"command\":\"芝麻开门\",\"prize_name\":\"笔\",\"winner_count\":2}");
        await(() -> commandStarts.size() == 1);
        assertEquals("芝麻开门 笔 2", commandStarts.get(0).command + " " + commandStarts.get(0).prizeName + " " + commandStarts.get(0).winnerCount);
        // One student sends a wrong command and the other the right one. Both round trips ensure
        // both were handled before the end trigger, so only the student with the right command
        // wins.
        other.getToolBoxVM().requestCommandLottery("开门");
        s.requestCommandLottery("芝麻开门");
        roundTrip(other);
        roundTrip(student);
        console.sendRequest("{\"message_type\":\"command_lottery_end_trigger\"}");
        await(() -> results.size() == 2);
        LPLotteryResultModel won = results.get(1);
        assertEquals("笔", won.prizeName);
        assertEquals(1, won.winners.size());
        assertEquals(user(student).number, won.winners.get(0).number);

        // blockingFirst turns the reply into a value or a thrown exception; the winner's call must
        // not throw.
        s.sendLotteryResult(won.id, "http://127.0.0.1/prize.png", "笔").blockingFirst();
        try {
            other.getToolBoxVM().sendLotteryResult(won.id, "", "笔").blockingFirst();
            fail("only a winner sends a result");
        } catch (LPException e) {
            // The non-winner's call is expected to fail with an LPException whose code is -1.
            assertEquals(-1, e.getCode());
        }
    }

    @Test
    public void questionsArePulledForTheirAuthorUnlessDisabled() {
        LiveRoom chemistry = join("CHMS01");
        // The second room disables questions, and the request returns an error with code -29 at
        // once instead of sending.
        assertEquals(-29, chemistry.getToolBoxVM().requestQuestionPullReq(new LPQuestionPullReqModel()).getCode());

        List<LPQuestionSendModel> sent = collect(s.getObservableOfQuestionSendRes());
        List<LPQuestionPullResModel> pulled = collect(s.getObservableOfQuestionPullRes());
        List<LPQuestionPullResModel> teacherPulled = collect(t.getObservableOfQuestionPullRes());
        // what the global view model's sendQuestion sends
        roomServer(student).sendRequest("{\"message_type\":\"question_send_req\",\"content\":\"为什么天是蓝的？\"}");
        await(() -> sent.size() == 1);
        assertEquals("为什么天是蓝的？", sent.get(0).content);
        LPQuestionPullReqModel pull = new LPQuestionPullReqModel();
        pull.number = user(teacher).number;
        // A null return means the student's pull for the teacher's number was accepted and sent.
        assertNull(s.requestQuestionPullReq(pull));
        t.requestQuestionPullReq(new LPQuestionPullReqModel());
        // Both the student and the teacher are expected to get a pull reply holding the one
        // question sent above.
        await(() -> pulled.size() == 1 && teacherPulled.size() == 1);
        assertEquals(1, pulled.get(0).list.size());
        assertEquals(1, teacherPulled.get(0).list.size());
    }

    @Test
    public void rollCallResultListsTheStudentsWhoDidNotAnswer() {
        LiveRoom answering = join("PHYS01");
        // This extra student's listener answers at once, which leaves the student without a
        // listener as the only one not answering.
        answering.setOnRollCallListener((duration, answer) -> answer.run());
        List<LPRoomRollCallResultModel> results = collect(t.getObservableOfRollCallResult());
        // The roll call is started with 1 as its argument.
        t.startRollCall(1);
        await(() -> results.size() == 1);
        assertEquals(1, results.get(0).nackList.size());
        assertEquals(user(student).number, results.get(0).nackList.get(0).number);
        // The result handed to subscribers is the same instance the view model keeps as its cached
        // result.
        assertSame(results.get(0), t.getCacheRollCallResult());
    }

    @Test
    public void quittingCompletesTheToolBoxStreams() {
        int[] completed = {0};
        for (Observable<?> stream : Arrays.asList(s.getObservableOfSnippetPublish(), s.getObservableOfSnippetParticipate(),
                s.getObservableOfSnippetSubmit(), s.getObservableOfSnippetPullRes(),
                s.getObservableOfAnswerRacerStart(), s.getObservableOfAnswerRacerEnd())) {
            // Each stream increments the shared counter only on completion; items and errors are
            // ignored.
            stream.subscribe(item -> { }, error -> { }, () -> completed[0]++);
        }
        student.quitRoom();
        // The count is checked right after quitRoom without waiting, so all six streams must
        // complete during that call.
        assertEquals(6, completed[0]);
    }
}
