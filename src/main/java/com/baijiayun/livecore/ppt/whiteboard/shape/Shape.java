/*
 * Base of every whiteboard shape. It keeps its own copy of the paint, a mutable list of points in
 * view pixels, a fixed type, and an id that starts from ShapeUtils.generateNonceStr and can be
 * replaced. onDraw wraps the subclass's draw in the view matrix and skips shapes with no points,
 * so subclasses read points.get(0) without a check. getBounds and setPressure are helpers the
 * subclasses share.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ppt.util.ShapeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A whiteboard shape: a copy of the paint it was made with and its points in view pixels.
 */
public abstract class Shape {

    protected final Paint paint;
    protected final List<PointF> points = new ArrayList<>();
    private final LPConstants.ShapeType type;
    private String id = ShapeUtils.generateNonceStr();

    protected Shape(Paint paint, LPConstants.ShapeType type) {
        // Copying the paint lets each shape change its style and width without touching the
        // caller's paint or any other shape.
        this.paint = paint == null ? new Paint(Paint.ANTI_ALIAS_FLAG) : new Paint(paint);
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LPConstants.ShapeType getType() {
        return type;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * The live list is returned, so callers add and clear points on it directly.
     */
    public List<PointF> getPoints() {
        return points;
    }

    public void onDraw(Canvas canvas, Matrix matrix) {
        if (points.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        draw(canvas);
        canvas.restore();
    }

    protected abstract void draw(Canvas canvas);

    /**
     * The rectangle spanned by the first and the last point.
     */
    protected RectF getBounds() {
        PointF a = points.get(0);
        PointF b = points.get(points.size() - 1);
        return new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
    }

    /**
     * Zero or a negative pressure leaves the width alone. Because this scales the current width,
     * calling it twice compounds.
     */
    protected void setPressure(float pressure) {
        if (pressure > 0) {
            paint.setStrokeWidth(paint.getStrokeWidth() * pressure);
        }
    }
}
