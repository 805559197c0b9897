/*
 * Draws an endless animation of fading grey circles that start on a ring around the view's centre.
 * Each frame adds one Particle until there are 100, then moves and draws every particle. Any
 * particle whose radius has shrunk away is sent back to the ring at the current angle. The angle
 * then advances 2.5 degrees and postInvalidate asks for the next frame. Each particle's speed
 * grows a little every frame, so the circles fall downward faster and faster, with a slight random
 * sideways jitter.
 */
package com.weltaren.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FluidLoadingView extends View {

    /**
     * Spawn angle in degrees, shared by creation and respawn, so new circles trace their way
     * around the ring frame by frame.
     */
    float angle;
    List<Particle> particles;
    private TextPaint mPaint;

    public FluidLoadingView(Context context) {
        super(context);
        initPaint();
        particles = new ArrayList<>();
        angle = 45;
    }

    public FluidLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        particles = new ArrayList<>();
        angle = 45;
    }

    public FluidLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        particles = new ArrayList<>();
        angle = 45;
    }

    private void initPaint() {
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(sp2px(6));
        mPaint.setStrokeWidth(3);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        int save = canvas.save();
        // Ring radius is one fifth of the smaller side: a 400 by 300 view gives 60 px.
        final float radius = (float) Math.min(w, h) / 5;

        // Particle coordinates are relative to the centre because of this translate;
        // restoreToCount undoes it after drawing.
        canvas.translate(w / 2.0f, h / 2.0f);

        float x, y;
        // 创建
        if (particles.size() < 100) {
            // Only one particle is created per frame, so the full set of 100 builds up over the
            // first 100 frames.
            final Particle particle = createParticle(angle, radius);
            particles.add(particle);
        }

        // 绘制
        for (int i = 0; i < particles.size(); i++) {
            final Particle particle = particles.get(i);
            boolean alive = particle.update();
            particle.draw(canvas, mPaint);
            // 是否执行到最后，重新初始化
            if (!alive) {
                // sin gives x and cos gives y, so angle 0 puts the point at (0, radius), straight
                // below the centre since y grows downward, and angle 90 puts it at (radius, 0).
                x = (float) (Math.sin(Math.toRadians(angle)) * radius);
                y = (float) (Math.cos(Math.toRadians(angle)) * radius);

                particle.init(x, y);
            }
        }
        canvas.restoreToCount(save);

        {
            // Starting from 45, the angle reaches exactly 360 and still gets the 2.5 step to
            // 362.5; on the next frame it becomes 2.5 with no step added, so that one frame keeps
            // the same spawn point.
            if (angle <= 360) {
                angle += 2.5f;
            } else {
                angle = angle - 360;
            }
        }

        // 动画
        postInvalidate();
    }

    /**
     * 创建元素
     *
     * @param angle  角度
     * @param radius 半径
     */
    private Particle createParticle(float angle, float radius) {
        float x = (float) (Math.sin(Math.toRadians(angle)) * radius);
        float y = (float) (Math.cos(Math.toRadians(angle)) * radius);
        Particle particle = new Particle();
        particle.init(x, y);
        return particle;
    }

    public float sp2px(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public float dp2px(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    static float getRandomRange(float min, float max) {
        // Any value from min up to max, so small bounds give small drifts.
        return (float) (min + Math.random() * (max - min));
    }

    /**
     * Each channel in 0 to 1 is scaled to 0 to 255 and rounded, then packed as ARGB; for example
     * alpha 0.95 gives 242.25 + 0.5, stored as 242.
     */
    public static int argb(float alpha, float red, float green, float blue) {
        return ((int) (alpha * 255.0f + 0.5f) << 24) |
                ((int) (red * 255.0f + 0.5f) << 16) |
                ((int) (green * 255.0f + 0.5f) << 8) |
                (int) (blue * 255.0f + 0.5f);
    }

    static class Particle {
        float radius, x, y;

        PointF speed;
        PointF randomSpeed;
        float alpha = 1f;

        Particle() {
            speed = new PointF();
            randomSpeed = new PointF();
        }

        private void init(float x, float y) {
            this.x = x;
            this.y = y;
            // Each respawn picks a fresh size from 10 to 16 px and zeroes the speeds, so every
            // life starts from rest at full alpha.
            this.radius = getRandomRange(10, 16);
            this.speed.x = 0;
            this.speed.y = 0;
            this.randomSpeed.x = 0;
            this.randomSpeed.y = 0;
            this.alpha = 1;

        }

        boolean update() {
            // These are per-frame accelerations: y is always positive, so the downward speed keeps
            // rising, while x only adds jitter of at most 0.001.
            randomSpeed.x = getRandomRange(-0.001f, 0.001f);
            randomSpeed.y = getRandomRange(0.01f, 0.02f);

            speed.x += randomSpeed.x;
            speed.y += randomSpeed.y;
            x = x + speed.x;
            y = y + speed.y;

            // Radius falls by 0.2 per update, so a 10 px particle lasts about 50 updates; alpha
            // only drops 0.001 per update and ends near 0.95, so shrinking does most of the
            // fading.
            if (this.radius >= 0.01f) {
                radius = radius - 0.2f;
                alpha = alpha - 0.001f;
                return true;
            } else {
                // A dead particle gets radius 0, so the draw that follows in onDraw paints nothing
                // before init moves it back to the ring.
                radius = 0;
                alpha = 0;
                return false;
            }
        }

        void draw(Canvas canvas, Paint paint) {
            // The colour is always the same dark grey (30, 30, 30); only alpha changes over a
            // particle's life.
            paint.setColor(argb(this.alpha, 30 / 255f, 30 / 255f, 30 / 255f));
            canvas.drawCircle(this.x, this.y, this.radius, paint);
        }
    }
}
