/*
 * Gson holder for a whiteboard shape: its id, a shape-type enum, a colour string, a line width,
 * and an ordered list of LPPointModel coordinates.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A whiteboard shape on the wire: its points are relative to the page size (0..1).
 */
public class LPShapeModel {

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public LPConstants.ShapeType name;
    @SerializedName("color")
    public String color;
    @SerializedName("line_width")
    public float lineWidth;
    @SerializedName("points")
    public List<LPPointModel> points;

    /**
     * One point of the shape; under the 0..1 rule, (0.5, 0.25) on an 800 by 600 page stands for
     * pixel (400, 150).
     */
    public static class LPPointModel {
        @SerializedName("x")
        public float x;
        @SerializedName("y")
        public float y;

        public LPPointModel(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
