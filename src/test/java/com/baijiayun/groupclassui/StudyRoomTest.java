/*
 * Drives the group-class study room end to end. Each test opens one GroupClassActivity per join
 * code through InteractiveClassUI and waits for the study-room container to appear. It then acts
 * as the tutor or a student by clicking views or calling StudyRoomVM requests, and asserts what
 * the other clients' views and observables show. The helpers find views by structure, such as the
 * first direct child of a type, a toolbar button by its text or popup content children, so they
 * depend on the container's child order. Controllers opened through open() share one list and are
 * torn down after each test, while the last test enters rooms without UI and quits them itself.
 */
package com.baijiayun.groupclassui;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baijiayun.groupclassui.container.StudyRoomContainer;
import com.baijiayun.groupclassui.dialog.NoteDialog;
import com.baijiayun.groupclassui.dialog.StudyHangDialog;
import com.baijiayun.groupclassui.dialog.StudyNoteDialog;
import com.baijiayun.groupclassui.dialog.StudyRankDialog;
import com.baijiayun.groupclassui.dialog.TimerNoteDialog;
import com.baijiayun.groupclassui.layer.StudyRoomLayer;
import com.baijiayun.groupclassui.layer.StudyRoomPlaceholderLayer;
import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomQuestion;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The study room of the group class (room 20261219: a tutor, two students, two seats), as
 * InteractiveClassUI starts it, against the stand-in server.
 */
@Config(qualifiers = "w960dp-h600dp-land")
public class StudyRoomTest extends StandInTestBase {
    /**
     * Collects each controller built by open() during the current test so close() can run every
     * one through its closing lifecycle; JUnit creates a new instance per test, so the list starts
     * empty each time.
     */
    private final List<ActivityController<GroupClassActivity>> controllers = new ArrayList<>();

    /**
     * Enters the room through InteractiveClassUI, then builds the activity from the intent that
     * call started, as recorded by Robolectric's shadow application, and setup() runs it through
     * create, start and resume. It returns only once the study-room container is in the view tree,
     * so callers can read its children right away.
     */
    private ActivityController<GroupClassActivity> open(String code, String name) {
        LPJoinCodeEnterRoomModel model = new LPJoinCodeEnterRoomModel();
        model.joinCode = code;
        model.userName = name;
        InteractiveClassUI.enterRoom(context(), model);
        // getNextStartedActivity hands out each started intent once, oldest first, so every open
        // depends on its own enterRoom call having started exactly one activity.
        ActivityController<GroupClassActivity> controller = Robolectric.buildActivity(GroupClassActivity.class,
                shadowOf((Application) context()).getNextStartedActivity()).setup();
        controllers.add(controller);
        await(() -> controller.get().findViewById(R.id.activity_group_class_study_room) != null);
        return controller;
    }

    @After
    public void close() {
        // Every controller is paused, stopped and destroyed in the order it was opened.
        for (ActivityController<GroupClassActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Sends the switch as the tutor, then waits until each listed student's view model reports the
     * new mode. The tutor's own view model is waited on only when it is also passed among the
     * students, as placeholdersKeepTheirPlaceInALayerBelowItsParentsTop does.
     */
    private static void switchMode(GroupClassActivity tutor, LPConstants.StudyRoomMode mode, GroupClassActivity... students) {
        tutor.getLiveRoom().getStudyRoomVM().requestStudyRoomModeSwitch(mode);
        for (GroupClassActivity student : students) {
            await(() -> student.getLiveRoom().getStudyRoomVM().getStudyRoomMode() == mode);
        }
    }

    /**
     * Returns the first direct child that is an instance of type, scanning in child order, or null
     * if none matches. It does not search deeper, so a match nested inside another group is not
     * found.
     */
    private static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) return type.cast(parent.getChildAt(i));
        }
        return null;
    }

    private static StudyRoomContainer container(GroupClassActivity activity) {
        return activity.findViewById(R.id.activity_group_class_study_room);
    }

    /**
     * The grab-seat button is taken to be the container's first direct ImageView, so an ImageView
     * placed before it would change what this returns.
     */
    private static View grabButton(GroupClassActivity activity) {
        return child(container(activity), ImageView.class);
    }

    /** How many seats of the activity show a video of the type. */
    private static int seats(GroupClassActivity activity, Class<? extends View> video) {
        // Counts the seat layer's tiles whose first child is of the given video type; LPVideoView
        // marks a seat shown as a remote video and LPCameraView the user's own camera. isInstance
        // is false for the null that an empty tile's getChildAt(0) returns, so empty tiles are not
        // counted.
        StudyRoomLayer layer = child(container(activity), StudyRoomLayer.class);
        int count = 0;
        for (int i = 0; i < layer.getChildCount(); i++) {
            View tile = layer.getChildAt(i);
            if (tile instanceof ViewGroup && video.isInstance(((ViewGroup) tile).getChildAt(0))) count++;
        }
        return count;
    }

    /**
     * Returns the first fragment of the type whose view exists. A dialog that is added but not yet
     * created, or already torn down, counts as absent, which lets the tests wait for a dialog to
     * close.
     */
    private static <T extends Fragment> T dialog(GroupClassActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return type.cast(fragment);
        }
        return null;
    }

    /**
     * Waits until such a dialog has a view, then looks it up again because the condition lambda
     * cannot hand back the fragment it found.
     */
    private static <T extends Fragment> T awaitDialog(GroupClassActivity activity, Class<T> type) {
        await(() -> dialog(activity, type) != null);
        return dialog(activity, type);
    }

    /**
     * The view at id is cast to TextView, so an id that is missing or points to another kind of
     * view throws instead of returning text.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    /**
     * Compares the displayed text of each direct TextView child of the toolbar with the resource
     * string. It returns null when this role's toolbar lacks that button, which the question test
     * uses to check that the tutor has none.
     */
    private static View toolbarButton(GroupClassActivity activity, int text) {
        ViewGroup toolbar = activity.findViewById(R.id.activity_group_class_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView && activity.getString(text).equals(((TextView) view).getText().toString())) return view;
        }
        return null;
    }

    /**
     * Reads the direct children of the PopupWindow shown most recently. When TextViews are
     * requested, those with empty text are skipped, so indexes 0 and 1 are the first two labelled
     * rows.
     */
    private static List<View> popupViews(Class<? extends View> type) {
        ViewGroup content = (ViewGroup) shadowOf((Application) context()).getLatestPopupWindow().getContentView();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i)) && !(type == TextView.class && ((TextView) content.getChildAt(i)).length() == 0)) {
                views.add(content.getChildAt(i));
            }
        }
        return views;
    }

    @Test
    public void seatsGrabbedUntilFullAndLayoutsByMode() {
        GroupClassActivity tutor = open("STDT01", "Gus").get(), ivy = open("STDS01", "Ivy").get(), jay = open("STDS02", "Jay").get();
        // With two seats, Ivy first sees two placeholders and a visible grab button.
        switchMode(tutor, LPConstants.StudyRoomMode.SelfStudy, ivy, jay);
        StudyRoomPlaceholderLayer placeholders = child(container(ivy), StudyRoomPlaceholderLayer.class);
        assertEquals(2, placeholders.getChildCount());
        assertEquals(View.VISIBLE, grabButton(ivy).getVisibility());

        // The tutor's grab fills one seat, which Ivy sees as one remote video.
        grabButton(tutor).performClick();
        await(() -> seats(ivy, LPVideoView.class) == 1);
        // Ivy's grab fills the second seat: she sees her own camera and Jay sees two remote
        // videos. With no seat left, the grab button is hidden for both students.
        grabButton(ivy).performClick();
        await(() -> seats(ivy, LPCameraView.class) == 1 && seats(jay, LPVideoView.class) == 2);
        assertEquals(View.GONE, grabButton(ivy).getVisibility());
        assertEquals(View.GONE, grabButton(jay).getVisibility());

        // performClick runs the listener even on a GONE view, so Jay still asks for a seat. The
        // refusal arrives as a NoteDialog with the fail tip and without the do-not-remind box.
        grabButton(jay).performClick();
        NoteDialog denied = awaitDialog(jay, NoteDialog.class);
        assertEquals(jay.getString(R.string.bjysc_study_room_grab_seat_fail_main_tip), text(denied, R.id.tvMainText));
        assertEquals(View.GONE, denied.requireView().findViewById(R.id.cbNoRemind).getVisibility());

        // The tip is the container's first direct TextView. It is captured before the switches so
        // its visibility and text can be read after each one.
        TextView tip = child(container(ivy), TextView.class);
        // Tutor mode hides the placeholders and the tip and puts the seat layer into its board
        // layout. Going on to Discuss brings the placeholders back and shows the switch-tutor tip.
        switchMode(tutor, LPConstants.StudyRoomMode.Tutor, ivy);
        assertEquals(View.GONE, placeholders.getVisibility());
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(child(container(ivy), StudyRoomLayer.class).isBoardLayout());
        switchMode(tutor, LPConstants.StudyRoomMode.Discuss, ivy);
        assertEquals(View.VISIBLE, placeholders.getVisibility());
        assertEquals(ivy.getString(R.string.bjysc_study_room_switch_tutor_tip), tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    @Test
    public void rankListsStudyTimesWithSharedRanksAndUpdatesLive() {
        GroupClassActivity tutor = open("STDT01", "Gus").get(), ivy = open("STDS01", "Ivy").get();
        toolbarButton(tutor, R.string.bjysc_study_room_rank).performClick();
        StudyRankDialog rank = awaitDialog(tutor, StudyRankDialog.class);
        ListView list = rank.requireView().findViewById(R.id.listView);
        // Waits for the count to reach five rather than only for the adapter, since the rows
        // arrive from the server.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        // getView with a null convertView builds a fresh row from the adapter's current data, so
        // no layout pass is needed to check rows that would be off screen.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Gus", ((TextView) first.findViewById(R.id.tvStudyUserName)).getText().toString());
        assertNotNull(first.findViewById(R.id.tvRank).getBackground());
        // Rows 3 and 4 have the same 00:30:00 duration and both show rank 4, with no rank
        // background and a disabled leave status. Row 0, Gus, has a background on its rank.
        for (int i = 3; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("4", ((TextView) row.findViewById(R.id.tvRank)).getText().toString());
            assertNull(row.findViewById(R.id.tvRank).getBackground());
            assertEquals("00:30:00", ((TextView) row.findViewById(R.id.tvStudyDuration)).getText().toString());
            assertEquals(tutor.getString(R.string.bjysc_study_room_study_seat_leave), ((TextView) row.findViewById(R.id.tvStudyStatus)).getText().toString());
            assertFalse(row.findViewById(R.id.tvStudyStatus).isEnabled());
        }

        // Ivy grabs a seat while the tutor's rank dialog stays open. Each poll rebuilds the rows
        // and finds Ivy's row by name, and it keeps waiting while her row is absent or her status
        // is not yet seat-up.
        grabButton(ivy).performClick();
        String seatUp = tutor.getString(R.string.bjysc_study_room_study_seat_up);
        await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (((TextView) row.findViewById(R.id.tvStudyUserName)).getText().toString().equals("Ivy")) {
                    return seatUp.equals(((TextView) row.findViewById(R.id.tvStudyStatus)).getText().toString());
                }
            }
            return false;
        });
    }

    @Test
    public void rankOpenedEmptyShowsTheRanksThatFollow() {
        GroupClassActivity tutor = open("STDT01", "Gus").get();
        // A dialog created with an empty list and shown directly must still fill its adapter when
        // the time-rank reply arrives after requestTimeRank.
        StudyRankDialog rank = new StudyRankDialog();
        rank.setStudyRankList(new ArrayList<>());
        rank.show(tutor.getSupportFragmentManager(), "rank");
        ListView list = awaitDialog(tutor, StudyRankDialog.class).requireView().findViewById(R.id.listView);
        tutor.getLiveRoom().getStudyRoomVM().requestTimeRank();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    @Test
    public void placeholdersKeepTheirPlaceInALayerBelowItsParentsTop() {
        GroupClassActivity tutor = open("STDT01", "Gus").get();
        // The tutor is passed as the student to wait on, since no student is in this room.
        switchMode(tutor, LPConstants.StudyRoomMode.SelfStudy, tutor);
        StudyRoomPlaceholderLayer placeholders = child(container(tutor), StudyRoomPlaceholderLayer.class);
        // Waits until the first placeholder has been measured and laid out with a height.
        await(() -> placeholders.getChildAt(0).getHeight() > 0);
        // Lays the layer out 100 px down inside its parent. getTop is relative to the layer, so a
        // child top of 0 checks that the placeholders are placed inside the layer and do not take
        // on its offset.
        placeholders.layout(0, 100, placeholders.getWidth(), 100 + placeholders.getHeight());
        assertEquals(0, placeholders.getChildAt(0).getTop());
    }

    @Test
    public void awayStudentIsHungUpWithMicAndCameraOffUntilTheEndButton() {
        GroupClassActivity tutor = open("STDT01", "Gus").get();
        ActivityController<GroupClassActivity> ivyController = open("STDS01", "Ivy");
        GroupClassActivity ivy = ivyController.get();
        switchMode(tutor, LPConstants.StudyRoomMode.Discuss, ivy);
        LPRecorder recorder = ivy.getLiveRoom().getRecorder();
        grabButton(ivy).performClick();
        // Discuss mode, a grabbed seat, attached audio and video, and Ivy's own camera tile must
        // all be in place before she leaves.
        await(() -> recorder.isAudioAttached() && recorder.isVideoAttached() && seats(ivy, LPCameraView.class) == 1);

        // userLeaving sends the activity's user-leave hint.
        ivyController.userLeaving();
        awaitDialog(ivy, TimerNoteDialog.class);
        // The away TimerNoteDialog comes first and is then replaced by StudyHangDialog. By then
        // the mic and camera are detached, the hang duration counts up from zero seconds, and
        // Ivy's camera tile is gone from the seats.
        StudyHangDialog hang = awaitDialog(ivy, StudyHangDialog.class);
        assertNull(dialog(ivy, TimerNoteDialog.class));
        assertFalse(recorder.isAudioAttached() || recorder.isVideoAttached());
        await(() -> text(hang, R.id.tvHangDuration).matches("00:00:0\\d"));
        await(() -> seats(ivy, LPCameraView.class) == 0);

        // The end-hang button closes the hang dialog.
        hang.requireView().findViewById(R.id.tvEndHang).performClick();
        await(() -> dialog(ivy, StudyHangDialog.class) == null);
    }

    @Test
    public void notesShowTheirTextAndTheTimerNoteCountsDown() {
        GroupClassActivity tutor = open("STDT01", "Gus").get();
        ActivityController<GroupClassActivity> ivyController = open("STDS01", "Ivy");
        GroupClassActivity ivy = ivyController.get();
        LPStudyRoomNote note = new LPStudyRoomNote();
        note.title = "今日目标";
        note.content = "完成第三章练习";
        // The tutor's note shows on Ivy's side with its title and content, and her confirm closes
        // it. The tutor gets no note dialog of its own.
        tutor.getLiveRoom().getStudyRoomVM().requestStudyRoomNote(note);
        StudyNoteDialog shown = awaitDialog(ivy, StudyNoteDialog.class);
        assertEquals("今日目标", text(shown, R.id.tvTitle));
        assertEquals("完成第三章练习", text(shown, R.id.tvContent));
        shown.requireView().findViewById(R.id.tvConfirm).performClick();
        await(() -> dialog(ivy, StudyNoteDialog.class) == null);
        assertNull(dialog(tutor, StudyNoteDialog.class));
        // Jay joins after the note was sent and still receives its content.
        assertEquals("完成第三章练习", text(awaitDialog(open("STDS02", "Jay").get(), StudyNoteDialog.class), R.id.tvContent));

        ivyController.userLeaving();
        // Leaving brings up the away dialog with only the positive button. Its text counts down
        // and is checked when it shows the still-here text with 4.
        TimerNoteDialog away = awaitDialog(ivy, TimerNoteDialog.class);
        assertEquals(ivy.getString(R.string.bjysc_study_room_away_tip), text(away, R.id.tvMainText));
        assertEquals(View.GONE, away.requireView().findViewById(R.id.tvNegative).getVisibility());
        await(() -> text(away, R.id.tvPositive).equals(ivy.getString(R.string.bjysc_study_room_still_here, 4)));
        away.requireView().findViewById(R.id.tvPositive).performClick();
        await(() -> dialog(ivy, TimerNoteDialog.class) == null);
    }

    @Test
    public void quickQuestionGetsTheTutorsAnswerWithBubbleDotAndRecord() {
        GroupClassActivity tutor = open("STDT01", "Gus").get(), ivy = open("STDS01", "Ivy").get();
        List<LPStudyRoomQuestion> asked = new ArrayList<>();
        // Records every question that reaches the tutor.
        tutor.getLiveRoom().getStudyRoomVM().getObservableOfQuestion().subscribe(asked::add);
        View question = toolbarButton(ivy, R.string.bjysc_study_room_question);
        assertNull(toolbarButton(tutor, R.string.bjysc_study_room_question));

        // Ivy's question popup has a quick-question row and a record row, and the second
        // ImageView, the new-record dot, is hidden.
        question.performClick();
        List<View> rows = popupViews(TextView.class);
        assertEquals(ivy.getString(R.string.bjysc_study_room_quick_question), ((TextView) rows.get(0)).getText().toString());
        assertEquals(ivy.getString(R.string.bjysc_study_room_question_record), ((TextView) rows.get(1)).getText().toString());
        assertEquals(View.GONE, popupViews(ImageView.class).get(1).getVisibility());
        rows.get(0).performClick();
        await(() -> asked.size() == 1);

        // The tutor's answer replaces Ivy's latest popup with a showing bubble whose first row
        // reads the new-message text.
        tutor.getLiveRoom().getStudyRoomVM().requestTutorAnswer(asked.get(0), "先画受力图");
        String newMsg = ivy.getString(R.string.bjysc_study_room_question_new_msg);
        await(() -> newMsg.equals(((TextView) popupViews(TextView.class).get(0)).getText().toString()));
        // The bubble is captured now because the next click makes a newer popup the latest.
        PopupWindow bubble = shadowOf((Application) context()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());

        // Reopening the menu shows the dot. That menu is then dismissed, and a click on the
        // bubble's first child opens the record as a StudyNoteDialog that contains the answer.
        question.performClick();
        assertEquals(View.VISIBLE, popupViews(ImageView.class).get(1).getVisibility());
        shadowOf((Application) context()).getLatestPopupWindow().dismiss();
        ((ViewGroup) bubble.getContentView()).getChildAt(0).performClick();
        String title = ivy.getString(R.string.bjysc_study_room_question_record);
        // Scans all fragments because more than one StudyNoteDialog may be present, while dialog()
        // returns only the first.
        await(() -> ivy.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof StudyNoteDialog && f.getView() != null
                && text(f, R.id.tvTitle).equals(title) && text(f, R.id.tvContent).contains("先画受力图")));
        // Once the record has been opened, the dot is hidden again.
        question.performClick();
        assertEquals(View.GONE, popupViews(ImageView.class).get(1).getVisibility());
    }

    /**
     * Adds each item the observable emits after this call to the returned list, which the tests
     * poll with await.
     */
    private static <T> List<T> record(Observable<T> observable) {
        List<T> list = new ArrayList<>();
        observable.subscribe(list::add);
        return list;
    }

    /** Waits until every message the server sent the user before this is handled. */
    private static void roundTrip(StudyRoomVM vm) {
        // A fresh subscriber means the first record it receives is the reply to this request. The
        // request works as a marker, assuming replies arrive in the order the requests were sent.
        List<List<LPStudyRoomQuestion>> records = record(vm.getObservableOfQuestionRecord());
        vm.requestQuestionRecord();
        await(() -> records.size() == 1);
    }

    @Test
    public void answersRecordsAndHangStatesAreEachStudentsOwnAndOnlyTutorsAnswer() {
        // Enters three rooms without any activity, so close() never touches them and they are quit
        // at the end.
        LiveRoom tutor = enter("STDT01", "Gus"), ivy = enter("STDS01", "Ivy"), jay = enter("STDS02", "Jay");
        StudyRoomVM ivyVM = ivy.getStudyRoomVM(), jayVM = jay.getStudyRoomVM();
        List<LPStudyRoomQuestion> asked = record(tutor.getStudyRoomVM().getObservableOfQuestion());
        List<LPStudyRoomQuestion> ivyAnswers = record(ivyVM.getObservableOfTutorAnswer()), jayAnswers = record(jayVM.getObservableOfTutorAnswer());
        List<Boolean> ivyHang = record(ivyVM.getObservableOfHangUp()), jayHang = record(jayVM.getObservableOfHangUp());
        List<List<LPStudyRoomQuestion>> ivyRecord = record(ivyVM.getObservableOfQuestionRecord());
        // Checked at once after subscribing, so it only shows that Jay's question stream replays
        // nothing.
        assertTrue(record(jayVM.getObservableOfQuestion()).isEmpty());

        ivyVM.requestQuickQuestion();
        await(() -> asked.size() == 1);
        // Jay, a student, tries to answer Ivy's question, and the round trip makes sure that
        // attempt is handled before the tutor answers. If it had been accepted, Ivy's first answer
        // would be Jay's and the check on "先读题" would not hold.
        jayVM.requestTutorAnswer(asked.get(0), "抄答案");
        roundTrip(jayVM);
        tutor.getStudyRoomVM().requestTutorAnswer(asked.get(0), "先读题");
        await(() -> ivyAnswers.size() == 1);
        assertEquals("先读题", ivyAnswers.get(0).answer);
        ivyVM.requestHangUp(true);
        await(() -> ivyHang.contains(true));
        // A second round trip lets any answer or hang event sent to Jay arrive before his lists
        // are checked for being empty.
        roundTrip(jayVM);
        assertTrue(jayAnswers.isEmpty() && jayHang.isEmpty());
        ivyVM.requestQuestionRecord();
        await(() -> ivyRecord.size() == 1);
        // Exactly one entry carries the tutor's answer, and 3001 must be the asker's number on
        // every entry.
        assertEquals(1, ivyRecord.get(0).stream().filter(q -> "先读题".equals(q.answer)).count());
        assertTrue(ivyRecord.get(0).stream().allMatch(q -> "3001".equals(q.from.number)));
        // Ending the hang emits false as Ivy's second hang event.
        ivyVM.requestHangUp(false);
        await(() -> ivyHang.size() == 2 && !ivyHang.get(1));
        for (LiveRoom room : new LiveRoom[]{tutor, ivy, jay}) {
            room.quitRoom();
        }
    }
}
