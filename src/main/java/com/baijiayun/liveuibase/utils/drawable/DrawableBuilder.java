/*
 * Collects shape settings in fields and turns them into a new GradientDrawable on each build, so
 * one builder can produce several drawables.
 */
package com.baijiayun.liveuibase.utils.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds a shape drawable: rectangle (default) or oval, fill, corners and stroke in px.
 */
public class DrawableBuilder {
    private int shape = GradientDrawable.RECTANGLE;
    /**
     * Stays 0, a transparent fill, when solidColor is never called.
     */
    private int solidColor;
    /**
     * In px; 0 leaves square corners.
     */
    private int cornerRadius;
    private int strokeWidth;
    private int strokeColor;

    public DrawableBuilder rectangle() {
        shape = GradientDrawable.RECTANGLE;
        return this;
    }

    public DrawableBuilder oval() {
        shape = GradientDrawable.OVAL;
        return this;
    }

    public DrawableBuilder solidColor(int color) {
        solidColor = color;
        return this;
    }

    public DrawableBuilder cornerRadius(int radius) {
        cornerRadius = radius;
        return this;
    }

    public DrawableBuilder strokeWidth(int width) {
        strokeWidth = width;
        return this;
    }

    public DrawableBuilder strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(solidColor);
        drawable.setCornerRadius(cornerRadius);
        // A width of 0 or less adds no border, so a stroke colour set on its own has no effect.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
