package com.weltaren.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws three dots on one row. currentX is a field; each draw starts it again at the first centre,
 * so the dots stay in place.
 */
public class DotsLoadingView extends View {

    private static final int DOT_COUNT = 3; //点数量
    private static final long ANIMATION_DURATION = 200; //动画执行一个大周期的时间
    private float dotRadius; // 目前点的半径
    private float currentX;  // 小点当前的 x 坐标
    private Paint paint; // 画笔

    public DotsLoadingView(Context context) {
        super(context);
        init(); // 初始化成员变量
    }

    public DotsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK); //点的画笔为黑色

        dotRadius = 5;
        // 第一小点 圆心
        currentX = dotRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = (float) getHeight() / 2; // 小点的高度不变

        // 循环画点 、
        for (int i = 0; i < DOT_COUNT; i++) {
            canvas.drawCircle(currentX, y, dotRadius, paint);
            // Centres step by 2.5 radii. With radius 5, a first draw places them at 5, 17.5 and
            // 30, leaving currentX at 42.5.
            currentX += dotRadius * 2 + dotRadius / 2;
        }
        // 由于上面循环了画小点 currentX 被重新计算 最后一个小点加上了一个 半径的长度
        // 所以这里减去一个半径的 结果 再交给另外一个变量
        float left = currentX - dotRadius;
        // With those numbers, left is 37.5, the right end of the row. The next draw comes 200 ms
        // later, limited to the row's box, and starts again at the first centre.
        currentX = dotRadius;

        // 下次只重新绘制 小点动画 区域
        postInvalidateDelayed(ANIMATION_DURATION, 0, (int) (y - dotRadius),
                (int) left, (int) (y + dotRadius + 1));

    }
}
