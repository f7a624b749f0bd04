/*
 * Draws the ellipse inscribed in the rectangle of its first and last points. It is filled when
 * solid and outlined otherwise, and the two forms have separate shape types.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baijiayun.livecore.context.LPConstants;

public class OvalShape extends Shape {

    public OvalShape(Paint paint, boolean solid) {
        super(paint, solid ? LPConstants.ShapeType.OvalSolid : LPConstants.ShapeType.Oval);
        this.paint.setStyle(solid ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawOval(getBounds(), paint);
    }
}
