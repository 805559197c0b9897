/*
 * Collects a fill colour and a corner radius through chained setters, then into builds a
 * rectangular GradientDrawable from them and sets it as the view's background.
 */
package com.weltaren.views.allen.helper;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Builds a solid rounded-rectangle background and puts it on a view.
 */
public class ShapeBuilder {
    private int solidColor;
    private float cornersRadius;

    public ShapeBuilder setShapeSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public ShapeBuilder setShapeCornersRadius(float radius) {
        cornersRadius = radius;
        return this;
    }

    /**
     * Each call makes a fresh drawable, so one builder can style several views. Values never set
     * stay 0, which gives a transparent fill and square corners.
     */
    public void into(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(solidColor);
        drawable.setCornerRadius(cornersRadius);
        view.setBackground(drawable);
    }
}
