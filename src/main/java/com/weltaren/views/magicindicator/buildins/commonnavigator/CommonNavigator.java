/*
 * Builds a scrolling row of title views over an indicator from an adapter, and keeps both in step
 * with the pager events handed in. Once onAttachToMagicIndicator has run, init rebuilds
 * everything; before that, setAdapter only registers for changes. Title bounds are collected after
 * each layout into positions, a list the indicator also holds. The last position and offset are
 * replayed at that point, so a fresh layout lands where the pager is. The highlight goes through
 * highlight, which selects one title, deselects the rest and skips repeats.
 */
package com.weltaren.views.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.weltaren.views.magicindicator.abs.IPagerNavigator;
import com.weltaren.views.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.weltaren.views.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.weltaren.views.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.weltaren.views.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of the adapter's titles with its indicator drawn under them. The
 * title nearest to the pager's position shows as selected, and the row scrolls so that the
 * current title sits at scrollPivotX of the width.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    /**
     * Recreated by every init, and null until the first one; scrollTitles checks for that.
     */
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private CommonNavigatorAdapter adapter;
    private float scrollPivotX = 0.5f;
    /**
     * Holds only the adapter's titles that are Views, in adapter order.
     */
    private final List<IPagerTitleView> titles = new ArrayList<>();
    /**
     * Filled in onLayout from the title views' bounds. The same list object goes to the indicator,
     * so clearing it here also clears what the indicator sees.
     */
    private final List<PositionData> positions = new ArrayList<>();
    /**
     * Last page passed to onPageSelected. It is kept across rebuilds so init can highlight it
     * again.
     */
    private int selectedIndex;
    /**
     * Index of the highlighted title, or -1 for none. init resets it so the first highlight after
     * a rebuild isn't skipped as a repeat.
     */
    private int highlighted = -1;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Last scroll position and offset, replayed in onLayout once the bounds are known.
     */
    private int lastPosition;
    private float lastOffset;
    /**
     * Set once the MagicIndicator has taken this view. Adapter changes before that only wait for
     * onAttachToMagicIndicator.
     */
    private boolean attached;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (attached) {
                init();
            }
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    /** 0 keeps the current title at the left edge, 0.5 in the middle, 1 at the right. */
    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    /**
     * The old adapter is unregistered first, so its later notifyDataSetChanged calls no longer
     * rebuild this navigator. Passing null clears the adapter, and an attached navigator then
     * shows an empty row.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        if (attached) {
            init();
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        attached = true;
        init();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        lastPosition = position;
        lastOffset = positionOffset;
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollTitles(position, positionOffset);
        // While dragging or settling, the highlight follows the nearer page: at position 2, offset
        // 0.6 highlights title 3 and offset 0.4 highlights title 2.
        if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
            // the colours flip half way between two pages
            highlight(positionOffset >= 0.5f ? position + 1 : position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        highlight(position);
        // An idle selection gets no scroll events. A zero-offset scroll is replayed so the row and
        // the indicator move straight onto the page.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            onPageScrolled(position, 0, 0);
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
        // On reaching idle, the highlight snaps to the selected page in case the last offset left
        // it on a neighbour.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            highlight(selectedIndex);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        // Child bounds are known only after layout, so positions is rebuilt on every layout pass.
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.left = v.getLeft();
            data.top = v.getTop();
            data.right = v.getRight();
            data.bottom = v.getBottom();
            positions.add(data);
        }
        // The indicator gets the fresh bounds first and then the last scroll state, so it redraws
        // in place without waiting for the next pager event.
        if (indicator != null) {
            indicator.onPositionDataProvide(positions);
            indicator.onPageScrolled(lastPosition, lastOffset, 0);
        }
        scrollTitles(lastPosition, lastOffset);
    }

    /** Builds the title row and the indicator from the adapter. */
    private void init() {
        // Everything is torn down and built again, including a new scroll view. That view starts
        // at scroll 0 until scrollTitles runs.
        removeAllViews();
        titles.clear();
        positions.clear();
        indicator = null;
        highlighted = -1;
        scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the row to the visible width when the titles are narrower than
        // it.
        scrollView.setFillViewport(true);
        FrameLayout row = new FrameLayout(getContext());
        FrameLayout indicatorContainer = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The indicator container is added before the titles, so the indicator is drawn beneath
        // them.
        row.addView(indicatorContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        row.addView(titleContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(row, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            if (title instanceof View) {
                titles.add(title);
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        // The indicator is kept even when it isn't a View. It then still gets the events and
        // bounds but is never shown.
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Re-applies the selected page after a rebuild. highlighted was reset above, so this call
        // isn't skipped as a repeat.
        highlight(selectedIndex);
    }

    private void highlight(int index) {
        if (titles.isEmpty()) {
            return;
        }
        // Out-of-range indexes are clamped: with five titles, 7 becomes 4 and -1 becomes 0.
        index = Math.max(0, Math.min(index, titles.size() - 1));
        if (index == highlighted) {
            return;
        }
        highlighted = index;
        for (int i = 0; i < titles.size(); i++) {
            if (i == index) {
                titles.get(i).onSelected(i, titles.size());
            } else {
                titles.get(i).onDeselected(i, titles.size());
            }
        }
    }

    private void scrollTitles(int position, float offset) {
        if (scrollView == null || positions.isEmpty()) {
            return;
        }
        int last = positions.size() - 1;
        PositionData current = positions.get(Math.max(0, Math.min(position, last)));
        // At the last title, next equals current, so the scroll target stays fixed whatever the
        // offset.
        PositionData next = positions.get(Math.max(0, Math.min(position + 1, last)));
        // This is the scroll x that puts a title's centre at scrollPivotX of the visible width.
        // For example, width 400, pivot 0.5 and a centre at 300 give 100.
        float from = current.horizontalCenter() - scrollView.getWidth() * scrollPivotX;
        float to = next.horizontalCenter() - scrollView.getWidth() * scrollPivotX;
        // The scroll moves linearly between the two targets: from 100 to 220 at offset 0.25 gives
        // 130. HorizontalScrollView keeps the value inside its scroll range.
        scrollView.scrollTo((int) (from + (to - from) * offset), 0);
    }
}
