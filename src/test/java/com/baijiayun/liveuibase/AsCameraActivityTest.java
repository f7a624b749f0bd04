/*
 * Tests the phone-as-camera screen, mostly against a teacher seated by teacherInClass. Each screen
 * comes from the intent LiveCameraWithUI starts, and every controller is kept in screens for
 * teardown. Room events are driven by raw socket messages sent from the teacher's session, by
 * reflective calls on private members, or by lifecycle steps. Private state (liveRoom,
 * loadingWindow) is read by reflection. close runs after each test: it destroys any live screens,
 * then ends and quits the teacher, then resets the RxJava hooks.
 */
package com.baijiayun.liveuibase;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.context.OnLiveRoomListener;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.viewmodels.impl.LPBaseViewModel;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.liveuibase.ascamera.AsCameraActivity;
import com.baijiayun.liveuibase.base.BaseScreenActivity;
import com.baijiayun.liveuibase.loading.LoadingWindow;
import com.baijiayun.liveuibase.loading.ProgressBarWithNumber;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AsCameraActivityTest extends StandInTestBase {

    /**
     * Holds every controller start creates, including screens that later finish, so teardown can
     * destroy whichever are not yet destroyed.
     */
    private final List<ActivityController<AsCameraActivity>> screens = new ArrayList<>();
    /**
     * Stays null when a test seats no teacher, and is set back to null by the lost-connection test
     * so teardown skips it.
     */
    private LiveRoom teacher;

    @After
    public void close() {
        for (ActivityController<AsCameraActivity> screen : screens) {
            // Screens are torn down before the teacher leaves, and any screen already destroyed by
            // its test is skipped.
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        if (teacher != null) {
            if (teacher.isClassStarted()) teacher.requestClassEnd();
            // If the class was never started this wait is met at once; otherwise it holds the quit
            // back until the end is confirmed.
            await(() -> !teacher.isClassStarted());
            teacher.quitRoom();
        }
        // Drops the computation scheduler handler installed by the menu test, so its TestScheduler
        // does not carry into later tests.
        RxJavaPlugins.reset();
    }

    /** The teacher whose camera the phone becomes: in class and on stage. */
    private void teacherInClass() {
        teacher = enter("PHYT01", "Ada");
        teacher.requestClassStart();
        // Publishing waits for the class start to be confirmed, so the camera link below finds a
        // class in progress.
        await(teacher::isClassStarted);
        LPRecorder recorder = teacher.getRecorder();
        recorder.setPreview(new LPCameraView(context()));
        recorder.attachVideo();
        recorder.publish();
    }

    /** Starts the screen as LiveCameraWithUI does. */
    private AsCameraActivity start(String url, LiveCameraWithUI.LPRoomExitListener exit, LiveCameraWithUI.RoomEnterConflictListener conflict) {
        // enterRoom only records the started intent; the activity is built from it on the next
        // line and kept for teardown.
        LiveCameraWithUI.enterRoom(context(), url, exit, conflict);
        ActivityController<AsCameraActivity> screen = Robolectric.buildActivity(AsCameraActivity.class,
                shadowOf((Application) context()).getNextStartedActivity()).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screen of the teacher's camera, once it publishes. */
    private AsCameraActivity onCamera() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        // Camera permission is granted first, so the screen can open the camera without asking.
        AsCameraActivity activity = start(server.cameraUrl(20261216, "1001"), null, null);
        // The room null check runs first, so recorder() is not called before the activity has set
        // its liveRoom field.
        await(() -> room(activity) != null && recorder(activity).isPublishing() && recorder(activity).isVideoAttached());
        return activity;
    }

    /**
     * Reads a private field declared on AsCameraActivity itself, not on a superclass. A missing
     * name or an access failure turns into an AssertionError, so the test fails instead of
     * erroring.
     */
    private static Object field(AsCameraActivity activity, String name) {
        try {
            Field field = AsCameraActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static LiveRoom room(AsCameraActivity activity) {
        return (LiveRoom) field(activity, "liveRoom");
    }

    private static LPRecorder recorder(AsCameraActivity activity) {
        return room(activity).getRecorder();
    }

    /**
     * Sends a raw message through the teacher's room server socket. value is turned into a string,
     * and more holds name and Boolean pairs. For example, send(t, "user_id", id, "video_on",
     * false) gives {"message_type":t,"user_id":"<id>","video_on":false}. An odd count in more
     * throws ArrayIndexOutOfBoundsException, and a non-Boolean in a value slot throws
     * ClassCastException.
     */
    private void send(String type, String key, Object value, Object... more) {
        LPWSServer socket = ((LPBaseViewModel) teacher.getSpeakQueueVM()).getLPSDKContext().getRoomServer();
        JsonObject json = new JsonObject();
        json.addProperty("message_type", type);
        json.addProperty(key, String.valueOf(value));
        for (int i = 0; i < more.length; i += 2) json.addProperty((String) more[i], (Boolean) more[i + 1]);
        socket.sendRequest(json);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Expects the dialog's content to hold one ViewGroup whose children are all TextViews, and
     * clicks each one whose text matches. With no match, nothing is clicked.
     */
    private static void click(Dialog dialog, String text) {
        ViewGroup list = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) list.getChildAt(i).performClick();
        }
    }

    @Test
    public void entersByLinkThenPublishesTheCamera() {
        teacherInClass();
        AsCameraActivity activity = onCamera();
        ProgressBarWithNumber bar = ((LoadingWindow) field(activity, "loadingWindow")).getView().findViewById(R.id.window_loading_progressbar);
        assertEquals(0xFFFF9800, bar.getProgressTintList().getDefaultColor());
        // Once entry completes, the loading container is expected to hold no children.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.loadingContainer)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraView).getVisibility());
        // The replaced user's number matches the user number in the camera link.
        assertEquals("1001", room(activity).getSpeakQueueVM().getReplacedUser().getNumber());
        // The definition label starts at the low setting.
        assertEquals(activity.getString(R.string.base_live_definition_low), text(activity.getWindow().getDecorView(), R.id.tvMenu));

        // A link with other room and user numbers is expected to close its screen by itself.
        AsCameraActivity notStarted = start(server.cameraUrl(20261217, "1101"), null, null);
        await(notStarted::isFinishing);
    }

    @Test
    public void menuHidesAfterThirtySecondsAndSetsTheDefinition() {
        TestScheduler clock = new TestScheduler();
        // The TestScheduler is installed before the screen starts, so its timers on the
        // computation scheduler move only when advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        teacherInClass();
        AsCameraActivity activity = onCamera();
        View menu = activity.findViewById(R.id.menuContainer);
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        // The hide is awaited rather than asserted at once, because it may be delivered after the
        // clock moves.
        await(() -> menu.getVisibility() == View.GONE);
        long now = SystemClock.uptimeMillis();
        // A touch down on the video area brings the menu back and restarts its countdown. After 29
        // more seconds, with posted work run by idle, the menu is still visible.
        activity.findViewById(R.id.videoContainer).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, menu.getVisibility());
        clock.advanceTimeBy(29, TimeUnit.SECONDS);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, menu.getVisibility());

        activity.findViewById(R.id.tvMenu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The definition dialog is expected to list four entries, and picking the high one sets
        // both the recorder's definition and the label.
        assertEquals(4, items.getChildCount());
        String high = activity.getString(R.string.base_live_definition_high);
        click(dialog, high);
        assertEquals(LPConstants.LPResolutionType.HIGH, recorder(activity).getVideoDefinition());
        assertEquals(high, text(activity.getWindow().getDecorView(), R.id.tvMenu));
    }

    @Test
    public void roomEventsCloseTheScreen() {
        teacherInClass();
        AsCameraActivity activity = onCamera();
        String userId = room(activity).getCurrentUser().getUserId();
        // Turning video off remotely stops publishing and shows the placeholder. Turning it back
        // on reattaches video, and the stop trigger finishes the screen.
        send("media_remote_control_trigger", "user_id", userId, "video_on", false);
        await(() -> !recorder(activity).isPublishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPlaceholder).getVisibility());
        send("media_remote_control_trigger", "user_id", userId, "video_on", true);
        await(() -> recorder(activity).isVideoAttached());
        send("as_camera_stop_trigger", "user_id", userId);
        await(activity::isFinishing);

        // Each onCamera call opens a fresh screen with the same link, because the previous one has
        // finished.
        AsCameraActivity second = onCamera();
        // A presenter change with an empty presenter id is expected to close the screen.
        send("presenter_change_trigger", "presenter_id", "");
        await(second::isFinishing);

        AsCameraActivity kicked = onCamera();
        teacher.requestKickOutUser(room(kicked).getCurrentUser().getUserId(), false);
        // Kicking the user raises an AlertDialog, and the screen finishes only once its positive
        // button is clicked.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(kicked::isFinishing);

        AsCameraActivity ended = onCamera();
        teacher.requestClassEnd();
        await(ended::isFinishing);
        // Ending the class finishes the screen and leaves the class-end text as the latest toast.
        assertEquals(ended.getString(R.string.base_live_class_end_le), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginElsewhereGoesToTheConflictListener() {
        teacherInClass();
        List<LPConstants.LPEndType> conflicts = new ArrayList<>();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        // The conflict listener records the end type and calls exit, which lets the first screen
        // finish.
        AsCameraActivity first = start(server.cameraUrl(20261216, "1001"), null, (Context ctx, LPConstants.LPEndType type, LiveCameraWithUI.LPRoomExitCallback cb) -> {
            conflicts.add(type);
            cb.exit();
        });
        await(() -> recorder(first).isPublishing());
        Launch phone = new Launch() { };
        // A second entry with the same camera link, made directly through LiveSDK, is expected to
        // push the first screen out with end type Android.
        LiveSDK.enterRoom(context(), server.cameraUrl(20261216, "1001"), phone);
        phone.await();
        await(first::isFinishing);
        // The second session quits itself, because teardown only knows about screens and the
        // teacher.
        phone.room.quitRoom();
        assertEquals(List.of(LPConstants.LPEndType.Android), conflicts);
    }

    @Test
    public void wrongLinkShowsTheErrorPanel() {
        // The sign value in this link is not accepted, so entry ends on the error panel.
        AsCameraActivity activity = start(server.webUrl() + "web/room/enter?room_id=20261216&user_number=9&sign=bad", null, null);
        await(() -> activity.findViewById(R.id.base_error_content) != null && activity.findViewById(R.id.base_error_content).isShown());
        View panel = activity.findViewById(R.id.errorContainer);
        assertEquals(activity.getString(R.string.base_live_override_error), text(panel, R.id.base_error_content));
        assertEquals(activity.getString(R.string.base_live_enter_room), text(panel, R.id.base_error_positive));
        assertEquals("退出", text(panel, R.id.base_error_negative));
        panel.findViewById(R.id.base_error_positive).performClick();
        // Retrying puts a single loading view back, then the panel returns and its negative button
        // finishes the screen.
        await(() -> ((ViewGroup) activity.findViewById(R.id.loadingContainer)).getChildCount() == 1);
        await(() -> activity.findViewById(R.id.base_error_negative) != null && activity.findViewById(R.id.base_error_negative).isShown());
        activity.findViewById(R.id.base_error_negative).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentAddedToTheBackStackIsPoppedByBack() throws Exception {
        AsCameraActivity activity = start(server.webUrl() + "web/room/enter?room_id=20261216&user_number=9&sign=bad", null, null);
        await(() -> activity.findViewById(R.id.base_error_content) != null && activity.findViewById(R.id.base_error_content).isShown());
        // addFragment is declared on BaseScreenActivity and reached by reflection. The boolean is
        // passed as true, and the assertions expect back to pop the fragment rather than finish
        // the activity.
        Method add = BaseScreenActivity.class.getDeclaredMethod("addFragment", int.class, Fragment.class, boolean.class, String.class);
        add.setAccessible(true);
        add.invoke(activity, android.R.id.content, new Fragment(), true, "extra");
        // Idling runs the pending fragment commit, so back has an entry to pop.
        shadowOf(activity.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("extra"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lostConnectionReconnectsThenShowsTheErrorPanel() {
        teacherInClass();
        AsCameraActivity activity = onCamera();
        server.stop();
        try {
            await(() -> activity.findViewById(R.id.base_error_content) != null && activity.findViewById(R.id.base_error_content).isShown());
            assertTrue(activity.isReconnect());
            assertEquals(activity.getString(R.string.base_live_reconnect_tip), text(activity.findViewById(R.id.errorContainer), R.id.base_error_content));
        } finally {
            // The teacher is cleared so close skips ending the class and quitting. startServer
            // brings the server back for later tests.
            teacher = null;
            startServer();
        }
    }

    @Test
    public void reconnectAnnouncesTheCameraAgain() throws Exception {
        teacherInClass();
        AsCameraActivity activity = onCamera();
        List<String> published = new ArrayList<>();
        // Video-on publish ids are compared with user ids below, so the test relies on the phone's
        // media id being its user id.
        teacher.getSpeakQueueVM().getObservableOfMediaPublish().filter(IMediaModel::isVideoOn).subscribe(m -> published.add(m.getMediaId()));
        List<String> ready = new ArrayList<>();
        teacher.getPlayer().addPlayerListener(new LPPlayerListener() {
            public void onReadyToPlay(String id) { ready.add(id); }
            public void onPlayVideoSuccess(String id) { }
            public void onPlayAudioSuccess(String id) { }
            public void onPlayClose(String id) { }
            public void onStreamConnectionChange(String id, boolean connected) { }
        });
        // The private roomListener is invoked directly to inject each error code. Each code is
        // expected to produce a fresh user id, which the teacher then sees both published and
        // ready to play.
        Field listener = LiveRoomImpl.class.getDeclaredField("roomListener");
        listener.setAccessible(true);
        for (int code : new int[] {-11, -35}) {
            String before = room(activity).getCurrentUser().getUserId();
            ((OnLiveRoomListener) listener.get(room(activity))).onError(new LPError(code, "lost"));
            await(() -> !before.equals(room(activity).getCurrentUser().getUserId()) && published.contains(room(activity).getCurrentUser().getUserId())
                    && ready.contains(room(activity).getCurrentUser().getUserId()));
        }
        assertTrue(recorder(activity).isPublishing() && recorder(activity).isVideoAttached());
    }

    @Test
    public void backgroundStopsPublishingAndDeniedCameraIsReported() {
        teacherInClass();
        AsCameraActivity activity = onCamera();
        ActivityController<AsCameraActivity> screen = screens.get(0);
        // Pausing and stopping the screen stops publishing, and restarting it resumes both
        // publishing and video.
        screen.pause().stop();
        assertFalse(recorder(activity).isPublishing());
        screen.restart().start().resume();
        assertTrue(recorder(activity).isPublishing() && recorder(activity).isVideoAttached());

        List<LPUserModel> updates = new ArrayList<>();
        teacher.getOnlineUserVM().getObservableOfUserUpdate().subscribe(updates::add);
        // A denied camera result is expected to reach the teacher as a user update with
        // PermissionDeny and to show a dialog.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        await(() -> !updates.isEmpty() && updates.get(updates.size() - 1).videoState == LPConstants.MediaState.PermissionDeny);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closeAsksTheExitListenerAndDestroyQuitsTheRoom() {
        teacherInClass();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        List<LiveCameraWithUI.LPRoomExitCallback> asked = new ArrayList<>();
        // The exit listener keeps the callback instead of answering, so the test decides the
        // outcome. cancel leaves the screen open, and exit finishes it.
        AsCameraActivity activity = start(server.cameraUrl(20261216, "1001"), (ctx, cb) -> asked.add(cb), null);
        await(() -> recorder(activity).isPublishing());
        activity.findViewById(R.id.ivClose).performClick();
        assertEquals(1, asked.size());
        asked.get(0).cancel();
        assertFalse(activity.isFinishing());
        asked.get(0).exit();
        assertTrue(activity.isFinishing());
        // The room is read before destroy, so the quit check applies to the same object
        // afterwards.
        LiveRoom room = room(activity);
        screens.get(0).pause().stop().destroy();
        assertTrue(room.isQuit());
    }
}
