/*
 * Lays out a RecyclerView as full pages, with a PagerSnapHelper snapping each fling to one page,
 * and turns RecyclerView callbacks into OnViewPagerListener events. onLayoutCompleted fires
 * onInitComplete the first time any child exists. An idle scroll state reports the snapped page as
 * selected, and a child leaving the window reports a page release. The drift field is written by
 * every scroll step and read by the detach listener, so a release knows which way the list was
 * moving.
 */
package com.weltaren.ui.home.tiktalk;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that turns one full page per swipe and reports page events.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener onViewPagerListener;
    private boolean initComplete = false;
    // direction of the last scroll step: >= 0 towards later pages
    private int drift = 0;

    /**
     * Only detachment is used. A page leaving the window is reported with its adapter position and
     * the direction of the last scroll step.
     */
    private final RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
            if (onViewPagerListener != null) {
                // Example: swiping from page 2 to page 3 gives a positive step, so page 2 is
                // released with isNext true. A zero step also counts as forward.
                onViewPagerListener.onPageRelease(drift >= 0, getPosition(view));
            }
        }
    };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener onViewPagerListener) {
        this.onViewPagerListener = onViewPagerListener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Installs the snap helper's fling and settle handling on the view, so each gesture ends
        // on one page.
        pagerSnapHelper.attachToRecyclerView(view);
        // Removing first keeps the listener from being added twice when the manager is attached
        // again; added twice, it would report each release twice.
        view.removeOnChildAttachStateChangeListener(attachStateListener);
        view.addOnChildAttachStateChangeListener(attachStateListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(attachStateListener);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // initComplete is never reset, so onInitComplete fires once per manager, even if the data
        // later empties and refills. A layout with no children does not count.
        if (!initComplete && getChildCount() > 0) {
            initComplete = true;
            if (onViewPagerListener != null) {
                onViewPagerListener.onInitComplete();
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && onViewPagerListener != null) {
            // The snapped page is the child nearest the snap point. findSnapView gives null when
            // there are no children, and then nothing is reported.
            View snapView = pagerSnapHelper.findSnapView(this);
            if (snapView != null) {
                int position = getPosition(snapView);
                // With 5 items, settling on position 4 reports isBottom true.
                onViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // In a vertical list a positive dy moves towards later items. The sign is kept for the
        // detach listener.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
