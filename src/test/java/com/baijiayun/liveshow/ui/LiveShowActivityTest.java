/*
 * Runs the live-show activity end to end for a teacher and students in one process. It reads state
 * from views, toasts, dialogs and the RouterViewModel stored in each activity. start launches each
 * activity through LiveShowLauncher and records its controller, so quit can tear every room down
 * after the test. Helpers idle the main looper where a click or fragment transaction posts work,
 * and find views by id, by dialog-fragment tag or by exact text. Tests act through the UI or
 * straight through the LiveRoom an activity holds, and poll with await for state that arrives from
 * another participant.
 */
package com.baijiayun.liveshow.ui;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.context.OnLiveRoomListener;
import com.baijiayun.liveshow.ui.base.RouterViewModel;
import com.baijiayun.liveshow.ui.view.CustomerIndicator;
import com.baijiayun.liveshow.ui.view.shop.ShopContainerFragment;
import com.baijiayun.liveuibase.listeners.share.LPShareModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live show as LiveShowSDKWithUI starts it, a teacher (PHYT01) and students (PHYS01) in the
 * in-process stand-in.
 */
public class LiveShowActivityTest extends StandInTestBase {

    /**
     * Every controller started in the current test, in start order, for the teardown in quit.
     */
    private final List<ActivityController<LiveShowActivity>> controllers = new ArrayList<>();

    @Before
    public void gifts() {
        // Runs before each test, so every activity started in it sees the same gift setup.
        LiveShowLauncher.setGifts(3000);
    }

    @After
    public void quit() {
        for (ActivityController<LiveShowActivity> controller : controllers) {
            RouterViewModel router = router(controller.get());
            // Skipped when entry never produced a room or the room has already quit, as after a
            // failed entry or an explicit quitRoom.
            if (router.isLiveRoomInitialized() && !router.liveRoom.isQuit()) {
                if (router.liveRoom.isTeacher()) {
                    // A teacher's room requests class end before quitRoom, so a class started in a
                    // test does not stay started.
                    router.liveRoom.requestClassEnd();
                }
                router.liveRoom.quitRoom();
            }
            // Runs for every activity, including those whose room was skipped above.
            controller.get().clearStaticCallback();
        }
    }

    private ActivityController<LiveShowActivity> start(String code, String name) {
        ActivityController<LiveShowActivity> controller = LiveShowLauncher.start(code, name);
        controllers.add(controller);
        return controller;
    }

    private LiveShowActivity open(String code, String name) {
        return start(code, name).get();
    }

    private static RouterViewModel router(LiveShowActivity activity) {
        // ViewModelProvider on the activity returns the instance in its ViewModelStore, the same
        // one the activity gets, so writes such as lastClickTimeMillis reach it.
        return new ViewModelProvider(activity).get(RouterViewModel.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(LiveShowActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int visibility(LiveShowActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void click(View view) {
        view.performClick();
        // performClick may post work such as fragment transactions; idling the main looper runs it
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView(LiveShowActivity activity, String tag) {
        // Idles first so a pending dialog-fragment show is committed and the tag can be found;
        // requireView throws when the fragment has no view.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals the string, or null
     * when none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<CharSequence> chat(LiveShowActivity activity) {
        List<CharSequence> rows = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Reads only rows the RecyclerView has laid out, so rows scrolled out of view are missing;
        // each row must contain tvChatContent.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvChatContent)).getText());
        }
        return rows;
    }

    @Test
    public void entersWithLoadingStepsThenHeader() {
        LiveShowActivity teacher = open("PHYT01", "Ada Teacher");
        // The \1 back-reference forces both counts to match, so "3/3" passes and "2/3" fails,
        // meaning every loading step finished.
        assertTrue(text(teacher, R.id.tvLoading).matches("正在进入直播间 (\\d+)/\\1"));
        assertEquals("Ada Teacher", text(teacher, R.id.tvPresenterName));
        assertEquals(View.VISIBLE, visibility(teacher, R.id.headerGiftContainer));
        LiveShowActivity student = open("PHYS01", "Bob");
        assertEquals("Ada Teacher", text(student, R.id.tvPresenterName));
        // The header gift container shows for the teacher and is gone for the student.
        assertEquals(View.GONE, visibility(student, R.id.headerGiftContainer));
        // One student is in, and both screens show that count.
        await(() -> text(student, R.id.tvUserCount).equals("1 人观看") && text(teacher, R.id.tvUserCount).equals("1 人观看"));

        // An activity built without the launcher fails entry, shows the failure toast and finishes
        // itself.
        LiveShowActivity none = Robolectric.buildActivity(LiveShowActivity.class).setup().get();
        assertEquals("进教室失败", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void mainVideoFollowsClassAndTeacher() {
        LiveShowActivity student = open("PHYS01", "Bob");
        // A student entering before the teacher sees the ended tip.
        await(() -> text(student, R.id.tvTip).equals("直播已结束"));
        ActivityController<LiveShowActivity> teacherController = start("PHYT01", "Ada Teacher");
        LiveShowActivity teacher = teacherController.get();
        assertEquals(View.VISIBLE, visibility(teacher, R.id.btStartClass));
        teacher.findViewById(R.id.btStartClass).performClick();
        // After the start click, the teacher publishes and the student's main video shows with its
        // loading container hidden.
        await(() -> teacher.getLiveRoom().getRecorder().isPublishing() && visibility(student, R.id.videoView) == View.VISIBLE
                && visibility(student, R.id.loadingVideoContainer) == View.GONE);
        assertEquals(View.GONE, visibility(teacher, R.id.btStartClass));
        assertEquals(View.VISIBLE, visibility(teacher, R.id.cameraView));
        LiveShowActivity late = open("PHYS01", "Cat");
        // A student entering later gets the video view plus the camera-off tip.
        await(() -> text(late, R.id.tvTip).equals("主播未开摄像头") && visibility(late, R.id.videoView) == View.VISIBLE);

        // Stopping the teacher's activity detaches the recorder's video; restart and resume attach
        // it again.
        teacherController.pause().stop();
        assertFalse(teacher.getLiveRoom().getRecorder().isVideoAttached());
        teacherController.restart().resume();
        assertTrue(teacher.getLiveRoom().getRecorder().isVideoAttached());

        teacher.getLiveRoom().quitRoom();
        // The teacher quitting switches the student's tip to the presenter-away text.
        await(() -> text(student, R.id.tvTip).equals("主播不在，请稍等"));
        // Enters as teacher again; quit later ends the class and leaves this room too.
        open("PHYT01", "Ada Teacher");
    }

    @Test
    public void chatShowsBothUsersAndSends() {
        LiveShowActivity teacher = open("PHYT01", "Ada Teacher");
        // A phone-number name, which others see masked with four stars, as asserted below.
        LiveShowActivity student = open("PHYS01", "13812345678");
        student.findViewById(R.id.llChatContainer).performClick();
        View dialog = dialogView(student, "MessageSendFragment");
        EditText edit = dialog.findViewById(R.id.etMsgSend);
        // Send stays disabled while the field is empty.
        assertFalse(dialog.findViewById(R.id.tvSend).isEnabled());
        // One hundred copies of a single character, which reaches the length limit and raises the
        // toast.
        edit.setText(new String(new char[100]).replace('\0', '字'));
        assertEquals("最多输入100字", ShadowToast.getTextOfLatestToast());
        edit.setText("老师好");
        dialog.findViewById(R.id.tvSend).performClick();
        teacher.getLiveRoom().getChatVM().sendMessage("欢迎");
        // Other users see the sender's masked name, the sender sees its own message under a fixed
        // label, and two spaces separate name from text.
        await(() -> chat(teacher).toString().contains("138****5678  老师好") && chat(student).toString().contains("我  老师好")
                && chat(student).toString().contains("Ada Teacher  欢迎"));
        // Takes row 1 when any row text contains "[我", otherwise row 0, and expects that row's
        // first character in the teacher name colour.
        Spanned row = (Spanned) chat(student).get(chat(student).toString().contains("[我") ? 1 : 0);
        assertEquals(ContextCompat.getColor(student, R.color.bjy_live_message_name_text_color_teacher),
                row.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());

        // Fifteen teacher messages must bring up the student's new-message reminder.
        for (int i = 0; i < 15; i++) {
            teacher.getLiveRoom().getChatVM().sendMessage("消息 " + i);
        }
        await(() -> visibility(student, R.id.reminderContainer) == View.VISIBLE);
        // The reminder text needs a positive count with no leading zero, e.g. 3 followed by the
        // unit text.
        assertTrue(text(student, R.id.activity_live_room_new_message_reminder).matches("[1-9]\\d*条新消息"));
        student.findViewById(R.id.reminderContainer).performClick();
        // Tapping the reminder hides it and brings message 14 into the laid-out rows.
        await(() -> visibility(student, R.id.reminderContainer) == View.GONE && chat(student).toString().contains("消息 14"));
    }

    @Test
    public void studentSendsGiftsTheTeacherSees() {
        List<Integer> tapped = new ArrayList<>();
        // The host hook records the giftId of each tapped gift.
        LiveShowSDKWithUI.setGiftClickListener((view, room, extra, gift, position) -> tapped.add(gift.giftId));
        LiveShowActivity teacher = open("PHYT01", "Ada Teacher");
        LiveShowActivity student = open("PHYS01", "13812345678");
        assertEquals(View.GONE, visibility(teacher, R.id.giftButton));
        student.findViewById(R.id.giftButton).performClick();
        View dialog = dialogView(student, "GiftDialogFragment");
        // The gift page indicator has exactly two children.
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.recyclerViewIndicator)).getChildCount());
        click(dialog.findViewById(R.id.tvSendGift));
        assertEquals("请选择礼物", ShadowToast.getTextOfLatestToast());
        // A last click time of now puts the next send inside the throttle window and it toasts; 0
        // puts sends outside it again.
        router(student).lastClickTimeMillis = System.currentTimeMillis();
        click(dialog.findViewById(R.id.tvSendGift));
        assertEquals("请勿频繁送礼物", ShadowToast.getTextOfLatestToast());
        router(student).lastClickTimeMillis = 0;
        ((RecyclerView) dialog.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Tapping the first gift hands giftId 1 to the host hook.
        assertEquals(Arrays.asList(1), tapped);
        click(dialog.findViewById(R.id.tvSendGift));
        // The sent gift appears once on the teacher's screen with count "1".
        await(() -> ((ViewGroup) teacher.findViewById(R.id.giftContainer)).getChildCount() == 1 && text(teacher, R.id.tvGiftCount).equals("1"));
        assertEquals("138****5678", text(((ViewGroup) teacher.findViewById(R.id.giftContainer)).getChildAt(0), R.id.tvName));
        assertEquals(View.VISIBLE, visibility(teacher, R.id.giftView));
        // Sending also removes the gift dialog fragment.
        assertNull(student.getSupportFragmentManager().findFragmentByTag("GiftDialogFragment"));
    }

    @Test
    public void likesFloatHeartsAndCountOnce() {
        LiveShowActivity teacher = open("PHYT01", "Ada Teacher");
        LiveShowActivity student = open("PHYS01", "Bob");
        // Baseline taken from the room, since the count may not start at zero.
        int before = student.getLiveRoom().getLiveShowVM().getLiveLikeCount();
        student.findViewById(R.id.likeButton).performClick();
        student.findViewById(R.id.likeButton).performClick();
        assertEquals(2, ((ViewGroup) student.findViewById(R.id.heartLayout)).getChildCount());
        // Each click adds one heart and raises the shown count at once, before anything returns
        // from the room.
        assertEquals(String.valueOf(before + 2), text(student, R.id.tvLikeCount));
        // Advances the main looper 500 ms so the delayed like request is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> text(teacher, R.id.tvLikeCount).equals(String.valueOf(before + 2)) && student.getLiveRoom().getLiveShowVM().getLiveLikeCount() == before + 2);
        // After the room count reaches before + 2, the student's label still reads before + 2, so
        // the room's update does not add the local clicks a second time.
        assertEquals(String.valueOf(before + 2), text(student, R.id.tvLikeCount));
        teacher.findViewById(R.id.likeButton).performClick();
        // A teacher's click adds no heart.
        assertEquals(0, ((ViewGroup) teacher.findViewById(R.id.heartLayout)).getChildCount());

        // Brings the total to exactly 12345, which shows as "1.23w": 12345 / 10000 = 1.2345, cut
        // to two decimals.
        student.getLiveRoom().getLiveShowVM().requestSendLiveLike(12345 - before - 2);
        await(() -> text(teacher, R.id.tvLikeCount).equals("1.23w"));
    }

    @Test
    public void indicatorDropsItsDotsWhenOnePageIsLeft() {
        CustomerIndicator dots = new CustomerIndicator(context());
        dots.createIndicators(3, 2);
        // Going from three pages to one removes every dot rather than leaving a single one.
        dots.createIndicators(1, 0);
        assertEquals(0, dots.getChildCount());
    }

    @Test
    public void shareListsTheHostItemsAndHandsOnTheTap() {
        List<String> shared = new ArrayList<>();
        long[] roomId = {0};
        LiveShowSDKWithUI.setShareListener(new LiveShowSDKWithUI.LPRoomShareClickListener() {
            public void getShareData(Context context, long id, int groupId) { roomId[0] = id; }
            public List<LPShareModel> setShareList() {
                return Arrays.asList(new LPShareModel(R.drawable.bjls_ic_share, "微信"), new LPShareModel(R.drawable.bjls_ic_share, "朋友圈"));
            }
            public void handleShareItemClickListener(LPShareModel model) { shared.add(model.getShareIconText()); }
        });
        LiveShowActivity student = open("PHYS01", "Bob");
        // getShareData receives the room id during entry.
        assertEquals(20261216L, roomId[0]);
        student.findViewById(R.id.shareButton).performClick();
        RecyclerView list = dialogView(student, "ShareDialogFragment").findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        // Each item's label is shown in the tvGiftPrice view.
        assertEquals("微信", text(list.getChildAt(0), R.id.tvGiftPrice));
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the second item passes its model to handleShareItemClickListener and dismisses
        // the dialog.
        assertEquals(Arrays.asList("朋友圈"), shared);
        assertNull(student.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment"));
    }

    @Test
    public void shopOpensAndIsRemovedThroughTheRouterListener() {
        LiveShowActivity student = open("PHYS01", "Bob");
        student.findViewById(R.id.shopButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shop button places the shop fragment in shopContainer; its close button removes it.
        ShopContainerFragment shop = (ShopContainerFragment) student.getSupportFragmentManager().findFragmentById(R.id.shopContainer);
        shop.requireView().findViewById(R.id.ivShopClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(student.getSupportFragmentManager().findFragmentById(R.id.shopContainer));
    }

    @Test
    public void enterErrorShowsTheErrorPageAgainOnReEnter() {
        LiveShowActivity activity = open("NOPE00", "Bob");
        // A bad join code shows the error page with the server's message and the tech-support line
        // hidden.
        assertEquals(View.VISIBLE, visibility(activity, R.id.errorContainer));
        assertEquals("进入直播间失败", text(activity, R.id.tvErrorTitle));
        assertEquals("join code is invalid", text(activity, R.id.tvErrorContent));
        assertEquals(View.GONE, visibility(activity, R.id.tvTechSupport));
        // The action hides the error page at once and enters again; the same failure shows it
        // again.
        activity.findViewById(R.id.btErrorAction).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.errorContainer));
        await(() -> visibility(activity, R.id.errorContainer) == View.VISIBLE && activity.findViewById(R.id.tvErrorTitle) != null);
    }

    @Test
    public void roomErrorsGiveDialogToastAndReconnect() throws Exception {
        LiveShowActivity student = open("PHYS01", "Bob");
        // Reads the private roomListener by reflection so room errors can be raised directly.
        Field field = LiveRoomImpl.class.getDeclaredField("roomListener");
        field.setAccessible(true);
        OnLiveRoomListener listener = (OnLiveRoomListener) field.get(student.getLiveRoom());
        listener.onError(new LPError(-2, ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A -2 error shows the mobile-network dialog.
        assertNotNull(withText(dialog.getWindow().getDecorView(), "当前使用的是移动网络，观看直播会消耗流量"));
        listener.onError(new LPError(-2, ""));
        // A second -2 opens no new dialog and only toasts.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("正在使用移动网络", ShadowToast.getTextOfLatestToast());

        // A -11 error shows the loading screen, which hides once the room is re-entered;
        // isReConnect is set and the header is filled again.
        listener.onError(new LPError(-11, "lost"));
        assertEquals(View.VISIBLE, visibility(student, R.id.loadingContainer));
        await(() -> visibility(student, R.id.loadingContainer) == View.GONE);
        assertTrue(router(student).isReConnect);
        assertEquals("Ada Teacher", text(student, R.id.tvPresenterName));
    }

    @Test
    public void reconnectShowsTheTeachersVideoAgain() throws Exception {
        LiveShowActivity student = open("PHYS01", "Bob");
        open("PHYT01", "Ada Teacher").findViewById(R.id.btStartClass).performClick();
        Field field = LiveRoomImpl.class.getDeclaredField("roomListener");
        field.setAccessible(true);
        // Code 0 raises nothing and only waits for the playing state; -11 and -35 each raise one
        // error and must get back to that state.
        for (int code : new int[] {0, -11, -35}) {
            if (code != 0) ((OnLiveRoomListener) field.get(student.getLiveRoom())).onError(new LPError(code, "lost"));
            await(() -> visibility(student, R.id.loadingContainer) == View.GONE && visibility(student, R.id.videoView) == View.VISIBLE
                    && visibility(student, R.id.loadingVideoContainer) == View.GONE);
        }
    }

    @Test
    public void loginConflictClosesAndKickOutShowsTheEndDialog() {
        LiveShowActivity first = open("PHYT01", "Ada Teacher");
        LiveShowActivity teacher = open("PHYT01", "Ada Teacher");
        // A second entry on the teacher code finishes the first activity.
        await(first::isFinishing);
        LiveShowActivity student = open("PHYS01", "Bob");
        teacher.getLiveRoom().requestKickOutUser(student.getLiveRoom().getCurrentUser().getUserId());
        // Kicking out the student opens an AlertDialog with the ended text; its positive button
        // finishes the activity.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(withText(dialog.getWindow().getDecorView(), "直播已结束"));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(student.isFinishing());
    }

    @Test
    public void exitDialogEndsClassThroughTheHostHookAndVolumeKeys() {
        List<String> exits = new ArrayList<>();
        LiveShowActivity teacher = open("PHYT01", "Ada Teacher");
        teacher.findViewById(R.id.btStartClass).performClick();
        await(() -> teacher.getLiveRoom().isClassStarted());
        teacher.findViewById(R.id.closeContainer).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(dialog, "直接退出"));
        // Cancelling the exit dialog leaves the activity open.
        withText(dialog, "取消").performClick();
        assertFalse(teacher.isFinishing());

        // The hook gets a callback; calling exit lets the exit go on.
        LiveShowSDKWithUI.setRoomExitListener((context, callback) -> {
            exits.add("exit");
            callback.exit();
        });
        teacher.findViewById(R.id.closeContainer).performClick();
        // Ending the live show and exiting calls the hook once, finishes the activity and ends the
        // class.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "结束直播并退出").performClick();
        assertEquals(Arrays.asList("exit"), exits);
        assertTrue(teacher.isFinishing());
        await(() -> !teacher.getLiveRoom().isClassStarted());

        AudioManager audio = (AudioManager) teacher.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        // Volume down is handled and consumed, lowering the voice-call stream by one but not below
        // zero, so 0 stays 0.
        assertTrue(teacher.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        assertEquals(Math.max(0, volume - 1), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }
}
