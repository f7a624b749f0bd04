/*
 * Draws a straight line from the first to the last point with an arrowhead at the last point, and
 * at the first point too for the double type. The heads use a second paint copied from the line
 * paint: filled and closed for solid heads, an open stroke otherwise.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baijiayun.livecore.context.LPConstants;

/**
 * A line from the first to the last point with a head at its end (and at its start when double).
 */
public class SingleArrowShape extends Shape {

    private final boolean solidHead;
    private final Paint headPaint;

    public SingleArrowShape(Paint paint, boolean solidHead, boolean isDouble) {
        super(paint, isDouble ? LPConstants.ShapeType.DoubleArrow : LPConstants.ShapeType.Arrow);
        this.paint.setStyle(Paint.Style.STROKE);
        this.solidHead = solidHead;
        // The head paint is copied after the line style is set, so later changes to paint do not
        // reach the heads.
        headPaint = new Paint(this.paint);
        headPaint.setStyle(solidHead ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
    }

    @Override
    protected void draw(Canvas canvas) {
        PointF a = points.get(0);
        PointF b = points.get(points.size() - 1);
        canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        drawHead(canvas, a, b);
        if (getType() == LPConstants.ShapeType.DoubleArrow) {
            drawHead(canvas, b, a);
        }
    }

    private void drawHead(Canvas canvas, PointF from, PointF to) {
        // angle is the direction from "from" to "to". The two head edges run back from the tip at
        // 30 degrees on either side of it.
        double angle = Math.atan2(to.y - from.y, to.x - from.x);
        // The head is four times the stroke width long, but at least 12 pixels: width 2 gives 12,
        // width 5 gives 20.
        float size = Math.max(12, paint.getStrokeWidth() * 4);
        Path head = new Path();
        head.moveTo((float) (to.x - size * Math.cos(angle - Math.PI / 6)), (float) (to.y - size * Math.sin(angle - Math.PI / 6)));
        head.lineTo(to.x, to.y);
        head.lineTo((float) (to.x - size * Math.cos(angle + Math.PI / 6)), (float) (to.y - size * Math.sin(angle + Math.PI / 6)));
        if (solidHead) {
            head.close();
        }
        canvas.drawPath(head, headPaint);
    }
}
