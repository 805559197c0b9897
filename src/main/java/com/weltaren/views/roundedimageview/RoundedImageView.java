/*
 * Clips the image's drawing to a rounded rectangle the size of the view. The clip path is rebuilt
 * from addClip whenever the size changes, and onDraw applies it around the ImageView's own
 * drawing. A subclass can give another shape by overriding addClip.
 */
package com.weltaren.views.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its picture with rounded corners.
 */
public class RoundedImageView extends AppCompatImageView {
    private static final float CORNER_DP = 8;
    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is reset first; otherwise the new shape would be added on top of the old one.
        clipPath.reset();
        addClip(clipPath, w, h);
    }

    //图片显示区域的形状
    protected void addClip(Path path, int w, int h) {
        // 8 dp in pixels, for example 16 px at density 2.
        float radius = CORNER_DP * getResources().getDisplayMetrics().density;
        path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count keeps the clip from affecting anything drawn on the canvas
        // after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
