/*
 * Draws the text view inside a rounded-rectangle clip. The clip shape is rebuilt from the current
 * width, height and radius on every draw, so it follows resizes and radius changes.
 */
package com.weltaren.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A styled TextView which supports rounded corners
 */
public class RoundedCornerTextView extends AppCompatTextView {
    /**
     * Used for both the x and y corner radii, in canvas pixels.
     */
    private float radius = 10;

    public RoundedCornerTextView(Context context) {
        super(context);
    }

    public RoundedCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCornerTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param radius The corner radius. DEFAULT: 10
     */
    public void setRadius(float radius) {
        this.radius = radius;
        // Requests a redraw so that onDraw rebuilds the clip with the new radius.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path pathForBorder = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        pathForBorder.addRoundRect(rect, radius, radius,
                Path.Direction.CW);
        // The clip is set before the superclass draws, so everything that super.onDraw paints is
        // cut to the rounded shape.
        canvas.clipPath(pathForBorder);
        super.onDraw(canvas);
    }
}
