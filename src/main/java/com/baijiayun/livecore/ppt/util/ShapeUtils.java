/*
 * Static helpers for whiteboard drawing: two lazily built shared Paint objects (selection frame
 * and text-edit frame) that take one common color, a factory that turns a shape type into a new
 * Shape, and a random nonce string generator. The common color lives in a static field that is
 * read when each paint is first built, and setSelectedRectPaintColor both updates that field and
 * recolors any paint already built. A color change therefore reaches the frames whether it happens
 * before or after the first getter call. Two public static flags hold global font style state.
 */
package com.baijiayun.livecore.ppt.util;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.ETriangleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.OvalShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.RectShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.SingleArrowShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.StraightLineShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

import java.util.Random;

public class ShapeUtils {
    //向上移动一层
    public static final int SWITCH_TO_UP_LAYER = 0;
    //向下移动一层
    public static final int SWITCH_TO_DOWN_LAYER = 1;
    //移动到顶层
    public static final int SWITCH_TO_TOP_LAYER = 2;
    //移动到底层
    public static final int SWITCH_TO_BOTTOM_LAYER = 3;

    /**
     * Shared by both frame paints; a paint copies it only when first built, so later changes must
     * go through setSelectedRectPaintColor to reach existing paints.
     */
    private static int mSelectedRectPaintColor = Color.parseColor("#4D000000");

    /**
     * Builds the paint on the first call and afterwards returns that same instance to every
     * caller, so any change a caller makes to it shows up everywhere it is used.
     */
    public static Paint getSelectedRectPaint() {
        if (mSelectedRectPaint == null) {
            mSelectedRectPaint = new Paint();
            mSelectedRectPaint.setAntiAlias(true);//抗锯齿
            mSelectedRectPaint.setDither(true);//防抖动
            mSelectedRectPaint.setColor(mSelectedRectPaintColor);//灰色
            mSelectedRectPaint.setStrokeWidth(2);//画笔宽度
            mSelectedRectPaint.setStyle(Paint.Style.STROKE);//空心
            // Must come after setColor, because setColor also sets the alpha; with the default
            // color this lifts its 4D alpha to fully opaque.
            mSelectedRectPaint.setAlpha(255);//去除透明度
            // Dash pattern of 5 px drawn, 5 px skipped, starting at phase 0.
            mSelectedRectPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));//点线
        }
        return mSelectedRectPaint;
    }

    /**
     * 用于选中时绘制选框的Paint
     */
    private static Paint mSelectedRectPaint;

    /**
     * 获取文本编辑框的Paint
     */
    public static Paint getTextEditPaint() {
        // Configured like the selection paint but kept as a separate instance, so the two can be
        // changed independently.
        if (mTextEditPaint == null) {
            mTextEditPaint = new Paint();
            mTextEditPaint.setAntiAlias(true);//抗锯齿
            mTextEditPaint.setDither(true);//防抖动
            mTextEditPaint.setColor(mSelectedRectPaintColor);
            mTextEditPaint.setStrokeWidth(2);//画笔宽度
            mTextEditPaint.setStyle(Paint.Style.STROKE);//空心
            mTextEditPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));//点线
            mTextEditPaint.setAlpha(255);//去除透明度
        }
        return mTextEditPaint;
    }

    /**
     * 用于文本编辑时绘制选框的Paint
     */
    private static Paint mTextEditPaint;

    /**
     * 创建图形
     */
    public static Shape createShape(LPConstants.ShapeType shapeType, Paint paint, float pressure) {
        // Picks one concrete class per type; any type without a case, including Mouse, falls to an
        // unsmoothed doodle with zero pressure.
        Shape shape;
        switch (shapeType) {
            case Arrow:
                // Arrow and DoubleArrow both use SingleArrowShape and differ only in the last
                // constructor flag (false here, true for DoubleArrow).
                shape = new SingleArrowShape(paint, true, false);
                break;
            case Doodle:
                shape = new DoodleShape(paint, null, pressure);
                ((DoodleShape) shape).setSmooth(true);
                break;
            case Oval:
                shape = new OvalShape(paint, false);
                break;
            case OvalSolid:
                shape = new OvalShape(paint, true);
                break;
            case Rect:
                // Rect passes the pressure value, while RectSolid uses the boolean constructor
                // with true; Oval and OvalSolid differ only by their false/true flag.
                shape = new RectShape(paint, pressure);
                break;
            case RectSolid:
                shape = new RectShape(paint, true);
                break;
            case Text:
                shape = new TextShape(paint);
                break;
            case Triangle:
                shape = new ETriangleShape(paint);
                break;
            case DoubleArrow:
                shape = new SingleArrowShape(paint, true, true);
                break;
            case TriangleSolid:
                shape = new ETriangleShape(paint, true);
                break;
            case StraightLine:
                shape = new StraightLineShape(paint);
                break;
            case Bitmap:
                // Bitmap shapes are created with 0 as their second argument and get no pressure.
                shape = new BitmapShape(paint, 0);
                break;
            case Point:
                shape = new LaserShape(paint);
                break;
            default:
                shape = new DoodleShape(paint, null, 0);
                break;
        }

        return shape;
    }


    /**
     * Seven random characters followed by the current time in milliseconds as decimal digits, so
     * two calls in the same millisecond differ only by their random prefix.
     */
    public static String generateNonceStr() {
        return getRandomString(7) + System.currentTimeMillis();
    }


    /**
     * Uses a new Random on each call. Each index is in 0..35, which covers all 36 characters of
     * the alphabet; a length of 0 gives an empty string.
     */
    private static String getRandomString(int length) {

        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(36);
            sb.append("abcdefghijklmnopqrstuvwxyz1234567890".charAt(number));
        }
        return sb.toString();
    }


    /**
     * Mutable global state shared by all callers in the process; nothing in this class reads it.
     */
    public static boolean isFontItalic = false;//字体是否为斜体
    public static boolean isFontWeight = false;//字体是否加粗

    /**
     * Stores the color for paints that are not built yet and recolors those that already exist.
     * Because setColor replaces the alpha too, the opaque alpha set when a paint was built is
     * replaced by the new color's alpha.
     */
    public static void setSelectedRectPaintColor(int selectedRectPaintColor) {
        mSelectedRectPaintColor = selectedRectPaintColor;
        if (mSelectedRectPaint != null)
            mSelectedRectPaint.setColor(mSelectedRectPaintColor);
        if (mTextEditPaint != null)
            mTextEditPaint.setColor(mSelectedRectPaintColor);
    }
}
