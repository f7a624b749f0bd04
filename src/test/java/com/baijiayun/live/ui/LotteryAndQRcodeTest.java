/*
 * Drives two UI pieces under Robolectric: the lottery egg animation fragment and the QR-code
 * dialog, each shown in a fresh FragmentActivity. RxJava's computation scheduler is replaced by a
 * TestScheduler, so the one-second countdown steps advance only when the test moves that clock.
 * Main-looper work such as animations and posted callbacks advances separately through idle. The
 * lottery tests follow the fall, the 3-2-1 countdown and the burst, and check that the dismiss
 * listener fires at most once, even when the view is destroyed part way. The QR test reads the
 * shown bitmap back with ZXing to prove it encodes the URL.
 */
package com.baijiayun.live.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baijiayun.live.ui.scanner.QRcodeDialog;
import com.baijiayun.live.ui.toolbox.lottery.LotteryAnimFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LotteryAndQRcodeTest {

    /**
     * Installed as the computation scheduler in setUp, so Rx timers created there fire only when
     * the test calls advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Counts calls to the lottery's anim listener; every test expects it to end at 0 or 1.
     */
    private final AtomicInteger dismissed = new AtomicInteger();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // The handler must be in place before any fragment is shown, because the computation
        // scheduler is fetched when a timer is created; tearDown's reset restores the real
        // schedulers for later tests.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Runs main-looper tasks due within the given virtual time, which drives view animations and
     * posted callbacks; idle(0) runs only the tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * One countdown step: advance the Rx clock by a second, then flush the main-thread work the
     * emission posted, so the label shows the new value before the next assertion.
     */
    private void tick() {
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(0);
    }

    /**
     * commitNow attaches the fragment synchronously, so its view exists when this returns; each
     * fragment reports to the shared dismissed counter.
     */
    private LotteryAnimFragment showLottery() {
        LotteryAnimFragment lottery = new LotteryAnimFragment();
        lottery.setAnimListener(dismissed::incrementAndGet);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lottery).commitNow();
        return lottery;
    }

    /**
     * Returns null whenever the label is not VISIBLE, so a null check covers both the state before
     * the fall and the state after the burst.
     */
    private static String countDown(LotteryAnimFragment lottery) {
        TextView view = lottery.requireView().findViewById(R.id.tvCountDown);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void eggFallsCountsDownBurstsAndDismissesOnce() {
        LotteryAnimFragment lottery = showLottery();
        ImageView egg = lottery.requireView().findViewById(R.id.ivEgg);
        // Before any looper time passes the egg sits above its resting place, with a negative
        // translation.
        assertTrue(egg.getTranslationY() < 0);
        assertNull(countDown(lottery));
        // 500 ms of looper time completes the fall, after which the countdown shows "3".
        idle(500);
        assertEquals(0f, egg.getTranslationY(), 0.01f);
        assertEquals("3", countDown(lottery));
        tick();
        assertEquals("2", countDown(lottery));
        tick();
        assertEquals("1", countDown(lottery));
        // The third tick ends the countdown within one flush: egg and label hidden, the burst
        // image already GONE again, and the listener called once.
        tick();
        assertEquals(View.INVISIBLE, egg.getVisibility());
        assertNull(countDown(lottery));
        assertEquals(View.GONE, lottery.requireView().findViewById(R.id.ivEggBoom).getVisibility());
        assertEquals(1, dismissed.get());
        // Extra Rx and looper time after the dismissal must not call the listener a second time.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idle(1000);
        assertEquals(1, dismissed.get());
    }

    @Test
    public void destroyingTheViewStopsTheTimersAndTellsTheListenerAtMostOnce() {
        // Errors RxJava cannot deliver to a subscriber land here; the test requires the list to
        // stay empty after the fragment is removed.
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        LotteryAnimFragment falling = showLottery();
        // Removed during the fall: no timer may fire afterwards, so the listener is never called.
        remove(falling);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idle(1000);
        assertEquals(0, dismissed.get());
        assertEquals(List.of(), errors);

        LotteryAnimFragment bursting = showLottery();
        idle(500);
        tick();
        tick();
        // The third second is advanced but only one main task runs, stopping mid-burst while
        // ivEggBoom is visible.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, bursting.requireView().findViewById(R.id.ivEggBoom).getVisibility());
        // Removing the fragment mid-burst must still report the dismissal, and only once.
        remove(bursting);
        idle(1000);
        assertEquals(1, dismissed.get());
    }

    private void remove(LotteryAnimFragment lottery) {
        activity.getSupportFragmentManager().beginTransaction().remove(lottery).commitNow();
    }

    @Test
    public void qrCodeDialogShowsTheUrlAndClosesOnItsIcon() throws Exception {
        String url = "http://127.0.0.1:8090/camera?room_id=20261216";
        QRcodeDialog dialog = new QRcodeDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "qr");
        idle(0);
        ImageView code = dialog.requireView().findViewById(R.id.ivQRcode);
        // The bitmap is set asynchronously, so the looper is polled in 10 ms steps for up to 10 s
        // of wall time; if it never appears, the cast below throws NullPointerException.
        long deadline = System.currentTimeMillis() + 10000;
        while (code.getDrawable() == null && System.currentTimeMillis() < deadline) idle(10);

        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The bitmap must be exactly the width given by this dimension resource.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.base_ascamera_qrcode_size);
        assertEquals(size, bitmap.getWidth());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Turns the ARGB pixels into luminance and binarizes them, so the code is read back from
        // the image exactly as drawn.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(url, new QRCodeReader().decode(binary).getText());

        // The close icon dismisses the dialog; once the looper runs, no fragment is left under the
        // "qr" tag.
        dialog.requireView().findViewById(R.id.ivClose).performClick();
        idle(0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("qr"));
    }
}
