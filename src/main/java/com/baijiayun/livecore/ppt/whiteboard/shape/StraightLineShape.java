/*
 * Draws a straight stroke from the first point to the last. Points in between are ignored, and a
 * single point draws a zero-length line.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baijiayun.livecore.context.LPConstants;

public class StraightLineShape extends Shape {

    public StraightLineShape(Paint paint) {
        super(paint, LPConstants.ShapeType.StraightLine);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void draw(Canvas canvas) {
        PointF a = points.get(0);
        PointF b = points.get(points.size() - 1);
        canvas.drawLine(a.x, a.y, b.x, b.y, paint);
    }
}
