package com.weltaren.fuc.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Refresh header of SmartRefreshLayout: a round badge with an arc that grows while the content is
 * pulled down and spins while a refresh runs.
 */
public class MaterialHeader extends View {
    private static final int DEFAULT_HEIGHT_DP = 60;
    private static final int CIRCLE_DP = 40;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int[] colors = {0xFF2196F3};
    private float percent;
    private boolean refreshing;
    private long refreshStart;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setShadowLayer(dp(2), 0, dp(1), 0x33000000);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(dp(3));
    }

    /**
     * Colours of the spinner; a running refresh takes them in turn, one per turn.
     */
    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidate();
        }
    }

    /**
     * How far the content is pulled, as a share of the distance that starts a refresh.
     */
    public void onPull(float percent) {
        this.percent = percent;
        invalidate();
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing && !this.refreshing) {
            refreshStart = SystemClock.uptimeMillis();
        }
        this.refreshing = refreshing;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(DEFAULT_HEIGHT_DP), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!refreshing && percent <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = dp(CIRCLE_DP) / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        float arcRadius = radius * 0.55f;
        arcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        if (refreshing) {
            // one turn per second, next colour each turn
            long elapsed = SystemClock.uptimeMillis() - refreshStart;
            arcPaint.setColor(colors[(int) ((elapsed / 1000) % colors.length)]);
            canvas.drawArc(arcRect, (elapsed % 1000) * 0.36f, 270, false, arcPaint);
            postInvalidateDelayed(16);
        } else {
            arcPaint.setColor(colors[0]);
            canvas.drawArc(arcRect, -90, 270 * Math.min(percent, 1f), false, arcPaint);
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
