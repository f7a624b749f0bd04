/*
 * Gathers drawables in order and stacks them in a LayerDrawable on build.
 */
package com.baijiayun.liveuibase.utils.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks drawables, the first added at the bottom.
 */
public class LayerDrawableBuilder {
    private final List<Drawable> layers = new ArrayList<>();

    public LayerDrawableBuilder add(Drawable drawable) {
        layers.add(drawable);
        return this;
    }

    public Drawable build() {
        // Each build makes a new LayerDrawable over the same drawable objects; with none added, it
        // draws nothing.
        return new LayerDrawable(layers.toArray(new Drawable[0]));
    }
}
