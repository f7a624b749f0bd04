/*
 * Tests the group class UI through InteractiveClassUI with several activities at once, such as a
 * teacher and students entered into the same rooms, so that one user's action can be checked on
 * another user's screen. Rooms are entered by join code or by a signed student number, and await
 * from the base class polls until the asynchronous room events have arrived. Helpers look for
 * views only inside the window container, and they read the latest popup or dialog from
 * Robolectric's shadows. The popup and dialog state is shared by every activity in a test.
 */
package com.baijiayun.groupclassui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.baijiayun.groupclassui.dialog.CommonDialog;
import com.baijiayun.groupclassui.dialog.HandsUpRemindPopupWindow;
import com.baijiayun.groupclassui.dialog.QRcodeDialog;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.model.ResponderRecordModel;
import com.baijiayun.groupclassui.window.toolbox.responder.ResponderRobButton;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.liveuibase.toolbox.rollcall.RollCallStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group class as InteractiveClassUI starts it, against the stand-in server.
 */
@Config(qualifiers = "w960dp-h600dp-land")
public class GroupClassTest extends StandInTestBase {

    static GroupClassActivity open(String code, String name) {
        LPJoinCodeEnterRoomModel model = new LPJoinCodeEnterRoomModel();
        model.joinCode = code;
        model.userName = name;
        // The returned activity is the one built from the intent that this call has just queued.
        InteractiveClassUI.enterRoom(context(), model);
        return started();
    }

    /**
     * The sign is the MD5 of the room id, the user number and a fixed suffix, joined by hyphens;
     * if any of these parts changes, the room id here must change with it.
     */
    static GroupClassActivity openBySign(String number, String name, int groupId) {
        LPSignEnterRoomModel model = new LPSignEnterRoomModel();
        model.roomId = 20261216;
        model.userNumber = number;
        model.userName = name;
        model.userType = LPConstants.LPUserType.Student;
        model.groupId = groupId;
        model.sign = StandInServer.md5("20261216-" + number + "-standin-key-physics");
        InteractiveClassUI.enterRoom(context(), model);
        return started();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the queue, so each call after an
     * enterRoom gets its own activity, and two opens give two rooms that work independently.
     */
    private static GroupClassActivity started() {
        Intent intent = shadowOf((Application) context()).getNextStartedActivity();
        GroupClassActivity activity = Robolectric.buildActivity(GroupClassActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.activity_group_class_loading_container).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Floating windows are added as children here, so its child count is the number of open
     * windows.
     */
    private static ViewGroup windows(GroupClassActivity activity) {
        return activity.findViewById(R.id.activity_group_class_window_container);
    }

    /**
     * The search covers only the window container, so toolbar views, or a window that is not open,
     * give null.
     */
    private static <T extends View> T find(GroupClassActivity activity, int id) {
        return windows(activity).findViewById(id);
    }

    private static void startClass(GroupClassActivity teacher) {
        teacher.getLiveRoom().requestClassStart();
        await(() -> teacher.getLiveRoom().isClassStarted());
    }

    /** The texts of the toolbox entries shown, after a tap on the toolbox button. */
    private static List<String> openToolbox(GroupClassActivity teacher) {
        // popup() returns the latest popup of the whole application, so the popup opened by this
        // click must be the last one shown. The texts come out in depth-first layout order, and
        // every TextView inside is included.
        teacher.findViewById(R.id.activity_group_class_toolbox).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        List<String> texts = new ArrayList<>();
        collectTexts(popup.getContentView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Pre-order recursion: a view's own text comes before the texts of its children.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static View entry(String text) {
        List<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label. With no match, get(0)
        // throws.
        popup().getContentView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        // The clickable entry is taken to be the grandparent of the matching label; entry("点名")
        // relies on this when it reads the row's child at index 1.
        return (View) found.get(0).getParent().getParent();
    }

    private static PopupWindow popup() {
        return shadowOf((Application) context()).getLatestPopupWindow();
    }

    private static void idle(long millis) {
        // Advances the main looper clock by millis and runs the tasks that fall due; idle(0) only
        // runs tasks that are due now, such as a posted toast.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void toolboxEntriesFollowTemplateAndPartnerConfigAndSendTheChosenKey() {
        // In this room the toolbox has just two entries, and no class has started yet.
        GroupClassActivity oneOnOne = open("BIOT01", "Eve");
        assertEquals(List.of("网页", "计时器"), openToolbox(oneOnOne));
        entry("网页").performClick();
        // The toast is posted, so the looper must run before it can be read.
        idle(0);
        assertEquals("还未上课，请先上课", ShadowToast.getTextOfLatestToast());
        // The refused entry also closes the popup, clears the toolbox button's selection and opens
        // no window.
        assertFalse(popup().isShowing());
        assertFalse(oneOnOne.findViewById(R.id.activity_group_class_toolbox).isSelected());
        assertEquals(0, windows(oneOnOne).getChildCount());

        // This room's toolbox lists no entries at all.
        assertEquals(List.of(), openToolbox(open("CHMT01", "Cy")));

        GroupClassActivity teacher = open("PHYT01", "Ada");
        startClass(teacher);
        // Roll call is set to Going before the toolbox opens, so that its entry shows the dot.
        teacher.setRollCallStatus(RollCallStatus.Going);
        assertEquals(List.of("网页", "小黑板", "答题器", "抢答器", "计时器", "点名"), openToolbox(teacher));
        View dot = ((ViewGroup) entry("点名")).getChildAt(1);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The dot hides again once the status goes back to None and the looper has run.
        teacher.setRollCallStatus(RollCallStatus.None);
        idle(0);
        assertEquals(View.GONE, dot.getVisibility());
        // Choosing an entry closes the popup and adds that tool's window.
        entry("抢答器").performClick();
        assertFalse(popup().isShowing());
        assertNotNull(find(teacher, R.id.responder_publish_btn));
    }

    @Test
    public void settingsSwitchDefinitionsAndMirrorTheRoom() {
        GroupClassActivity student = open("PHYS01", "Stu");
        GroupClassActivity teacher = open("PHYT01", "Ada");
        List<LPMirrorModeModel> mirrors = new ArrayList<>();
        // Subscribing before the click makes sure the mirror event sent to the student is caught.
        student.getLiveRoom().getSpeakQueueVM().getObservableOfMirrorMode().subscribe(mirrors::add);

        teacher.findViewById(R.id.activity_group_class_setting).performClick();
        // For this teacher the settings offer 720 but not 1080.
        assertEquals(View.GONE, find(teacher, R.id.tv_resolution_1080).getVisibility());
        assertEquals(View.VISIBLE, find(teacher, R.id.tv_resolution_720).getVisibility());
        find(teacher, R.id.setting_ppt_definition_original).performClick();
        assertTrue(teacher.getLiveRoom().isPPTDefinitionOriginal());
        idle(0);
        assertEquals("课件已切换为原画", ShadowToast.getTextOfLatestToast());
        find(teacher, R.id.tv_resolution_720).performClick();
        assertEquals(LPConstants.LPResolutionType._720, teacher.getLiveRoom().getRecorder().getVideoDefinition());
        // Only the chosen resolution gets a background; the low one is left with null.
        assertNotNull(find(teacher, R.id.tv_resolution_720).getBackground());
        assertNull(find(teacher, R.id.tv_resolution_low).getBackground());

        find(teacher, R.id.setting_horizontal_mirror_tv).performClick();
        // The mirror control stays disabled right after the click, and the student's event then
        // arrives with isToAll set and horizonMirrorMode 1.
        assertFalse(find(teacher, R.id.setting_horizontal_mirror_tv).isEnabled());
        await(() -> !mirrors.isEmpty());
        assertTrue(mirrors.get(0).isToAll);
        assertEquals(1, mirrors.get(0).horizonMirrorMode);
        // Closing removes the settings window and clears the selected state of the toolbar button.
        find(teacher, R.id.setting_close_iv).performClick();
        assertEquals(0, windows(teacher).getChildCount());
        assertFalse(teacher.findViewById(R.id.activity_group_class_setting).isSelected());

        student.findViewById(R.id.activity_group_class_setting).performClick();
        // The student's settings do not show the room section.
        assertEquals(View.GONE, find(student, R.id.setting_room).getVisibility());
    }

    @Test
    public void publishedWebPageReachesTheStudentAndClosingAsksFirst() {
        GroupClassActivity student = open("PHYS01", "Stu");
        GroupClassActivity teacher = open("PHYT01", "Ada");
        startClass(teacher);
        openToolbox(teacher);
        entry("网页").performClick();
        EditText url = find(teacher, R.id.window_publish_browser_et_url);
        // The address has no scheme; the GO editor action loads it, and this is what enables
        // publishing.
        url.setText("127.0.0.1/page");
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(find(teacher, R.id.window_publish_browser_btn_publish).isEnabled());
        find(teacher, R.id.window_publish_browser_btn_publish).performClick();
        await(() -> find(student, R.id.window_publish_browser_web_view) != null);
        // The student receives the web view, but with its close control hidden.
        assertEquals(View.VISIBLE, find(student, R.id.window_publish_browser_web_view).getVisibility());
        assertEquals(View.GONE, find(student, R.id.window_titled_close).getVisibility());
        // The teacher's publish button changes its label once the publish has gone through.
        await(() -> "收回".contentEquals(((TextView) find(teacher, R.id.window_publish_browser_btn_publish)).getText()));

        find(teacher, R.id.window_titled_close).performClick();
        // Closing a published page asks first; the dialog shows the negative button and the red
        // positive one, not the blue one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bjysc_base_dialog_negative).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.bjysc_base_dialog_positive_blue).getVisibility());
        // Confirming closes the window at once for the teacher, and later for the student.
        dialog.findViewById(R.id.bjysc_base_dialog_positive_red).performClick();
        assertEquals(0, windows(teacher).getChildCount());
        await(() -> windows(student).getChildCount() == 0);
    }

    @Test
    public void webPageWindowOpenedWhilePublishedOffersTakeBackAndAsksOnClose() {
        GroupClassActivity teacher = open("PHYT01", "Ada");
        startClass(teacher);
        LPWebPageInfoModel page = new LPWebPageInfoModel();
        // Status 1 with a URL is sent through the toolbox view model before the window opens, so
        // the window starts in the published state.
        page.status = 1;
        page.url = "https://127.0.0.1/page";
        teacher.getLiveRoom().getToolBoxVM().requestOpenWebPage(page);
        await(() -> teacher.getLiveRoom().getToolBoxVM().getWebPageInfo() != null);
        openToolbox(teacher);
        entry("网页").performClick();
        idle(0);
        assertEquals("收回", ((TextView) find(teacher, R.id.window_publish_browser_btn_publish)).getText().toString());
        // Closing while published leaves the window open, because the confirmation is asked first.
        find(teacher, R.id.window_titled_close).performClick();
        assertEquals(1, windows(teacher).getChildCount());
    }

    @Test
    public void randomSelectStopsOnThePickedStudent() {
        GroupClassActivity student = open("PHYS01", "Pat");
        GroupClassActivity teacher = open("PHYT01", "Ada");
        List<LPRandomSelectValueModel> picks = new ArrayList<>();
        student.getLiveRoom().getObservableOfRandomSelect().subscribe(picks::add);
        // The trigger is sent as a raw room request, and the student's picks subscription records
        // the chosen user.
        teacher.getLiveRoom().sendJSCommonRoomRequest("{\"message_type\":\"random_select_trigger\"}");
        await(() -> find(student, R.id.bjysc_random_select_operate_btn) != null);
        View button = find(student, R.id.bjysc_random_select_operate_btn);
        // The button stays invisible while the names roll; 10 seconds of looper time lets the roll
        // stop.
        assertEquals(View.INVISIBLE, button.getVisibility());
        idle(10000);
        assertEquals(View.VISIBLE, button.getVisibility());
        ListView names = find(student, R.id.bjysc_random_select_names_container);
        View middle = null;
        for (int i = 0; i < names.getChildCount(); i++) {
            View row = names.getChildAt(i);
            // The middle row is the one that spans the vertical midpoint of the list: with a
            // height of 300 the midpoint is 150, so a row whose top is at most 150 and whose
            // bottom is above 150 counts.
            if (row.getTop() <= names.getHeight() / 2 && names.getHeight() / 2 < row.getBottom()) middle = row;
        }
        // Each row is used as a TextView, and the middle row must show the name of the first pick.
        assertEquals(picks.get(0).selectUser.name, ((TextView) middle).getText().toString());
        button.performClick();
        // Confirming the pick closes the window.
        assertEquals(0, windows(student).getChildCount());
    }

    @Test
    public void answerRacerGoesFromPublishToWinnerAndClosesForAll() {
        GroupClassActivity student = open("PHYS01", "Racer");
        GroupClassActivity teacher = open("PHYT01", "Ada");
        startClass(teacher);
        openToolbox(teacher);
        entry("抢答器").performClick();
        find(teacher, R.id.responder_plus_btn).performClick();
        // One tap on plus makes the countdown show 1.
        assertEquals("1", ((TextView) find(teacher, R.id.responder_countdown_time_tv)).getText().toString());
        List<Object> starts = new ArrayList<>();
        student.getLiveRoom().getToolBoxVM().getObservableOfAnswerRacerStart().subscribe(starts::add);
        find(teacher, R.id.responder_publish_btn).performClick();
        await(() -> find(teacher, R.id.responder_publish_success).getVisibility() == View.VISIBLE && !starts.isEmpty());
        // Idling runs what is due now, yet the rob button is still absent, because it only appears
        // after the prepare time.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the rob button waits the prepare time", robButton(student));
        await(() -> robButton(student) != null);
        ResponderRobButton rob = robButton(student);
        // A positive sum of margins shows that the button has been placed, so the click lands on
        // the button after it is set up.
        await(() -> ((FrameLayout.LayoutParams) rob.getLayoutParams()).leftMargin + ((FrameLayout.LayoutParams) rob.getLayoutParams()).topMargin > 0);
        rob.performClick();
        // The student's round trip comes before finish, so the grab is handled ahead of the end.
        roundTrip(student.getLiveRoom());
        find(teacher, R.id.responder_finish_btn).performClick();
        TextView winner = find(teacher, R.id.responder_bingo_user_tv);
        await(() -> "Racer".contentEquals(winner.getText()));
        // After the end, the student's rob button stops being clickable and shows an image.
        await(() -> !rob.isClickable() && rob.getDrawable() != null);

        TextView record = find(teacher, R.id.responder_record_tv);
        assertEquals(View.VISIBLE, record.getVisibility());
        // Tapping the record view toggles the list, which holds the one round; a second tap hides
        // the list again before editing again.
        record.performClick();
        ListView records = find(teacher, R.id.responder_record_listview);
        assertEquals(1, records.getAdapter().getCount());
        record.performClick();
        find(teacher, R.id.responder_edit_again_btn).performClick();
        assertEquals(View.VISIBLE, find(teacher, R.id.responder_to_publish_ll).getVisibility());

        // Closing the window ends the racer for both sides and removes the student's button.
        find(teacher, R.id.window_titled_close).performClick();
        await(() -> windows(teacher).getChildCount() == 0 && robButton(student) == null);
    }

    @Test
    public void racerCountdownGoesOnThroughTheRecordViewAndStopsAtARevoke() {
        GroupClassActivity teacher = open("PHYT01", "Ada");
        startClass(teacher);
        TestScheduler time = new TestScheduler();
        // The TestScheduler replaces the computation scheduler, so the countdowns move only by
        // advanceTimeBy or triggerActions. The finally block puts the default back for the other
        // tests.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        try {
            // A record list already filled in makes the record view available.
            teacher.getRouter().setObjectByKey(EventKey.ResponderRecord, new ArrayList<>(List.of(new ResponderRecordModel())));
            openToolbox(teacher);
            entry("抢答器").performClick();
            find(teacher, R.id.responder_publish_btn).performClick();
            await(() -> find(teacher, R.id.responder_publish_success).getVisibility() == View.VISIBLE);
            time.advanceTimeBy(10, TimeUnit.SECONDS);
            idle(0);
            // The view is toggled into the record list and back while the clock is running.
            find(teacher, R.id.responder_record_tv).performClick();
            find(teacher, R.id.responder_record_tv).performClick();
            time.triggerActions();
            idle(0);
            // After 10 simulated seconds the button shows 20 left, so the countdown kept going
            // through the record view.
            assertEquals("结束(20)", ((TextView) find(teacher, R.id.responder_finish_btn)).getText().toString());

            find(teacher, R.id.responder_revoke_btn).performClick();
            View edit = find(teacher, R.id.responder_to_publish_ll);
            await(() -> edit.getVisibility() == View.VISIBLE);
            // Advancing 30 more seconds, past the countdown's end, and a round trip must leave the
            // revoked racer on its edit view.
            time.advanceTimeBy(30, TimeUnit.SECONDS);
            idle(0);
            roundTrip(teacher.getLiveRoom());
            assertEquals(View.VISIBLE, edit.getVisibility());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    private static ResponderRobButton robButton(GroupClassActivity activity) {
        // Returns the first ResponderRobButton among the windows, or null if there is none.
        for (int i = 0; i < windows(activity).getChildCount(); i++) {
            if (windows(activity).getChildAt(i) instanceof ResponderRobButton) return (ResponderRobButton) windows(activity).getChildAt(i);
        }
        return null;
    }

    @Test
    public void groupAwardBadgeCountsAndItsCardFollowsDrags() {
        // The member enters by sign into group 1, the same group that the teacher awards.
        GroupClassActivity member = openBySign("g101", "Gia", 1);
        GroupClassActivity teacher = open("PHYT01", "Ada");
        TextView count = find(member, R.id.tvAwardCount);
        String before = count.getText().toString();
        teacher.getLiveRoom().getToolBoxVM().requestGroupAward(1, "Ada");
        // Only a change of the count text is awaited, so any new value passes.
        await(() -> !before.contentEquals(count.getText()));
        View badge = (View) count.getParent();
        // A down and an up at the same point count as a tap, which opens the group card with the
        // name, the same award count and the rank.
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        TextView name = find(member, R.id.tv_group_name);
        assertEquals("Red team", name.getText().toString());
        assertEquals(count.getText().toString(), ((TextView) find(member, R.id.tv_group_award_count)).getText().toString());
        assertEquals("小组排名：第1名", ((TextView) find(member, R.id.tv_group_rank)).getText().toString());
        // The card is the grandparent of the name view.
        View card = (View) name.getParent().getParent();
        int cardLeft = ((FrameLayout.LayoutParams) card.getLayoutParams()).leftMargin;
        // Dragging from (10,10) to (110,60) moves the card's left margin by dx = 110 - 10 = 100;
        // the top margin is not checked.
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 60, 0));
        assertEquals(cardLeft + 100, ((FrameLayout.LayoutParams) card.getLayoutParams()).leftMargin);
    }

    @Test
    public void teacherIsRemindedOfRaisedHandsAndConfirmsLeaving() {
        GroupClassActivity first = open("PHYS01", "Ann");
        GroupClassActivity second = open("PHYS01", "Bob");
        GroupClassActivity teacher = open("PHYT01", "Ada");
        first.findViewById(R.id.activity_group_class_hands_up).performClick();
        // popup() is shared by the whole application, so the teacher's reminder is the latest
        // popup.
        await(() -> popup() != null && popup().isShowing());
        PopupWindow remind = popup();
        TextView text = remind.getContentView().findViewById(R.id.bjysc_bottom_hands_up_remind_text);
        assertEquals("Ann正在举手", text.getText().toString());
        second.findViewById(R.id.activity_group_class_hands_up).performClick();
        // A second raised hand turns the reminder into a count.
        await(() -> "2人正在举手".contentEquals(text.getText()));
        first.findViewById(R.id.activity_group_class_hands_up).performClick();
        second.findViewById(R.id.activity_group_class_hands_up).performClick();
        // Once both hands are lowered, the reminder hides.
        await(() -> !remind.isShowing());
        // A reminder built directly for 10 hands colors the count: the span ends at index 2, right
        // after the two digits of "10".
        HandsUpRemindPopupWindow.Builder tenHands = new HandsUpRemindPopupWindow.Builder(teacher).build().setHandsUpCount(10, "Ann");
        TextView tenText = tenHands.getPopupWindow().getContentView().findViewById(R.id.bjysc_bottom_hands_up_remind_text);
        Spanned spanned = (Spanned) tenText.getText();
        assertEquals(2, spanned.getSpanEnd(spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0]));

        // Back opens a leave dialog without the red button; the negative button dismisses it and
        // the activity keeps running.
        teacher.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.bjysc_base_dialog_positive_red).getVisibility());
        dialog.findViewById(R.id.bjysc_base_dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(teacher.isFinishing());
        teacher.onBackPressed();
        // A second back press, confirmed with blue, finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.bjysc_base_dialog_positive_blue).performClick();
        assertTrue(teacher.isFinishing());
    }

    @Test
    public void singleNegativeDialogShowsItsButton() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup, so the views the dialog inflates use it.
        controller.get().setTheme(R.style.GroupClassTheme);
        CommonDialog dialog = new CommonDialog(controller.setup().get(), CommonDialog.ChoiceMode.Single_Negative).setNegative("知道了", null);
        dialog.show();
        View negative = dialog.findViewById(R.id.bjysc_base_dialog_negative);
        assertEquals(View.VISIBLE, negative.getVisibility());
        // The negative button dismisses the dialog even though its listener is null.
        negative.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void qrCodeDialogShowsTheUrlAndCloses() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.GroupClassTheme);
        FragmentActivity activity = controller.setup().get();
        String url = "http://127.0.0.1:8090/room/20261216";

        QRcodeDialog dialog = new QRcodeDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "qrcode");

        // Both the view and the image drawable are awaited before the bitmap is read.
        await(() -> dialog.getView() != null
                && ((ImageView) dialog.requireView().findViewById(R.id.ivQRcode)).getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.requireView().findViewById(R.id.ivQRcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Pixels go through luminance, hybrid binarization and a QR reader, and the decoded text
        // must equal the url argument.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
        dialog.requireView().findViewById(R.id.ivClose).performClick();
        // Idling lets the dismissal go through, so the fragment is no longer found by its tag.
        idle(0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("qrcode"));
    }
}
