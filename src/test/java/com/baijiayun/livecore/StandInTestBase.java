package com.baijiayun.livecore;

import android.content.Context;
import android.os.Looper;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once per test class and points the SDK at it. The SDK hands its
 * replies to the main looper, which the tests idle while they wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = new StandInServer(0, 0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Points the SDK at the stand-in, and turns off the X5 web view's reports to its maker's
     * servers, so that no test reaches beyond this machine.
     */
    @Before
    public void pointAtServer() {
        LiveSDK.setHost(server.webUrl());
        QbSdk.initTbsSettings(new HashMap<>(Collections.singletonMap(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false")));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; fails after twenty seconds.
     */
    protected static void await(BooleanSupplier condition) {
        await(condition, 20000);
    }

    protected static void await(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /**
     * Waits until the server has handled, and answered to this client, all that it sent before.
     */
    protected static void roundTrip(LiveRoom room) {
        List<Object> answers = new ArrayList<>();
        room.getObservableOfBroadcastCache().subscribe(answers::add);
        room.requestBroadcastCache("round_trip");
        await(() -> !answers.isEmpty());
    }

    /**
     * Records what a launch reports.
     */
    protected static class Launch implements LPLaunchListener {
        public final List<String> steps = new ArrayList<>();
        public LiveRoom room;
        public LPError error;

        @Override
        public void onLaunchSteps(int step, int totalStep) {
            steps.add(step + "/" + totalStep);
        }

        @Override
        public void onLaunchSuccess(LiveRoom liveRoom) {
            room = liveRoom;
        }

        @Override
        public void onLaunchError(LPError error) {
            this.error = error;
        }

        public LiveRoom await() {
            StandInTestBase.await(() -> room != null || error != null);
            if (error != null) {
                throw new AssertionError("launch failed: " + error.getCode() + " " + error.getMessage());
            }
            return room;
        }
    }

    /**
     * Enters a room by join code and waits until it is entered.
     */
    protected static LiveRoom enter(String code, String name) {
        Launch launch = new Launch();
        LiveSDK.enterRoom(context(), code, name, null, null, launch);
        return launch.await();
    }
}
