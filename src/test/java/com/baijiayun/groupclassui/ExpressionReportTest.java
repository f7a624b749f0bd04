/*
 * Robolectric tests of the expression report that the class screen opens after a class ends. Each
 * test enters rooms by join code and drives the class start and end from the teacher's room. It
 * catches the report activity from the next started intent, sets it up itself, and checks the
 * loaded URL, the labels, the user picker, the share flow and finishing. pageFinishes and
 * pageSends play the page's part by hand. close() resets the static share listener and the
 * scheduler hook, since both outlive a test.
 */
package com.baijiayun.groupclassui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.expression.ExpressionReportingAvtivity;
import com.baijiayun.groupclassui.expression.ExpressionReportingImpl;
import com.baijiayun.groupclassui.expression.ShareResult;
import com.baijiayun.groupclassui.util.ShareGroupClassModel;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The expression report after class. The X5 web view runs on the system web view here, whose
 * Robolectric shadow records loads but runs no script: the tests read the stand-in's page and
 * hand its reports to the bridge as its script does.
 */
@Config(qualifiers = "w960dp-h600dp-land")
public class ExpressionReportTest extends StandInTestBase {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final List<LiveRoom> rooms = new ArrayList<>();

    @After
    public void close() {
        // Closed newest first, so a report screen goes before the class screen that started it.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        rooms.forEach(LiveRoom::quitRoom);
        // The share listener is static on the activity class, so it would otherwise carry into the
        // next test, where the share icon is expected to be hidden.
        ExpressionReportingAvtivity.setShareListener(null);
        // Undoes the TestScheduler hook from the polling test.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    private GroupClassActivity open(String code, String name) {
        LPJoinCodeEnterRoomModel model = new LPJoinCodeEnterRoomModel();
        model.joinCode = code;
        model.userName = name;
        // enterRoom only starts an activity on the application; the test takes that intent and
        // builds and sets up the activity through Robolectric itself.
        InteractiveClassUI.enterRoom(context(), model);
        ActivityController<GroupClassActivity> c = Robolectric.buildActivity(GroupClassActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        opened.add(c);
        // Returns only once the loading container is gone, so callers get a room that has finished
        // loading.
        await(() -> c.get().findViewById(R.id.activity_group_class_loading_container).getVisibility() == View.GONE);
        return c.get();
    }

    private static void classStartAndEnd(LiveRoom teacher) {
        teacher.requestClassStart();
        // Waits for the start to land so the end request is not sent ahead of it.
        await(teacher::isClassStarted);
        teacher.requestClassEnd();
    }

    /** Waits until the class screen opens the report screen, and shows it. */
    private ExpressionReportingAvtivity report(GroupClassActivity host) {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(ExpressionReportingAvtivity.class.getName(), intent[0].getComponent().getClassName());
        ActivityController<ExpressionReportingAvtivity> c = Robolectric.buildActivity(ExpressionReportingAvtivity.class, intent[0]).setup();
        opened.add(c);
        return c.get();
    }

    private static android.webkit.WebView web(Activity report) {
        // The layout holds a wrapper web view; getView gives the platform WebView underneath,
        // whose Robolectric shadow records loads and JavaScript interfaces.
        return (android.webkit.WebView) ((WebView) report.findViewById(R.id.webView)).getView();
    }

    private static String loaded(Activity report) {
        return shadowOf(web(report)).getLastLoadedUrl();
    }

    /** What the page's script does: it sends all users' reports to the bridge. */
    private static void pageSends(Activity report) throws Exception {
        String page;
        try (InputStream in = new URL(loaded(report)).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // 14 is the length of the marker "var reports = ", so the JSON starts right after it and
        // ends before ";function show".
        int from = page.indexOf("var reports = ") + 14;
        // The page writes "</" as "<\/" inside its script; undoing that gives back the plain JSON.
        String json = page.substring(from, page.indexOf(";function show", from)).replace("<\\/", "</");
        ((ExpressionReportingAvtivity) shadowOf(web(report)).getJavascriptInterface("bridge")).send(json);
    }

    private static void pageFinishes(Activity report) {
        // The test calls the registered client's onPageFinished itself, with the last loaded URL,
        // so the screen reacts to a finished load.
        shadowOf(web(report)).getWebViewClient().onPageFinished(web(report), loaded(report));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<View> rows(Dialog dialog, int listId) {
        RecyclerView list = dialog.findViewById(listId);
        // Waits until the list lays out at least one row; the rows returned are the attached
        // children.
        await(() -> list.getChildCount() > 0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    @Test
    public void teacherReportOpensAfterClass() {
        GroupClassActivity teacher = open("PHYT01", "Ada");
        classStartAndEnd(teacher.getLiveRoom());
        ExpressionReportingAvtivity report = report(teacher);
        // The report URL carries the room id and the teacher's room token. The part after '#' is
        // the number of the user whose report is shown.
        assertEquals(server.webUrl() + "web/room/emotionReport?room_id=20261216&token=" + ((LiveRoomImpl) teacher.getLiveRoom()).getRoomToken()
                + "#" + teacher.getLiveRoom().getCurrentUser().getNumber(), loaded(report));
        pageFinishes(report);
        assertEquals("我的表情报告", text(report, R.id.tv_exp_title));
        // The teacher sees the bottom bar that opens the user picker; the student test expects it
        // gone.
        assertEquals(View.VISIBLE, report.findViewById(R.id.rl_exp_bottom).getVisibility());
    }

    /** A student polls: in class there is no report (2) and polling stops; after class it asks six times at most, then opens the report once made. */
    @Test
    public void studentPollsUntilTheReportIsMade() {
        LiveRoom teacher = enter("PHYT01", "Ada");
        rooms.add(teacher);
        GroupClassActivity student = open("PHYS01", "Tom");
        TestScheduler time = new TestScheduler();
        // Every computation-scheduler timer now runs on this TestScheduler, so polls happen only
        // when the test moves its clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        teacher.requestClassStart();
        await(() -> student.getLiveRoom().isClassStarted());
        // Logs are cleared before each phase so the assertions see only that phase's lines.
        ShadowLog.clear();
        new ExpressionReportingImpl(student.getRouter()).requestExpReportTask();
        // Runs what is due at time zero: the first poll, logged as "time : 0".
        time.triggerActions();
        await(() -> logs().contains("requestExpReportProgress : 2 : null"));
        time.advanceTimeBy(10, TimeUnit.SECONDS);
        // Runs the main-looper work queued by those ticks, so a late poll would be logged before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("time : 0", "requestExpReportProgress : 2 : null"), logs());

        ShadowLog.clear();
        teacher.requestClassEnd();
        await(() -> !student.getLiveRoom().isClassStarted());
        time.advanceTimeBy(10, TimeUnit.SECONDS);
        await(() -> logs().contains("requestExpReportProgress : 0 : null"));
        // Only the "time" lines are compared, since the progress answers are logged between them.
        assertEquals(Arrays.asList("time : 0", "time : 1", "time : 2", "time : 3", "time : 4", "time : 5"),
                logs().stream().filter(l -> l.startsWith("time")).collect(Collectors.toList()));

        classStartAndEnd(teacher);
        await(() -> !student.getLiveRoom().isClassStarted());
        // The teacher's room requests the report task and blocks for its first result before the
        // student's polls resume.
        teacher.requestExpReportTask().blockingFirst();
        // The class end reaches the screen's polling on the main looper: tick until a poll opens the report.
        await(() -> {
            time.advanceTimeBy(1, TimeUnit.SECONDS);
            return shadowOf(student).peekNextStartedActivity() != null;
        });
        ExpressionReportingAvtivity report = report(student);
        assertTrue(loaded(report).endsWith("#" + student.getLiveRoom().getCurrentUser().getNumber()));
        // Students see their own report and no user picker.
        assertEquals(View.GONE, report.findViewById(R.id.rl_exp_bottom).getVisibility());
    }

    @Test
    public void teacherReportTaskThatFailsIsLogged() {
        GroupClassActivity teacher = open("PHYT01", "Ada");
        // Points the SDK host at port 1 on the loopback address so the task request fails.
        LiveSDK.setHost("http://127.0.0.1:1/");
        ShadowLog.clear();
        new ExpressionReportingImpl(teacher.getRouter()).requestExpReportTask();
        await(() -> logs().stream().anyMatch(l -> l.startsWith("requestExpReportTask error")));
    }

    private static List<String> logs() {
        // The implementation logs under its class name with a prefix; only the message texts are
        // compared.
        return ShadowLog.getLogsForTag("******" + ExpressionReportingImpl.class.getName()).stream()
                .map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void teacherMovesBetweenReportsAndPicksAUser() throws Exception {
        GroupClassActivity teacher = open("PHYT01", "Ada");
        // Two more users enter, so the picker is expected to list three rows.
        rooms.add(enter("PHYS01", "Tom"));
        rooms.add(enter("PHYS01", "Eve"));
        classStartAndEnd(teacher.getLiveRoom());
        ExpressionReportingAvtivity report = report(teacher);
        pageSends(report);
        assertEquals("Ada", text(report, R.id.tv_exp_name));

        report.findViewById(R.id.rl_exp_bottom).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        List<View> rows = rows(users, R.id.rl_gc_user_list);
        assertEquals(3, rows.size());
        String middle = ((TextView) rows.get(1).findViewById(R.id.tv_gc_item_user_list_title)).getText().toString();
        // Picking a row closes the picker and loads that user's report; the name label changes
        // only after the page finishes.
        rows.get(1).performClick();
        assertFalse(users.isShowing());
        String middleUrl = loaded(report);
        pageFinishes(report);
        assertEquals(middle, text(report, R.id.tv_exp_name));

        report.findViewById(R.id.iv_exp_right).performClick();
        String next = loaded(report);
        report.findViewById(R.id.iv_exp_left).performClick();
        String previous = loaded(report);
        // The arrows change only the user number after '#': every URL shares the part before it,
        // and the test expects three different URLs.
        assertTrue(middleUrl.startsWith(next.substring(0, next.indexOf('#'))));
        assertEquals(3, Arrays.asList(middleUrl, next, previous).stream().distinct().count());
    }

    @Test
    public void shareHandsTheHostTheChosenTargetAndIsHiddenWithoutListener() throws Exception {
        GroupClassActivity teacher = open("PHYT01", "Ada");
        LiveRoom student = enter("PHYS01", "Tom");
        rooms.add(student);
        classStartAndEnd(teacher.getLiveRoom());
        ExpressionReportingAvtivity report = report(teacher);
        pageSends(report);
        report.findViewById(R.id.rl_exp_bottom).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        View tom = rows(users, R.id.rl_gc_user_list).stream().filter(r -> "Tom".equals(
                ((TextView) r.findViewById(R.id.tv_gc_item_user_list_title)).getText().toString())).findFirst().get();
        tom.performClick();
        pageFinishes(report);
        // Without a share listener, the share icon stays hidden after the page finishes.
        assertEquals(View.GONE, report.findViewById(R.id.iv_exp_share).getVisibility());

        List<ShareResult> shared = new ArrayList<>();
        ExpressionReportingAvtivity.setShareListener(new InteractiveClassUI.OnShareListener() {
            @Override
            public ArrayList<Target> getShareList() {
                return new ArrayList<>(Arrays.asList(new Target(1, "微信"), new Target(2, "朋友圈")));
            }

            @Override
            public void onShareClicked(Context context, ShareResult result) {
                shared.add(result);
            }
        });
        // Visibility is decided when a page finishes, so the icon appears only after another
        // finish once the listener is set.
        pageFinishes(report);
        assertEquals(View.VISIBLE, report.findViewById(R.id.iv_exp_share).getVisibility());

        report.findViewById(R.id.iv_exp_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        List<View> targets = rows(share, R.id.rlv_shape_list);
        assertEquals("朋友圈", ((TextView) targets.get(1).findViewById(R.id.tv_share_item_title)).getText().toString());
        targets.get(1).performClick();
        assertFalse(share.isShowing());
        ShareResult result = shared.get(0);
        // The result carries the chosen target's type, a title naming the shown user, that user's
        // report link, and an image URL whose content names the user in a text element.
        assertEquals(2, result.type);
        assertEquals("重磅! \"Tom\"表情报告来袭", result.title);
        assertEquals(loaded(report), result.link);
        String number = student.getCurrentUser().getNumber();
        assertTrue(result.link.endsWith("#" + number));
        // Fetches the share image and checks that the user's name appears in it.
        try (InputStream in = new URL(result.imgUrl).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(">Tom</text>"));
        }
    }

    @Test
    public void closeAndLeavingTheClassFinishTheReport() {
        GroupClassActivity teacher = open("PHYT01", "Ada");
        classStartAndEnd(teacher.getLiveRoom());
        ExpressionReportingAvtivity report = report(teacher);
        report.findViewById(R.id.iv_exp_close).performClick();
        assertTrue(report.isFinishing());

        classStartAndEnd(teacher.getLiveRoom());
        ExpressionReportingAvtivity second = report(teacher);
        assertFalse(second.isFinishing());
        // Destroying the class screen is expected to finish the open report. Its controller is
        // removed from the list so close() does not destroy it twice.
        opened.get(0).pause().stop().destroy();
        opened.remove(0);
        await(second::isFinishing);
    }

    /**
     * A share target offered by the listener. All targets share one icon, and the type is what the
     * result carries back.
     */
    private static class Target implements ShareGroupClassModel {
        final int type;
        final String text;

        Target(int type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public int getShareType() {
            return type;
        }

        @Override
        public int getShareIconRes() {
            return R.drawable.bjy_group_ic_exp_share;
        }

        @Override
        public String getShareIconText() {
            return text;
        }
    }
}
