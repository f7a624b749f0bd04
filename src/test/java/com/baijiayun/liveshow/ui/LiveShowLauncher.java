/*
 * Drives two live-show screens through one session under Robolectric, printing the student's
 * visible text and writing a PNG of it. setGifts installs the gift list before any room is
 * entered. start turns each SDK entry into a running activity and returns once that screen has
 * settled. launch starts the teacher's class, then the student's screen, exchanges chat, likes and
 * one gift, and lets the main looper run on briefly before the dump and the render.
 */
package com.baijiayun.liveshow.ui;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPLiveGiftModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start of the live show: a teacher and a student enter the in-process stand-in
 * through LiveShowSDKWithUI, the teacher starts the class, the student chats, likes and sends a
 * gift. Prints what the student's screen shows and saves it to target/liveshow.png.
 * Run it with mvn test -Dtest=LiveShowLauncher.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveShowLauncher extends StandInTestBase {

    /**
     * Starts the live show as the start class does and waits until the room is entered.
     */
    static ActivityController<LiveShowActivity> start(String code, String name) {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted on the shadow application before the screen exists, so any
        // check it makes during setup finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LPJoinCodeEnterRoomModel model = new LPJoinCodeEnterRoomModel();
        model.joinCode = code;
        model.userName = name;
        // Under Robolectric, enterRoom only records the started intent; the activity exists only
        // once the next line builds it from that intent.
        LiveShowSDKWithUI.enterRoom(app, model);
        // getNextStartedActivity consumes the intent enterRoom started, and setup runs the
        // activity through create, start and resume.
        ActivityController<LiveShowActivity> controller = Robolectric.buildActivity(LiveShowActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        LiveShowActivity activity = controller.get();
        // The wait ends on any of three outcomes: the loading view gone, the error panel shown, or
        // the activity finishing. The controller is returned in every case, so callers must check
        // which one happened.
        await(() -> activity.findViewById(R.id.loadingContainer).getVisibility() == View.GONE
                || activity.findViewById(R.id.errorContainer).getVisibility() == View.VISIBLE || activity.isFinishing());
        return controller;
    }

    /**
     * Ten gifts with placeholder images; gift 1 plays the full-screen animation.
     */
    static List<LPLiveGiftModel> setGifts(long sendTimeOut) {
        List<LPLiveGiftModel> gifts = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            LPLiveGiftModel gift = new LPLiveGiftModel();
            gift.giftId = i;
            // Even ids get the red like icon and odd ids the logo; for example, gift 2 is red and
            // gift 3 is the logo.
            gift.imgResId = i % 2 == 0 ? R.drawable.bjls_ic_like_red : R.drawable.bjls_ic_baijiayun_logo;
            gift.bigImgResId = gift.imgResId;
            // Only gift 1 gets the full-screen flag, so the gift sent in launch (id 2) takes the
            // ordinary path.
            gift.isShowBig = i == 1;
            gifts.add(gift);
        }
        LiveShowSDKWithUI.setGifts(gifts, sendTimeOut);
        return gifts;
    }

    @Test
    public void launch() throws Exception {
        setGifts(3000);
        LiveShowActivity teacher = start("PHYT01", "Ada Teacher").get();
        teacher.findViewById(R.id.btStartClass).performClick();
        LiveShowActivity student = start("PHYS01", "13812345678").get();
        await(() -> student.findViewById(R.id.videoView).getVisibility() == View.VISIBLE);
        teacher.getLiveRoom().getChatVM().sendMessage("欢迎来到直播间");
        student.getLiveRoom().getChatVM().sendMessage("老师好");
        student.findViewById(R.id.likeButton).performClick();
        student.findViewById(R.id.likeButton).performClick();
        // The wait ends only once the student's list holds exactly two children.
        await(() -> ((RecyclerView) student.findViewById(R.id.recyclerView)).getChildCount() == 2);
        LPLiveGiftModel gift = new LPLiveGiftModel();
        gift.giftId = 2;
        gift.count = 1;
        gift.name = "13812345678";
        // The sender is the student's own current user, so the gift goes out under the student's
        // id.
        gift.userId = student.getLiveRoom().getCurrentUser().getUserId();
        student.getLiveRoom().getLiveShowVM().requestSendGift(gift);
        await(() -> ((ViewGroup) student.findViewById(R.id.giftContainer)).getChildCount() > 0);
        // The main looper clock moves 600 ms ahead so delayed posts from the gift display run
        // before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        View root = student.getWindow().getDecorView();
        print(root);
        // The bitmap is sized from the laid-out decor view, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it fails if target does not
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/liveshow.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/liveshow.png");
    }

    /**
     * Walks the tree depth first and prints every non-empty TextView. A view that is INVISIBLE or
     * GONE is skipped along with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
