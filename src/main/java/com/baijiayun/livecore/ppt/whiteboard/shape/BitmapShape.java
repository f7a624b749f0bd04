/*
 * Draws a bitmap scaled into the rectangle of its first and last points, turned by a fixed angle
 * in degrees about that rectangle's centre. Nothing is drawn until bitmap is set.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.baijiayun.livecore.context.LPConstants;

/**
 * An image filling its rectangle, turned by its angle in degrees about the centre.
 */
public class BitmapShape extends Shape {

    public Bitmap bitmap;
    private final int angle;

    public BitmapShape(Paint paint, int angle) {
        super(paint, LPConstants.ShapeType.Bitmap);
        this.angle = angle;
    }

    @Override
    protected void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF r = getBounds();
        // save and restore keep the rotation from reaching shapes drawn after this one.
        canvas.save();
        canvas.rotate(angle, r.centerX(), r.centerY());
        canvas.drawBitmap(bitmap, null, r, paint);
        canvas.restore();
    }
}
