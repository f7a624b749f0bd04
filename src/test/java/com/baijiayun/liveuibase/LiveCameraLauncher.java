/*
 * Renders the camera screen in a landscape 640x360 dp configuration. A teacher session starts
 * class and publishes video, and the camera link is printed. The screen is built from the intent
 * enterRoom starts and waited on until it is ready, then its state is printed and the decor view
 * is drawn to a PNG. Finally the class is ended and the run waits for the screen to close.
 */
package com.baijiayun.liveuibase;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.liveuibase.ascamera.AsCameraActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the "phone as camera" screen with LiveCameraWithUI against the in-process stand-in: the
 * room's teacher starts class and goes on stage, then the phone enters by the teacher's camera
 * link. Prints what the screen shows and saves it to target/ascamera.png.
 * Run it with mvn test -Dtest=LiveCameraLauncher.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class LiveCameraLauncher extends StandInTestBase {

    @Test
    public void launch() throws IOException {
        LiveRoom teacher = enter("PHYT01", "Ada");
        teacher.requestClassStart();
        await(teacher::isClassStarted);
        LPRecorder recorder = teacher.getRecorder();
        recorder.setPreview(new LPCameraView(context()));
        recorder.attachVideo();
        // The teacher publishes before the phone enters, the same state AsCameraActivityTest
        // prepares.
        recorder.publish();

        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        String url = server.cameraUrl(20261216, "1001");
        System.out.println("Camera link: " + url);
        // The two-argument entry registers no exit or conflict listener.
        LiveCameraWithUI.enterRoom(context(), url);
        AsCameraActivity activity = Robolectric.buildActivity(AsCameraActivity.class,
                shadowOf((Application) context()).getNextStartedActivity()).setup().get();
        ViewGroup loading = activity.findViewById(R.id.loadingContainer);
        View camera = activity.findViewById(R.id.cameraView);
        // The screen is ready once the loading container is empty and the camera view is shown;
        // isShown also needs every ancestor visible and the view attached.
        await(() -> loading.getChildCount() == 0 && camera.isShown());

        View decor = activity.getWindow().getDecorView();
        System.out.println("Camera preview shown: " + camera.isShown());
        System.out.println("Menu: switch camera, definition \"" + ((TextView) activity.findViewById(R.id.tvMenu)).getText() + "\", close");
        // Whether the error panel is shown is judged by its child count, not by its visibility.
        System.out.println("Error panel shown: " + (((ViewGroup) activity.findViewById(R.id.errorContainer)).getChildCount() > 0));
        // The bitmap size follows the laid-out decor view, which the configuration qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/ascamera.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/ascamera.png (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        teacher.requestClassEnd();
        // Ending the class is expected to finish the screen, so the run ends only once that
        // happens.
        await(activity::isFinishing);
        System.out.println("Class ended: the screen closes");
    }
}
