/*
 * Draws one rounded bar under the titles. Its ends are interpolated between the bounds of the
 * current and next titles as onPageScrolled reports progress, and its colour blends between
 * per-page colours. Bounds arrive through onPositionDataProvide. Until they do, or while the list
 * is empty, scroll events are ignored and the bar does not move.
 */
package com.weltaren.views.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.weltaren.views.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.weltaren.views.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

/**
 * A rounded line at the bottom of the title row, under the current title; it slides along with
 * the pager's scrolling.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line is as wide as the title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line has a fixed width, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private final RectF lineRect = new RectF();
    /**
     * Held by reference, not copied; the navigator refills this same list on each layout.
     */
    private List<PositionData> positions;
    private List<Integer> colors;
    private int mode = MODE_MATCH_EDGE;
    private float yOffset;
    /**
     * 3 dp and 20 dp, converted to pixels once in the constructor. lineWidth is used only in
     * MODE_EXACTLY.
     */
    private final float lineHeight;
    private final float lineWidth;
    /**
     * Both start at 0, so nothing is drawn until the first scroll event that has bounds.
     */
    private float lineLeft;
    private float lineRight;

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 20 * density;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /** Distance of the line from the bottom edge. */
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    /** One colour per page in turn; the line blends them while moving. */
    public void setColors(Integer... colors) {
        // Arrays.asList wraps the varargs array. With no arguments the list is empty and the paint
        // keeps its current colour, which is Paint's default black at first.
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        int last = positions.size() - 1;
        // Indexes are clamped, so at the last page next equals current and the bar stays on that
        // title.
        PositionData current = positions.get(Math.max(0, Math.min(position, last)));
        PositionData next = positions.get(Math.max(0, Math.min(position + 1, last)));
        // Example in edge mode: current title spans 0 to 100, next spans 100 to 260, offset 0.5,
        // so the bar runs from 50 to 180.
        lineLeft = left(current) + (left(next) - left(current)) * positionOffset;
        lineRight = right(current) + (right(next) - right(current)) * positionOffset;
        if (colors != null && !colors.isEmpty()) {
            // Colours repeat by page. With three colours, position 4 at offset 0.5 blends colours
            // 1 and 2 half and half.
            int from = colors.get(Math.abs(position) % colors.size());
            int to = colors.get(Math.abs(position + 1) % colors.size());
            // ArgbEvaluator blends each channel, alpha included, by the offset.
            paint.setColor((Integer) argbEvaluator.evaluate(positionOffset, from, to));
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty or inverted span draws nothing.
        if (lineRight <= lineLeft) {
            return;
        }
        // yOffset lifts the bar off the bottom edge, and its height grows upward from there.
        float bottom = getHeight() - yOffset;
        lineRect.set(lineLeft, bottom - lineHeight, lineRight, bottom);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(lineRect, lineHeight / 2, lineHeight / 2, paint);
    }

    private float left(PositionData data) {
        // Exact mode centres a lineWidth bar on the title: a title centred at 150 with a 60 px
        // line gives 120 to 180.
        return mode == MODE_EXACTLY ? data.horizontalCenter() - lineWidth / 2 : data.left;
    }

    private float right(PositionData data) {
        return mode == MODE_EXACTLY ? data.horizontalCenter() + lineWidth / 2 : data.right;
    }
}
