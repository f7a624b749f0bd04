/*
 * Draws the rectangle spanned by its first and last points, filled or outlined. The pressure
 * constructor gives an outline whose stroke width is multiplied by a positive pressure, so width 4
 * at pressure 1.5 draws at 6.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baijiayun.livecore.context.LPConstants;

public class RectShape extends Shape {

    public RectShape(Paint paint, boolean solid) {
        super(paint, solid ? LPConstants.ShapeType.RectSolid : LPConstants.ShapeType.Rect);
        this.paint.setStyle(solid ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    /**
     * An outline whose width follows the pen pressure.
     */
    public RectShape(Paint paint, float pressure) {
        this(paint, false);
        setPressure(pressure);
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }
}
