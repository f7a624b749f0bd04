package com.baijiayun.livecore.ppt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.context.LPConstants.ShapeType;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.util.ShapeUtils;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;
import com.baijiayun.livecore.ppt.whiteboard.shape.*;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaserShapeLayerTest extends StandInTestBase {

    /**
     * Opaque colour expected where the mouse shape is drawn.
     */
    private static final int MOUSE = 0xFF333333;
    /**
     * Installed as the computation scheduler in setUp and removed by RxJavaPlugins.reset in
     * tearDown.
     */
    private final TestScheduler clock = new TestScheduler();
    private LiveRoom teacher;
    private LiveRoom student;
    private LinearLayout screen;
    private LaserShapeLayer studentLayer;
    private LaserShapeLayer teacherLayer;
    /**
     * One "widthxheight" entry for each laser change the student layer reports.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        teacher = enter("PHYT01", "Ada");
        student = enter("PHYS01", "Tom");
        // Installed before the layers are created and bound to rooms, so their timers run on the
        // test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        studentLayer = new LaserShapeLayer(activity, null, 0, 0);
        teacherLayer = new LaserShapeLayer(activity);
        // The layout stacks the layers vertically, so a pixel (x, y) of the teacher layer is (x,
        // 120 + y) in the bitmap.
        screen.addView(studentLayer, 150, 120);
        screen.addView(teacherLayer, 300, 240);
        activity.setContentView(screen);
        // Idling lets the layout measure and place the layers before they are bound.
        shadowOf(Looper.getMainLooper()).idle();
        studentLayer.setLiveRoom(student);
        // Both layers show doc "1" page 2; updates for any other doc or page are expected to be
        // ignored.
        studentLayer.setDocInfo("1", 2);
        studentLayer.setOnChangeLaserShapeListener(info -> received.add(info.width + "x" + info.height));
        teacherLayer.setLiveRoom(teacher);
        teacherLayer.setDocInfo("1", 2);
        teacherLayer.enableDrawLaser(true);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        teacher.quitRoom();
        student.quitRoom();
    }

    @Test
    public void teacherTouchDrawsLaserOnStudentLayerScaledThenHides() {
        touch(teacherLayer, MotionEvent.ACTION_DOWN, 10, 40);
        for (int i = 1; i <= 4; i++) {
            touch(teacherLayer, MotionEvent.ACTION_MOVE, 10 * i, 40);
        }
        touch(teacherLayer, MotionEvent.ACTION_MOVE, 100, 130);
        await(() -> received.size() == 1);
        assertEquals(Color.RED, pixel(50, 50));

        // The lift point lies outside the 300x240 layer. The assertions expect red near the
        // bottom-right corner of both layers, (148,118) on the student and (298,238) on the
        // teacher, and the earlier point cleared.
        touch(teacherLayer, MotionEvent.ACTION_UP, 450, 330);
        await(() -> received.size() == 2);
        assertEquals(Arrays.asList("150x120", "150x120"), received);
        assertEquals(0, pixel(50, 50));
        assertEquals(Color.RED, pixel(148, 118));
        assertEquals(Color.RED, pixel(298, 120 + 238));

        // After 3 seconds the student's laser is gone while the teacher's remains; 2 seconds more
        // hide the teacher's too.
        advance(3);
        assertEquals(0, pixel(148, 118));
        assertEquals(Color.RED, pixel(298, 120 + 238));
        advance(2);
        assertEquals(0, pixel(298, 120 + 238));

        // The point 0.5,0.5 is the centre of the 150x120 layer, (75,60). The mouse shape is
        // expected just below and right of it, with (83,60) left empty.
        send(ShapeType.Mouse, "1", 2);
        await(() -> received.size() == 3);
        assertEquals(MOUSE, pixel(76, 65));
        assertEquals(0, pixel(83, 60));
    }

    @Test
    public void layerForAnotherPageOrDestroyedDrawsNothing() {
        List<String> probes = new ArrayList<>();
        student.newShapeVM(receiver(probes));
        // A wrong page, then a wrong doc, then a probe. Once the probe reaches the extra listener,
        // both earlier updates have been delivered, and none may have drawn or reported.
        send(ShapeType.Point, "1", 3);
        send(ShapeType.Point, "2", 2);
        sendProbe();
        await(() -> probes.size() == 1);
        assertTrue(received.isEmpty());
        assertEquals(0, pixel(75, 60));

        send(ShapeType.Point, "1", 2);
        await(() -> received.size() == 1);
        // After destroy, advancing the clock leaves the laser drawn, and a further update reports
        // nothing.
        studentLayer.onDestroy();
        advance(3);
        assertEquals(Color.RED, pixel(75, 60));
        send(ShapeType.Point, "1", 2);
        sendProbe();
        await(() -> probes.size() == 2);
        assertEquals(1, received.size());
    }

    @Test
    public void unreadableLaserUpdateLeavesTheLocalLaserToDraw() {
        studentLayer.enableDrawLaser(true);
        // An update with no shape name still reports a change, and afterwards the student's own
        // touches must still draw.
        send(null, "1", 2);
        await(() -> received.size() == 1);
        touch(studentLayer, MotionEvent.ACTION_DOWN, 50, 100);
        touch(studentLayer, MotionEvent.ACTION_MOVE, 50, 100);
        assertEquals(Color.RED, pixel(50, 70));
    }

    @Test
    public void shapeUtilsMakesShapesPaintsAndNonces() {
        Paint paint = new Paint();
        // Indexed by ordinal, so the order must follow ShapeType's declaration order; Mouse maps
        // to a doodle shape reporting type Doodle.
        Class<?>[] expected = {DoodleShape.class, SingleArrowShape.class, SingleArrowShape.class,
                StraightLineShape.class, RectShape.class, RectShape.class, OvalShape.class, OvalShape.class,
                ETriangleShape.class, ETriangleShape.class, TextShape.class, BitmapShape.class,
                LaserShape.class, DoodleShape.class};
        for (ShapeType type : ShapeType.values()) {
            Shape shape = ShapeUtils.createShape(type, paint, 0.5f);
            assertEquals(type.name(), expected[type.ordinal()], shape.getClass());
            assertEquals(type == ShapeType.Mouse ? ShapeType.Doodle : type, shape.getType());
        }

        Paint selected = ShapeUtils.getSelectedRectPaint();
        // The colour set afterwards shows on the selected-rect paint fetched before the call and
        // on the text edit paint.
        ShapeUtils.setSelectedRectPaintColor(Color.BLUE);
        assertEquals(Color.BLUE, selected.getColor());
        assertEquals(Color.BLUE, ShapeUtils.getTextEditPaint().getColor());

        long before = System.currentTimeMillis();
        String nonce = ShapeUtils.generateNonceStr();
        // Seven lowercase letters or digits, then 13 digits that parse to a millisecond time
        // between the two clock reads.
        assertTrue(nonce, nonce.matches("[a-z0-9]{7}\\d{13}"));
        long time = Long.parseLong(nonce.substring(7));
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }

    /**
     * Builds a one-point laser update with id "laser" in opaque red at the normalized centre
     * 0.5,0.5, and sends it from the teacher through a new shape view model with no listener.
     */
    private void send(ShapeType name, String docId, int page) {
        LPResRoomShapeSingleModel model = new LPResRoomShapeSingleModel();
        model.docId = docId;
        model.page = page;
        model.shape = new LPShapeModel();
        model.shape.id = "laser";
        model.shape.name = name;
        model.shape.color = "#FFFF0000";
        model.shape.points = Arrays.asList(new LPShapeModel.LPPointModel(0.5f, 0.5f));
        ((LPShapeViewModel) teacher.newShapeVM(null)).requestShapeLaserUpdate(model);
    }

    /**
     * The probe has no doc or page and only marks that earlier updates have been delivered.
     */
    private void sendProbe() {
        LPResRoomShapeSingleModel model = new LPResRoomShapeSingleModel();
        model.shape = new LPShapeModel();
        model.shape.id = "probe";
        ((LPShapeViewModel) teacher.newShapeVM(null)).requestShapeLaserUpdate(model);
    }

    /**
     * A dynamic proxy stands in for the listener. It records the shape id of each updateShapeInfo
     * call, answers equals by identity, and returns null for everything else.
     */
    private static ShapeVM.LPShapeReceiverListener receiver(List<String> updates) {
        return (ShapeVM.LPShapeReceiverListener) Proxy.newProxyInstance(LaserShapeLayerTest.class.getClassLoader(),
                new Class<?>[]{ShapeVM.LPShapeReceiverListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateShapeInfo")) {
                        updates.add(((LPResRoomShapeSingleModel) args[0]).shape.id);
                    }
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                });
    }

    /**
     * Moves the test clock, then idles the main looper so work posted back from the timers runs.
     */
    private void advance(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, with no meta state; the event is recycled
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private int pixel(int x, int y) {
        // Renders the whole stacked layout into a fresh ARGB bitmap, so 0 means nothing was drawn
        // at that pixel.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
