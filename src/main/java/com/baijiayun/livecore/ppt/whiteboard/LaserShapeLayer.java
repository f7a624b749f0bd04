/*
 * Overlay view that shows a laser pointer, either moved locally by touch or driven by remote shape
 * updates that arrive through a ShapeVM. setLiveRoom must be called first to register the receiver
 * and create the ShapeVM that touches send through. setDocInfo sets which document and page
 * incoming updates must match, and outgoing updates are stamped with the same values. A remote
 * update replaces the shape, shows it and hides it 3 seconds later. While enableDrawLaser(true) is
 * in effect, touches move the shape, send every fifth move and the final position, and hide the
 * shape 5 seconds after the finger lifts. onDestroy unhooks the receiver and cancels any pending
 * hide.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class LaserShapeLayer extends FrameLayout {

    /**
     * Replaced by the shape decoded from each incoming laser update (an update that decodes to no
     * shape leaves it as it is), so later touches move whichever shape arrived last.
     */
    private LaserShape laserShape = new LaserShape(null);
    /**
     * The only pending hide timer; each path disposes it before scheduling a new one, so only the
     * most recent schedule hides the shape.
     */
    private Disposable timer;
    private boolean isEnableDrawLaser = false;
    private ShapeVM shapeVM;
    /**
     * Defaults to document "0", page 0 until setDocInfo is called.
     */
    private String docId = "0";
    private int page = 0;

    /**
     * Counts ACTION_MOVE events since the last ACTION_UP and is reset to 0 on up; it throttles
     * sending.
     */
    private int moveNum = 0;
    /**
     * A single model reused for every outgoing update; each send overwrites its docId, page and
     * shape.
     */
    private LPResRoomShapeSingleModel singleModel = new LPResRoomShapeSingleModel();

    private OnChangeLaserShapeListener onChangeLaserShapeListener;
    /**
     * Refreshed by updatePositionInfo and read for clamping and conversion; the listener is handed
     * this same object, so edits it makes affect the values read right after.
     */
    private PositionInfo mPositionInfo = new PositionInfo();

    public LaserShapeLayer(Context context) {
        this(context, null);
    }

    public LaserShapeLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaserShapeLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LaserShapeLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // A FrameLayout skips onDraw by default; this makes the laser drawing run.
        setWillNotDraw(false);
        // Decoded once and attached to incoming shapes whose name is Mouse.
        mouseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bjysc_ic_mouse);
    }

    private Bitmap mouseBitmap;

    private ShapeVM.LPShapeReceiverListener lpShapeReceiverListener;

    private void onCreateListener(LiveRoom liveRoom) {
        lpShapeReceiverListener = new ShapeVM.LPShapeReceiverListener() {
            @Override
            public void appendShape(LPResRoomShapeSingleModel shapeModel) {

            }

            @Override
            public void updateShapeInfo(LPResRoomShapeSingleModel shapeModel) {
                // Accepts only the update with id "laser" for the current document and page;
                // everything else is ignored.
                if ("laser".equals(shapeModel.shape.id) && docId.equals(shapeModel.docId) && page == shapeModel.page) {
                    updatePositionInfo();
                    // Converts with the full view size and zero offsets, since updatePositionInfo
                    // has just reset them, unless the listener changed them.
                    LaserShape shape = (LaserShape) LPShapeConverter.getShapeFromModel(shapeModel.shape, mPositionInfo.width, mPositionInfo.height, mPositionInfo.offsetWidth, mPositionInfo.offsetHeight); //接收到的激光数据
                    if (shape == null) {
                        return;
                    }
                    laserShape = shape;
                    // Only Mouse updates get the cursor icon; a local touch clears it again.
                    if (shapeModel.shape.name.equals(LPConstants.ShapeType.Mouse)) {
                        laserShape.setShowMouse(mouseBitmap);
                    }
                    laserShape.setValid(true);
                    invalidate();
                    LPRxUtils.dispose(timer);
                    // Every accepted update restarts a 3-second countdown on the main thread, so
                    // the pointer stays visible while updates keep arriving.
                    timer = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> onTimerTick(aLong));
                }
            }

            private void onTimerTick(Long aLong) throws Exception {
                laserShape.setValid(false);
                invalidate();
            }

            @Override
            public void updateShape(LPResRoomShapeMultipleModel shapeModel) {

            }

            @Override
            public void deleteShape(LPResRoomShapeDelModel shapeModel) {

            }

            @Override
            public void deleteAllShape(LPResRoomShapeDelModel shapeModel) {

            }

            @Override
            public void deleteAllShape(LPMockClearCacheModel shapeModel) {

            }

            @Override
            public void drawAllShape(LPResRoomShapeMultipleModel shapeModel) {

            }
        };
        // The same receiver is registered through newShapeVM and also as the laser listener, which
        // is where updateShapeInfo is expected to be called from.
        shapeVM = liveRoom.newShapeVM(lpShapeReceiverListener);
        ((LPShapeViewModel) shapeVM).setLaserShapeListener(lpShapeReceiverListener);

    }

    /**
     * Offsets are always reset to 0, so clamping covers the whole view unless the listener changes
     * them.
     */
    private void updatePositionInfo() {
        mPositionInfo.isFull = false;
        mPositionInfo.width = getWidth();
        mPositionInfo.height = getHeight();
        mPositionInfo.offsetWidth = 0;
        mPositionInfo.offsetHeight = 0;
        if (onChangeLaserShapeListener != null) {
            onChangeLaserShapeListener.onLaserShapeInfo(mPositionInfo);
        }
    }

    /**
     * A null room is ignored; each non-null call builds a new receiver and a new ShapeVM.
     */
    public void setLiveRoom(LiveRoom liveRoom) {
        if (liveRoom == null) {
            return;
        }
        onCreateListener(liveRoom);
    }


    /**
     * Besides gating touch, this shows or hides the current shape at once.
     */
    public void enableDrawLaser(boolean isEnableDrawLaser) {
        this.isEnableDrawLaser = isEnableDrawLaser;
        if (laserShape != null)
            laserShape.setValid(isEnableDrawLaser);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (laserShape != null && laserShape.isValid()) {
            laserShape.onDraw(canvas, getMatrix());
        }
    }


    public void setDocInfo(String docId, int page) {
        this.docId = docId;
        this.page = page;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the view falls back to default handling and sends nothing.
        if (!isEnableDrawLaser) {
            return super.onTouchEvent(event);
        }
        laserShape.setShowMouse(null);
        // Clamp into [offset, width - offset]. With width 1000 and offset 100, x = 50 becomes 100
        // and x = 980 becomes 900.
        int tempX = (int) Math.min(getWidth() - mPositionInfo.offsetWidth, Math.max(mPositionInfo.offsetWidth, event.getX()));
        // The y value is raised by 30 dp before clamping, so the pointer is drawn 30 dp above the
        // finger.
        int tempY = (int) Math.min(getHeight() - mPositionInfo.offsetHeight, Math.max(mPositionInfo.offsetHeight, adjustLaserPosition(event.getY())));
        singleModel.docId = docId;
        singleModel.page = page;
        // On down, the pending hide is cancelled and the position info is refreshed. The clamp is
        // then recomputed with the fresh offsets, because tempX and tempY were computed with the
        // old ones. Nothing is sent or redrawn yet.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LPRxUtils.dispose(timer);

            updatePositionInfo();
            int currentX = (int) Math.min(getWidth() - mPositionInfo.offsetWidth, Math.max(mPositionInfo.offsetWidth, event.getX()));
            int currentY = (int) Math.min(getHeight() - mPositionInfo.offsetHeight, Math.max(mPositionInfo.offsetHeight, adjustLaserPosition(event.getY())));
            laserShape.moveShapeTo(currentX, currentY);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveNum++;
            laserShape.moveShapeTo(tempX, tempY);
            // Sends on the 5th, 10th, 15th move and so on. The size passed is the view size minus
            // both offsets, for example 1000 − 2×0 = 1000.
            if (moveNum % 5 == 0) {//每隔5个点发送一次
                singleModel.shape = LPShapeConverter.getModelFromShape(laserShape, getWidth() - mPositionInfo.offsetWidth * 2,
                        getHeight() - mPositionInfo.offsetHeight * 2, mPositionInfo.offsetWidth, mPositionInfo.offsetHeight, 1);

                ((LPShapeViewModel) shapeVM).requestShapeLaserUpdate(singleModel);
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Up always sends the final position, whatever the count, then resets the counter and
            // starts a 5-second hide.
            laserShape.moveShapeTo(tempX, tempY);

            singleModel.shape = LPShapeConverter.getModelFromShape(laserShape, getWidth() - mPositionInfo.offsetWidth * 2, getHeight() - mPositionInfo.offsetHeight * 2, mPositionInfo.offsetWidth, mPositionInfo.offsetHeight, 1);
            ((LPShapeViewModel) shapeVM).requestShapeLaserUpdate(singleModel);

            moveNum = 0;
            LPRxUtils.dispose(timer);
            timer = Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                laserShape.setValid(false);
                invalidate();
            });
        }
        // Consumes every event while enabled, so the views underneath get no touches.
        return true;
    }

    private float adjustLaserPosition(float currentY) {
        // Converts 30 dp to pixels for the current screen density.
        return currentY - DisplayUtils.dip2px(getContext(), 30);
    }

    /**
     * Clears the laser listener and drops the ShapeVM and receiver. After this, a touch while
     * enabled would cast a null ShapeVM when it tries to send.
     */
    public void onDestroy() {
        if (shapeVM != null) {
            ((LPShapeViewModel) shapeVM).setLaserShapeListener(null);
            shapeVM = null;
        }
        lpShapeReceiverListener = null;
        LPRxUtils.dispose(timer);
    }



    public void setOnChangeLaserShapeListener(OnChangeLaserShapeListener onChangeLaserShapeListener) {
        this.onChangeLaserShapeListener = onChangeLaserShapeListener;
    }

    /**
     * Called from updatePositionInfo on every accepted remote update and every touch-down, before
     * the position values are used.
     */
    public interface OnChangeLaserShapeListener {
        void onLaserShapeInfo(PositionInfo positionInfo);
    }

    /**
     * Pixel size and margins of the drawing area; isFull is always set to false here.
     */
    public static class PositionInfo {
        public boolean isFull;
        public int width;
        public int height;
        public int offsetWidth;
        public int offsetHeight;
    }
}
