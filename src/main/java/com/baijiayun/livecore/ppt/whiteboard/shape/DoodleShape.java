/*
 * Draws a free-hand stroke with a round-capped, round-joined stroke paint through the points given
 * at construction. The width is scaled by the pen pressure when that is positive. A smooth stroke
 * uses each point as a control point and ends each segment at the midpoint to the next.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baijiayun.livecore.context.LPConstants;

import java.util.List;

/**
 * A free-hand stroke through its points; smooth strokes curve through the midpoints.
 */
public class DoodleShape extends Shape {

    private boolean smooth;

    public DoodleShape(Paint paint, List<PointF> points, float pressure) {
        super(paint, LPConstants.ShapeType.Doodle);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        setPressure(pressure);
        if (points != null) {
            this.points.addAll(points);
        }
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    @Override
    protected void draw(Canvas canvas) {
        Path path = new Path();
        // onDraw returns before calling draw when there are no points, so the first point exists
        // here.
        PointF last = points.get(0);
        path.moveTo(last.x, last.y);
        for (int i = 1; i < points.size(); i++) {
            PointF p = points.get(i);
            if (smooth) {
                // Example: going from (0,0) to (10,4), the curve ends at (5,2).
                path.quadTo(last.x, last.y, (last.x + p.x) / 2, (last.y + p.y) / 2);
            } else {
                path.lineTo(p.x, p.y);
            }
            last = p;
        }
        // Smooth paths stop at the last midpoint, so this reaches the final point. Straight paths
        // get a zero-length segment here.
        path.lineTo(last.x, last.y);
        canvas.drawPath(path, paint);
    }
}
