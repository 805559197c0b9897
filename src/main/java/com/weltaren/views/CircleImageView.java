package com.weltaren.views;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

import com.weltaren.views.roundedimageview.RoundedImageView;

/**
 * ImageView that shows its picture cut to a circle (avatars, pay icons).
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addClip(Path path, int w, int h) {
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }
}
