/*
 * Enters a room by join code under Robolectric with native graphics, then builds the activity that
 * the enter call started. It pumps the main looper until the loading cover is gone, the activity
 * is finishing, or 30 seconds pass. Once inside, it opens the settings, prints the title, the
 * visible toolbar buttons and the count of open windows, and draws the window into a PNG. The host
 * and the join code come from system properties, each with a default.
 */
package com.baijiayun.groupclassui;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;

import com.tencent.smtt.sdk.QbSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the group class by InteractiveClassUI against the running
 * stand-in, opens the settings, prints what the screen shows and saves target/group-class.png.
 * Run it with mvn test -Dtest=GroupClassLauncher (-Dcode=PHYS01 enters as a student).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class GroupClassLauncher {

    @Test
    public void start() throws IOException {
        // Set before enterRoom so that the room's requests go to this host.
        LiveSDK.setHost(System.getProperty("livecore.host", "http://127.0.0.1:8090/"));
        QbSdk.initTbsSettings(new HashMap<>(Collections.singletonMap(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false")));
        LPJoinCodeEnterRoomModel model = new LPJoinCodeEnterRoomModel();
        model.joinCode = System.getProperty("code", "PHYT01");
        model.userName = "Reader";
        Application app = RuntimeEnvironment.getApplication();
        InteractiveClassUI.enterRoom(app, model);
        // enterRoom only records a start intent, which getNextStartedActivity takes from the
        // shadow application; setup() then drives the activity through create, start and resume.
        GroupClassActivity activity = Robolectric.buildActivity(GroupClassActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        long deadline = System.currentTimeMillis() + 30000;
        View loading = activity.findViewById(R.id.activity_group_class_loading_container);
        // idle() runs the main-thread tasks that are due, and yield gives background threads a
        // turn, so entering can finish in between checks.
        while (loading.getVisibility() != View.GONE && !activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // On timeout or a finishing activity this prints and returns, so the test still passes
        // without a screenshot.
        if (loading.getVisibility() != View.GONE) {
            System.out.println("Not entered");
            return;
        }
        activity.findViewById(R.id.activity_group_class_setting).performClick();
        // Idling lets the settings window be added before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.activity_group_class_title)).getText());
        ViewGroup toolbar = activity.findViewById(R.id.activity_group_class_toolbar);
        // Index 0 is skipped on purpose; each visible child after it is cast to TextView, so a
        // visible child that is not a TextView would throw.
        for (int i = 1; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getVisibility() == View.VISIBLE) {
                System.out.println("Toolbar button: " + ((TextView) toolbar.getChildAt(i)).getText());
            }
        }
        ViewGroup windows = activity.findViewById(R.id.activity_group_class_window_container);
        System.out.println("Windows open: " + windows.getChildCount());
        View decor = activity.getWindow().getDecorView();
        // The decor size comes from the layout done in setup() under the 960x600dp landscape
        // qualifier.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and try-with-resources closes the stream
        // even if compress fails; PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/group-class.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/group-class.png");
        activity.finish();
    }
}
