/*
 * Animates by redrawing itself. Each onDraw works out every dot's size and opacity from the uptime
 * clock, then asks for another frame 16 ms later while the view is shown. No state is kept between
 * frames, so the animation needs no start or stop calls.
 */
package com.weltaren.views.zloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small "busy" mark: three dots that grow and fade in turn, looping while the view is shown.
 */
public class ZLoadingView extends View {
    private static final long CYCLE_MS = 900;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ZLoadingView(Context context) {
        this(context, null);
    }

    public ZLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF888888);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 36 by 16 dp is the wanted size; resolveSize lets an exact or smaller limit from the
        // parent win.
        setMeasuredDimension(resolveSize((int) (36 * density), widthMeasureSpec),
                resolveSize((int) (16 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / 3f;
        // Each dot gets a third of the width. Its largest radius is 80% of half the smaller of
        // that third and the height, for example 4.8 dp at 36 by 16 dp.
        float maxRadius = Math.min(step, getHeight()) / 2f * 0.8f;
        long time = SystemClock.uptimeMillis() % CYCLE_MS;
        for (int i = 0; i < 3; i++) {
            // each dot peaks a third of a cycle after the one before
            float phase = ((time + CYCLE_MS - i * CYCLE_MS / 3) % CYCLE_MS) / (float) CYCLE_MS;
            // abs(cos) runs 1, 0, 1 over a cycle, so the scale runs 1, 0.5, 1. At time 300 ms, dot
            // 1 has phase 0 and is full size, while dot 0 has phase 1/3 and scale 0.75.
            float scale = 0.5f + 0.5f * (float) Math.abs(Math.cos(phase * Math.PI));
            // Alpha follows the scale, from 127 up to 255.
            paint.setAlpha((int) (255 * scale));
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
        // Once the view isn't shown, no further frame is posted and the loop stops.
        if (isShown()) {
            postInvalidateDelayed(16);
        }
    }
}
