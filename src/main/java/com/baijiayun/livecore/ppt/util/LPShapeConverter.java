/*
 * Maps whiteboard shapes between view pixels and page-relative fractions. getShapeFromModel places
 * each stored fraction at offset + fraction × size, and getModelFromShape reverses it, dividing by
 * size × scale. The two methods share no state, and a shape and its model carry the same id, type
 * name, colour and stroke width.
 */
package com.baijiayun.livecore.ppt.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.ArrayList;

/**
 * Converts between shapes in view pixels and shape models relative to the page: a page of
 * width x height drawn from (offsetWidth, offsetHeight).
 */
public class LPShapeConverter {

    /**
     * Returns null when the model has no name. Example: the point (0.5, 0.25) on an 800x600 page
     * at offset (10, 20) lands at (410, 170).
     */
    public static Shape getShapeFromModel(LPShapeModel model, int width, int height, int offsetWidth, int offsetHeight) {
        if (model.name == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (model.color != null) {
            paint.setColor(Color.parseColor(model.color));
        }
        paint.setStrokeWidth(model.lineWidth);
        // A model whose id is "laser" becomes the laser pointer whatever its name. Every other
        // model goes through ShapeUtils.createShape.
        Shape shape = "laser".equals(model.id) ? new LaserShape(paint) : ShapeUtils.createShape(model.name, paint, 0);
        shape.setId(model.id);
        if (model.points != null) {
            for (LPShapeModel.LPPointModel point : model.points) {
                shape.getPoints().add(new PointF(offsetWidth + point.x * width, offsetHeight + point.y * height));
            }
        }
        return shape;
    }

    /**
     * scale: the zoom the page is shown at, by which the pixels are divided.
     */
    public static LPShapeModel getModelFromShape(Shape shape, int width, int height, int offsetWidth, int offsetHeight, int scale) {
        LPShapeModel model = new LPShapeModel();
        model.id = shape.getId();
        model.name = shape.getType();
        // The colour is written as eight hex digits with alpha first, so opaque red gives
        // #FFFF0000.
        model.color = String.format("#%08X", shape.getPaint().getColor());
        model.lineWidth = shape.getPaint().getStrokeWidth();
        model.points = new ArrayList<>();
        for (PointF point : shape.getPoints()) {
            // Example: with width 800, scale 2 and offset 10, x = 810 gives (810 - 10) / 1600 =
            // 0.5. A width, height or scale of 0 gives infinite or NaN fractions.
            model.points.add(new LPShapeModel.LPPointModel((point.x - offsetWidth) / ((float) width * scale),
                    (point.y - offsetHeight) / ((float) height * scale)));
        }
        return model;
    }
}
