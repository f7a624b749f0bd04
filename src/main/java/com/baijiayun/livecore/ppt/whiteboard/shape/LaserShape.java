/*
 * Draws the laser pointer at its single point. It shows either a filled dot of radius 10 or the
 * mouse bitmap with its top-left corner at that point. It always carries the id "laser".
 * moveShapeTo replaces its point and marks it valid, but drawing ignores the valid flag.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baijiayun.livecore.context.LPConstants;

/**
 * The laser pointer: a dot at one point, or the mouse image with its tip there. Moving it shows it.
 */
public class LaserShape extends Shape {

    private static final float RADIUS = 10;
    private Bitmap mouse;
    private boolean valid;

    public LaserShape(Paint paint) {
        super(paint, LPConstants.ShapeType.Point);
        // Only a null paint turns red; a given paint keeps its colour in the copy made by Shape's
        // constructor.
        if (paint == null) {
            this.paint.setColor(Color.RED);
        }
        this.paint.setStyle(Paint.Style.FILL);
        setId("laser");
    }

    public void setShowMouse(Bitmap mouse) {
        this.mouse = mouse;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void moveShapeTo(float x, float y) {
        // Clearing first keeps exactly one point, the one that draw reads.
        points.clear();
        points.add(new PointF(x, y));
        valid = true;
    }

    @Override
    protected void draw(Canvas canvas) {
        PointF point = points.get(0);
        if (mouse != null) {
            canvas.drawBitmap(mouse, point.x, point.y, null);
        } else {
            canvas.drawCircle(point.x, point.y, RADIUS, paint);
        }
    }
}
