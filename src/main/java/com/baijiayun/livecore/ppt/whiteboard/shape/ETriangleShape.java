/*
 * Draws a triangle with its apex at the top centre and its base along the bottom of the rectangle
 * spanned by the first and last points. The solid form is filled and has its own type.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.baijiayun.livecore.context.LPConstants;

/**
 * An isosceles triangle: apex at the top middle of its rectangle, base along the bottom.
 */
public class ETriangleShape extends Shape {

    public ETriangleShape(Paint paint) {
        this(paint, false);
    }

    public ETriangleShape(Paint paint, boolean solid) {
        super(paint, solid ? LPConstants.ShapeType.TriangleSolid : LPConstants.ShapeType.Triangle);
        this.paint.setStyle(solid ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    @Override
    protected void draw(Canvas canvas) {
        RectF r = getBounds();
        Path path = new Path();
        // Example: the points (0,0) and (100,60) give apex (50,0) and base corners (100,60) and
        // (0,60). The rectangle is normalised, so dragging upward still puts the apex on top.
        path.moveTo(r.centerX(), r.top);
        path.lineTo(r.right, r.bottom);
        path.lineTo(r.left, r.bottom);
        path.close();
        canvas.drawPath(path, paint);
    }
}
