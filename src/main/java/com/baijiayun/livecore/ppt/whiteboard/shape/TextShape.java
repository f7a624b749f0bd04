/*
 * Draws text with its top at the first point. ascent is negative, so subtracting it moves the
 * baseline down by the font's ascent. Bold and italic come from ShapeUtils flags read once in the
 * constructor, so later changes to those flags only affect new shapes.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ppt.util.ShapeUtils;

/**
 * Text at the first point, in the bold and italic style ShapeUtils holds when it is made.
 */
public class TextShape extends Shape {

    public String text = "";

    public TextShape(Paint paint) {
        super(paint, LPConstants.ShapeType.Text);
        this.paint.setStyle(Paint.Style.FILL);
        int style = (ShapeUtils.isFontWeight ? Typeface.BOLD : 0) | (ShapeUtils.isFontItalic ? Typeface.ITALIC : 0);
        this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
    }

    @Override
    protected void draw(Canvas canvas) {
        PointF p = points.get(0);
        canvas.drawText(text, p.x, p.y - paint.ascent(), paint);
    }
}
