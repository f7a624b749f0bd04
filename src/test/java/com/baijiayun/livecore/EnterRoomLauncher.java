/*
 * Enters a room by join code through LiveSDK and prints each launch step, then either the room
 * title and online count or the error code and message. The JUnit thread polls the main looper
 * until a callback has run or 30 s have passed.
 */
package com.baijiayun.livecore;

import android.os.Looper;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: enters a room of the running stand-in by join code and prints its title
 * and online count. Run it with mvn test -Dtest=EnterRoomLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterRoomLauncher {

    /**
     * Set by the success or the error callback; it ends the wait loop in enterRoom.
     */
    private boolean done;

    @Test
    public void enterRoom() {
        // The system properties livecore.host and code override the defaults, so the same launcher
        // can target another host or room.
        LiveSDK.setHost(System.getProperty("livecore.host", "http://127.0.0.1:8090/"));
        LPJoinCodeEnterRoomModel model = new LPJoinCodeEnterRoomModel();
        model.joinCode = System.getProperty("code", "PHYS01");
        model.userName = "Reader";
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), model, new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalStep) {
                System.out.println("step " + step + "/" + totalStep);
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                System.out.println("Entered \"" + liveRoom.getRoomTitle() + "\", " + liveRoom.getCurrentUserCount() + " online");
                // Quits as soon as the details are printed, so the connection does not outlive the
                // run.
                liveRoom.quitRoom();
                done = true;
            }

            @Override
            public void onLaunchError(LPError error) {
                System.out.println("Failed: " + error.getCode() + " " + error.getMessage());
                done = true;
            }
        });
        // Idling the main looper runs posted work, including the callbacks; after 30 s the loop
        // gives up without failing the test.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
