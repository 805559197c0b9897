/*
 * A ViewPager whose swiping can be switched off. While the scroll flag is false, both touch
 * handlers return false, so the pager neither intercepts nor consumes gestures and leaves them to
 * its children and parents. Page changes made through setCurrentItem(int) never animate.
 */
package com.weltaren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean isScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Jumps straight to the page without a scroll animation, and this works even while swiping
        // is disabled.
        setCurrentItem(item, false);
    }
}
