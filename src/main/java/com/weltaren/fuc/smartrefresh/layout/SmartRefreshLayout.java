/*
 * Lays out one MaterialHeader above the visible area and one content view, and turns vertical
 * drags into a content offset (spinner) that both views follow through translationY.
 * dispatchTouchEvent fixes a drag direction once the finger passes the touch slop while the scroll
 * target cannot scroll that way, then feeds moveSpinner. On release, onRelease either starts a
 * refresh or a load-more through the listeners or springs back. The refreshing, loading and
 * noMoreData flags gate every new pull, and the RefreshLayout finish methods clear them and
 * animate the offset back to zero. The footer is not a view: dispatchDraw draws a line of text in
 * the gap left below the content when it is pushed up.
 */
package com.weltaren.fuc.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltaren.fuc.smartrefresh.header.MaterialHeader;
import com.weltaren.fuc.smartrefresh.layout.api.RefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.listener.OnLoadMoreListener;
import com.weltaren.fuc.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds a refresh header (MaterialHeader) and one content view. Pulling down when the content is at
 * its top refreshes, pulling up when it is at its end loads more; with auto load-more a RecyclerView
 * that scrolls to its last item loads more too. Only one refresh or load runs at a time.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    /**
     * The content moves half as far as the finger: a 100 px drag gives a spinner of 50.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Fallback trigger distance, used while there is no header or it is not yet measured; at
     * density 3 it is 180 px.
     */
    private static final int TRIGGER_DP = 60;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    /**
     * When true, a pulled load-more parks the content at minus the trigger distance so the footer
     * text stays visible; when false it springs back to 0.
     */
    private boolean enableFooterTranslationContent = true;
    /**
     * With no more data, a pull up is allowed only when this is true, and then it only shows text,
     * because onRelease checks canLoadMore.
     */
    private boolean enableFooterFollowWhenNoMoreData;
    /**
     * Default true: a pull up still loads when the list is too short to scroll.
     */
    private boolean enableLoadMoreWhenContentNotFull = true;
    private boolean enableFooterFollowWhenLoadFinished;

    /**
     * refreshing and loading are set when a run starts and cleared only by the finish methods;
     * either one blocks both kinds of pull and auto load-more.
     */
    private boolean refreshing;
    private boolean loading;
    /**
     * Set by finishLoadMoreWithNoMoreData or setNoMoreData(true); it blocks every load-more start
     * and switches the footer text.
     */
    private boolean noMoreData;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    private MaterialHeader header;
    private View content;
    /**
     * Its canScrollVertically results decide whether the content is at its top or end. It is null
     * only while there is no content.
     */
    private View scrollTarget;

    private final int touchSlop;
    private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Finger Y that a pull is measured from; it moves forward while the content still scrolls.
     */
    private float downY;
    /** 1 pulling down, -1 pulling up, 0 not dragging */
    private int dragging;
    /** content offset: > 0 pulled down, < 0 pulled up */
    private int spinner;
    /**
     * The spring-back in flight, if any; it is cancelled by a new drag and by the next springBack,
     * so only one animation drives the spinner.
     */
    private ValueAnimator animator;

    /**
     * Registered only when the scroll target is a RecyclerView, and unregistered when the content
     * is removed.
     */
    private final RecyclerView.OnScrollListener autoLoadListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Upward scrolls are ignored. canLoadMore rejects while a load runs, so repeated
            // scroll callbacks at the end start one load. isContentFilled keeps a list shorter
            // than the view from loading without any scrolling.
            if (dy < 0 || !enableAutoLoadMore || !canLoadMore() || !isContentFilled()) {
                return;
            }
            int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
            // With 20 items this fires when position 19 is visible; the count check keeps an empty
            // adapter from matching a position of -1.
            if (count > 0 && lastVisiblePosition(recyclerView) == count - 1) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footerPaint.setColor(0xFF888888);
        footerPaint.setTextAlign(Paint.Align.CENTER);
        // A 14 sp text size, so it follows the user's font scale.
        footerPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setEnableAutoLoadMore(boolean enable) {
        enableAutoLoadMore = enable;
    }

    /** Whether the content stays pushed up while a pulled load-more runs. */
    public void setEnableFooterTranslationContent(boolean enable) {
        enableFooterTranslationContent = enable;
    }

    public void setEnableFooterFollowWhenNoMoreData(boolean enable) {
        enableFooterFollowWhenNoMoreData = enable;
    }

    /** Whether a pull up loads more when the list does not fill the view. */
    public void setEnableLoadMoreWhenContentNotFull(boolean enable) {
        enableLoadMoreWhenContentNotFull = enable;
    }

    /** Kept for callers; there is no footer view here that could stay after a load. */
    public void setEnableFooterFollowWhenLoadFinished(boolean enable) {
        enableFooterFollowWhenLoadFinished = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        // A late or repeated call does nothing, so it cannot move an offset that belongs to a
        // load-more.
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (header != null) {
            header.setRefreshing(false);
        }
        // Slides the content back from the header height to 0.
        springBack(0);
    }

    @Override
    public void finishLoadMore() {
        if (!loading) {
            return;
        }
        loading = false;
        springBack(0);
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        // Unlike finishLoadMore, the flag is set even when no load runs; only a running load also
        // resets the offset.
        noMoreData = true;
        if (loading) {
            loading = false;
            springBack(0);
        }
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        // Redraws so the footer text reflects the new flag.
        invalidate();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Any MaterialHeader child replaces the header. Of the other children only the first
        // becomes the content; later ones are never measured or laid out.
        if (child instanceof MaterialHeader) {
            header = (MaterialHeader) child;
        } else if (content == null) {
            content = child;
            // Depth-first search for a list or ScrollView inside the content; with none found the
            // content itself is used.
            scrollTarget = findScrollTarget(child);
            if (scrollTarget == null) {
                scrollTarget = child;
            }
            if (scrollTarget instanceof RecyclerView) {
                ((RecyclerView) scrollTarget).addOnScrollListener(autoLoadListener);
            }
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == header) {
            header = null;
        } else if (child == content) {
            // The listener comes off before the references are cleared, so the old list can no
            // longer start loads here.
            if (scrollTarget instanceof RecyclerView) {
                ((RecyclerView) scrollTarget).removeOnScrollListener(autoLoadListener);
            }
            content = null;
            scrollTarget = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (content != null) {
            // The layout's own size follows the content plus its margins; the header adds nothing
            // to it.
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        if (header != null) {
            // An UNSPECIFIED height lets the header take its own default height, which
            // triggerDistance then reads.
            measureChildWithMargins(header, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            // Placed at its resting spot; pulling moves it only through translationY.
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (header != null) {
            // the header sits just above the visible area and comes down with the content
            int left = getPaddingLeft();
            // The bottom edge sits on the top padding, so at spinner 0 the header is fully hidden,
            // and at a spinner equal to its height it is fully shown.
            header.layout(left, getPaddingTop() - header.getMeasuredHeight(),
                    left + header.getMeasuredWidth(), getPaddingTop());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts undecided, with the pull measured from the touch point.
                downY = ev.getY();
                dragging = 0;
                super.dispatchTouchEvent(ev);
                // keep receiving the gesture even when no child takes it
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    float dy = ev.getY() - downY;
                    // Down is tested first. A move past the slop toward a direction that cannot
                    // pull leaves dragging at 0, and the next branch moves downY instead.
                    if (dy > touchSlop && canPullDown()) {
                        dragging = 1;
                    } else if (dy < -touchSlop && canPullUp()) {
                        dragging = -1;
                    }
                    if (dragging == 0 && Math.abs(dy) > touchSlop) {
                        // the content scrolls; a pull counts from where it reaches its edge
                        downY = ev.getY();
                    } else if (dragging != 0) {
                        // A drag that starts during a spring-back takes over the offset from the
                        // animation.
                        if (animator != null) {
                            animator.cancel();
                        }
                        if (getParent() != null) {
                            // Stops ancestors, for example an outer scrolling container, from
                            // taking the gesture away.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // the children lose the gesture from here on
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // A copy of the event, marked as a cancel, tells the children the gesture
                        // ended. It is recycled right after because obtain hands out a pooled
                        // event.
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging != 0) {
                    // Example with a 180 px trigger: a finger 300 px below downY gives 150; the
                    // cap is 450, so a 1000 px drag still stops at 450.
                    float offset = (ev.getY() - downY) * DRAG_RATE;
                    // A pull down dragged back above its start stays at 0 instead of turning into
                    // a pull up.
                    offset = dragging > 0 ? Math.max(0, offset) : Math.min(0, offset);
                    float max = triggerDistance() * 2.5f;
                    moveSpinner((int) Math.max(-max, Math.min(max, offset)));
                    // Move events of a drag are consumed and never reach the children.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    // dragging is cleared before onRelease because springBack does nothing while
                    // dragging is non-zero.
                    int direction = dragging;
                    dragging = 0;
                    onRelease(direction);
                    return true;
                }
                break;
            default:
        }
        // Moves before a drag starts, and gestures that never become a drag, reach the children
        // unchanged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Footer text appears only while the content is pushed up.
        if (spinner < 0) {
            String text;
            // Priority: no more data, then a running load, then past the trigger, then the plain
            // pull hint.
            if (noMoreData) {
                text = "没有更多数据了";
            } else if (loading) {
                text = "正在加载...";
            } else if (-spinner >= triggerDistance()) {
                text = "释放立即加载";
            } else {
                text = "上拉加载更多";
            }
            // Centres the text in the gap between the content's bottom and the layout's bottom:
            // with a height of 1000 and a spinner of -180, the gap centre is 910, and subtracting
            // half of ascent plus descent puts the glyphs' middle on it.
            float y = getHeight() + spinner / 2f - (footerPaint.descent() + footerPaint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, y, footerPaint);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Every child holds MarginLayoutParams, which the casts in onMeasure and onLayout rely on.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A child added without params fills the layout.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    private void onRelease(int direction) {
        int trigger = triggerDistance();
        // canPullDown is checked again because the state may have changed during the drag.
        if (direction > 0 && spinner >= trigger && canPullDown()) {
            refreshing = true;
            if (header != null) {
                header.setRefreshing(true);
            }
            // The content rests at the header's height so the spinning header stays in view; with
            // a header of height 0 the trigger distance is used.
            springBack(header != null && header.getHeight() > 0 ? header.getHeight() : trigger);
            // The state is set before the listener runs, so a listener that calls finishRefresh at
            // once still finds a refresh running.
            onRefreshListener.onRefresh(this);
        } else if (direction < 0 && -spinner >= trigger && canLoadMore()) {
            // A pull up with no more data ends in the last branch, because canLoadMore rejects it.
            springBack(enableFooterTranslationContent ? -trigger : 0);
            startLoadMore();
        } else {
            // Covers pulls short of the trigger and pulls whose action is no longer allowed.
            springBack(0);
        }
    }

    private boolean canPullDown() {
        // canScrollVertically(-1) being false means the content is at its top.
        return enableRefresh && onRefreshListener != null && !refreshing && !loading
                && (scrollTarget == null || !scrollTarget.canScrollVertically(-1));
    }

    /**
     * The end check uses canScrollVertically(1) the same way.
     */
    private boolean canPullUp() {
        // with no more data the pull only shows the "no more" line, and only if the footer follows
        return enableLoadMore && onLoadMoreListener != null && !refreshing && !loading
                && (!noMoreData || enableFooterFollowWhenNoMoreData)
                && (enableLoadMoreWhenContentNotFull || isContentFilled())
                && (scrollTarget == null || !scrollTarget.canScrollVertically(1));
    }

    private boolean canLoadMore() {
        // Stricter than canPullUp about noMoreData, but with no edge or fill test, since callers
        // check those themselves.
        return enableLoadMore && onLoadMoreListener != null && !refreshing && !loading && !noMoreData;
    }

    private void startLoadMore() {
        // loading is set, and the footer redrawn, before the listener runs, so a listener that
        // finishes synchronously clears a flag that is already set.
        loading = true;
        invalidate();
        onLoadMoreListener.onLoadMore(this);
    }

    /** true when the content is longer than the view, so it can scroll at all. */
    private boolean isContentFilled() {
        // False when there is no scroll target.
        return scrollTarget != null
                && (scrollTarget.canScrollVertically(-1) || scrollTarget.canScrollVertically(1));
    }

    private int triggerDistance() {
        if (header != null && header.getMeasuredHeight() > 0) {
            // With the default header this is 60 dp, the same as the fallback.
            return header.getMeasuredHeight();
        }
        return (int) (TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * Moves the content by the offset and the header by its positive part only. The header gets
     * the pull as a share of the trigger distance: a spinner of 90 with a trigger of 180 gives
     * 0.5, and past the trigger the share exceeds 1.
     */
    private void moveSpinner(int value) {
        spinner = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        if (header != null) {
            header.setTranslationY(Math.max(0, value));
            header.onPull(Math.max(0, value) / (float) triggerDistance());
        }
        invalidate();
    }

    private void springBack(int target) {
        if (animator != null) {
            animator.cancel();
        }
        // During a drag the finger keeps control, so a finish call that arrives mid-drag does not
        // move the content; an offset already at the target needs no animation.
        if (dragging != 0 || spinner == target) {
            return;
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(250);
        // Each frame goes through moveSpinner, so the header progress and the footer text follow
        // the animation.
        animator.addUpdateListener(animation -> moveSpinner((int) animation.getAnimatedValue()));
        animator.start();
    }

    private static int lastVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        // Other layout managers count as being at the last item only when the list cannot scroll
        // further down; otherwise the result is NO_POSITION, which never equals the last index.
        return recyclerView.canScrollVertically(1) ? RecyclerView.NO_POSITION
                : recyclerView.getAdapter().getItemCount() - 1;
    }

    /** The view whose scroll position decides whether a pull may start: the content or a list inside it. */
    private static View findScrollTarget(View view) {
        // The first match in child order wins, even when a later sibling is the view that actually
        // scrolls.
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollTarget(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
