/*
 * Wraps a page's content in a FrameLayout that shows the content or one of several state views
 * (loading, no network, error, empty, search empty, custom) and hides the rest. The nested Builder
 * creates the PageLayout and takes optional custom state layouts. Its initPage moves the target
 * content into the PageLayout, in the slot the content held in its parent, then re-adds any state
 * views and inflates default layouts for states still without one. After create, callers switch
 * states with the show methods, which may be called from any thread because the switch is posted
 * to the main thread when needed. Retry taps on the default error and no-network layouts go to the
 * listener held by the Builder.
 */
package com.weltaren.views.pagelayout;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaren.R;

public class PageLayout extends FrameLayout {

    /**
     * One value per view the layout can show; changeView maps each value to the single view it
     * makes visible.
     */
    enum State {
        LOADING_TYPE, NO_NET_TYPE, EMPTY_TYPE, SEARCH_EMPTY_TYPE, ERROR_TYPE, CONTENT_TYPE, CUSTOM_TYPE;
    }

    ;

    /**
     * Each state view is null until the Builder sets it, and changeView skips any null view.
     * Showing a state whose view was never set still hides the others, so nothing is shown.
     */
    private View no_net_view;
    private View loading_view;
    private View empty_view;
    private View error_view;
    private View search_empty_view;
    /**
     * The wrapped page content, set only by Builder.initPage.
     */
    private View content_view;
    private View customer_view;

    /**
     * The last state passed to changeView, written before the views are switched.
     */
    private State currentState;

    public PageLayout(Context context) {
        super(context);
    }

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * On the main thread this runs changeView at once. From any other thread it posts the change
     * to this view's queue, so the switch happens later on the main thread, and posted calls run
     * in the order they were posted.
     */
    private void showView(final State state) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            changeView(state);
        } else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    changeView(state);
                }
            });
        }
    }

    /**
     * Makes the view for the given state visible, then sets each other non-null view to GONE if it
     * is currently VISIBLE; views that are INVISIBLE or already GONE are left as they are. For
     * example, going from CONTENT_TYPE to EMPTY_TYPE sets empty_view VISIBLE and content_view from
     * VISIBLE to GONE, while the already-GONE loading_view is untouched.
     */
    private void changeView(State state) {
        currentState = state;
        // Every case repeats the same pattern. A new state needs its own case here, plus a hide
        // check for its view in each of the other cases.
        switch (state) {
            case EMPTY_TYPE:
                if (empty_view != null) {
                    empty_view.setVisibility(VISIBLE);
                }
                if (search_empty_view != null && search_empty_view.getVisibility() == VISIBLE) {
                    search_empty_view.setVisibility(GONE);
                }
                if (no_net_view != null && no_net_view.getVisibility() == VISIBLE) {
                    no_net_view.setVisibility(GONE);
                }
                if (loading_view != null && loading_view.getVisibility() == VISIBLE) {
                    loading_view.setVisibility(GONE);
                }
                if (error_view != null && error_view.getVisibility() == VISIBLE) {
                    error_view.setVisibility(GONE);
                }
                if (content_view != null && content_view.getVisibility() == VISIBLE) {
                    content_view.setVisibility(GONE);
                }
                if (customer_view != null && customer_view.getVisibility() == VISIBLE) {
                    customer_view.setVisibility(GONE);
                }
                break;
            case SEARCH_EMPTY_TYPE:
                if (search_empty_view != null) {
                    search_empty_view.setVisibility(VISIBLE);
                }
                if (empty_view != null && empty_view.getVisibility() == VISIBLE) {
                    empty_view.setVisibility(GONE);
                }
                if (no_net_view != null && no_net_view.getVisibility() == VISIBLE) {
                    no_net_view.setVisibility(GONE);
                }
                if (loading_view != null && loading_view.getVisibility() == VISIBLE) {
                    loading_view.setVisibility(GONE);
                }
                if (error_view != null && error_view.getVisibility() == VISIBLE) {
                    error_view.setVisibility(GONE);
                }
                if (content_view != null && content_view.getVisibility() == VISIBLE) {
                    content_view.setVisibility(GONE);
                }
                if (customer_view != null && customer_view.getVisibility() == VISIBLE) {
                    customer_view.setVisibility(GONE);
                }
                break;
            case ERROR_TYPE:
                if (error_view != null) {
                    error_view.setVisibility(VISIBLE);
                }
                if (no_net_view != null && no_net_view.getVisibility() == VISIBLE) {
                    no_net_view.setVisibility(GONE);
                }
                if (empty_view != null && empty_view.getVisibility() == VISIBLE) {
                    empty_view.setVisibility(GONE);
                }
                if (search_empty_view != null && search_empty_view.getVisibility() == VISIBLE) {
                    search_empty_view.setVisibility(GONE);
                }
                if (loading_view != null && loading_view.getVisibility() == VISIBLE) {
                    loading_view.setVisibility(GONE);
                }
                if (content_view != null && content_view.getVisibility() == VISIBLE) {
                    content_view.setVisibility(GONE);
                }
                if (customer_view != null && customer_view.getVisibility() == VISIBLE) {
                    customer_view.setVisibility(GONE);
                }
                break;
            case NO_NET_TYPE:
                if (no_net_view != null) {
                    no_net_view.setVisibility(VISIBLE);
                }
                if (error_view != null && error_view.getVisibility() == VISIBLE) {
                    error_view.setVisibility(GONE);
                }
                if (empty_view != null && empty_view.getVisibility() == VISIBLE) {
                    empty_view.setVisibility(GONE);
                }
                if (search_empty_view != null && search_empty_view.getVisibility() == VISIBLE) {
                    search_empty_view.setVisibility(GONE);
                }
                if (content_view != null && content_view.getVisibility() == VISIBLE) {
                    content_view.setVisibility(GONE);
                }
                if (loading_view != null && loading_view.getVisibility() == VISIBLE) {
                    loading_view.setVisibility(GONE);
                }
                if (customer_view != null && customer_view.getVisibility() == VISIBLE) {
                    customer_view.setVisibility(GONE);
                }
                break;
            case CONTENT_TYPE:
                if (content_view != null) {
                    content_view.setVisibility(VISIBLE);
                }
                if (error_view != null && error_view.getVisibility() == VISIBLE) {
                    error_view.setVisibility(GONE);
                }
                if (empty_view != null && empty_view.getVisibility() == VISIBLE) {
                    empty_view.setVisibility(GONE);
                }
                if (search_empty_view != null && search_empty_view.getVisibility() == VISIBLE) {
                    search_empty_view.setVisibility(GONE);
                }
                if (no_net_view != null && no_net_view.getVisibility() == VISIBLE) {
                    no_net_view.setVisibility(GONE);
                }
                if (loading_view != null && loading_view.getVisibility() == VISIBLE) {
                    loading_view.setVisibility(GONE);
                }
                if (customer_view != null && customer_view.getVisibility() == VISIBLE) {
                    customer_view.setVisibility(GONE);
                }
                break;
            case LOADING_TYPE:
                if (loading_view != null) {
                    loading_view.setVisibility(VISIBLE);
                }
                if (no_net_view != null && no_net_view.getVisibility() == VISIBLE) {
                    no_net_view.setVisibility(GONE);
                }
                if (empty_view != null && empty_view.getVisibility() == VISIBLE) {
                    empty_view.setVisibility(GONE);
                }
                if (search_empty_view != null && search_empty_view.getVisibility() == VISIBLE) {
                    search_empty_view.setVisibility(GONE);
                }
                if (error_view != null && error_view.getVisibility() == VISIBLE) {
                    error_view.setVisibility(GONE);
                }
                if (content_view != null && content_view.getVisibility() == VISIBLE) {
                    content_view.setVisibility(GONE);
                }
                if (customer_view != null && customer_view.getVisibility() == VISIBLE) {
                    customer_view.setVisibility(GONE);
                }
                break;
            // customer_view is the view given to Builder.setCustomView, and initDefault inflates
            // no default for it.
            case CUSTOM_TYPE:
                if (customer_view != null) {
                    customer_view.setVisibility(VISIBLE);
                }
                if (error_view != null && error_view.getVisibility() == VISIBLE) {
                    error_view.setVisibility(GONE);
                }
                if (empty_view != null && empty_view.getVisibility() == VISIBLE) {
                    empty_view.setVisibility(GONE);
                }
                if (search_empty_view != null && search_empty_view.getVisibility() == VISIBLE) {
                    search_empty_view.setVisibility(GONE);
                }
                if (no_net_view != null && no_net_view.getVisibility() == VISIBLE) {
                    no_net_view.setVisibility(GONE);
                }
                if (loading_view != null && loading_view.getVisibility() == VISIBLE) {
                    loading_view.setVisibility(GONE);
                }
                if (content_view != null && content_view.getVisibility() == VISIBLE) {
                    content_view.setVisibility(GONE);
                }

                break;
        }
    }

    /**
     * Each public show method only names a state for showView; none of them check that the state
     * has a view.
     */
    public void showLoading() {
        showView(State.LOADING_TYPE);
    }

    public void showNoNet() {
        showView(State.NO_NET_TYPE);
    }

    public void showError() {
        showView(State.ERROR_TYPE);
    }

    public void showEmpty() {
        showView(State.EMPTY_TYPE);
    }

    public void showSearchEmpty() {
        showView(State.SEARCH_EMPTY_TYPE);
    }

    public void showContent() {
        showView(State.CONTENT_TYPE);
    }

    public void showCustom() {
        showView(State.CUSTOM_TYPE);
    }


    /**
     * Holds the PageLayout under construction, along with the tip, image and retry views found in
     * the state layouts inflated so far, so the text and color setters can reach them. Custom
     * state setters should run before initPage so that initDefault sees their views and skips the
     * defaults.
     */
    public static class Builder {
        private Context context;
        private PageLayout pageLayout;
        private LayoutInflater inflater;

        //LOADING
        private TextView tv_loading;

        //EMPTY
        private TextView tv_empty;
        private ImageView iv_empty;

        //SEARCH EMPTY
        private TextView tv_search_empty;
        private ImageView iv_search_empty;

        //ERROR
        private TextView tv_error;
        private ImageView iv_error;
        private TextView tv_retry;

        //NO NET
        private TextView tv_no_net;
        private ImageView iv_no_net;
        private TextView tv_no_net_retry;
        /**
         * The default error and no-network retry buttons read this field when tapped, so it may be
         * set before or after initPage.
         */
        private OnRetryClickListener mOnRetryClickListener;

        /**
         * The PageLayout is created here with no children and stays detached from any parent until
         * initPage.
         */
        public Builder(Context context) {
            this.context = context;
            pageLayout = new PageLayout(context);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Inflates a default only for states whose view is still null; the custom view and the
         * content have no default.
         */
        private void initDefault() {
            if (this.pageLayout.empty_view == null) {
                setDefaultEmpty();
            }
            if (this.pageLayout.search_empty_view == null) {
                setDefaultSearchEmpty();
            }
            if (this.pageLayout.error_view == null) {
                setDefaultError();
            }
            if (this.pageLayout.loading_view == null) {
                setDefaultLoading();
            }
            if (this.pageLayout.no_net_view == null) {
                setDefaultNoNet();
            }
        }

        private void setDefaultSearchEmpty() {
            // Inflating against the PageLayout with attachToRoot false gives the view FrameLayout
            // params without attaching it; addView attaches it below. It starts GONE so it stays
            // hidden until its state is shown, and the other default setters follow the same
            // steps.
            this.pageLayout.search_empty_view = inflater.inflate(R.layout.layout_search_empty, this.pageLayout, false);
            tv_search_empty = this.pageLayout.search_empty_view.findViewById(R.id.tv_search_empty);
            iv_search_empty = this.pageLayout.search_empty_view.findViewById(R.id.iv_search_empty);
            this.pageLayout.search_empty_view.setVisibility(GONE);
            this.pageLayout.addView(this.pageLayout.search_empty_view);
        }

        private void setDefaultEmpty() {
            this.pageLayout.empty_view = inflater.inflate(R.layout.layout_empty, this.pageLayout, false);
            tv_empty = this.pageLayout.empty_view.findViewById(R.id.tv_empty);
            iv_empty = this.pageLayout.empty_view.findViewById(R.id.iv_empty);
            this.pageLayout.empty_view.setVisibility(GONE);
            this.pageLayout.addView(this.pageLayout.empty_view);
        }

        private void setDefaultError() {
            this.pageLayout.error_view = inflater.inflate(R.layout.layout_error, this.pageLayout, false);
            tv_error = this.pageLayout.error_view.findViewById(R.id.tv_error);
            iv_error = this.pageLayout.error_view.findViewById(R.id.iv_error);
            tv_retry = this.pageLayout.error_view.findViewById(R.id.tv_retry);
            // The listener field is read at tap time, not when the click handler is wired, and a
            // tap with no listener set does nothing.
            tv_retry.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnRetryClickListener != null) {
                        mOnRetryClickListener.onRetry();
                    }
                }
            });
            this.pageLayout.error_view.setVisibility(GONE);
            this.pageLayout.addView(this.pageLayout.error_view);
        }

        private void setDefaultNoNet() {
            this.pageLayout.no_net_view = inflater.inflate(R.layout.layout_no_network, this.pageLayout, false);
            tv_no_net = this.pageLayout.no_net_view.findViewById(R.id.tv_no_net);
            iv_no_net = this.pageLayout.no_net_view.findViewById(R.id.iv_no_net);
            tv_no_net_retry = this.pageLayout.no_net_view.findViewById(R.id.tv_no_net_retry);
            // Same tap handling as the error retry button; both default buttons share the one
            // Builder listener.
            tv_no_net_retry.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnRetryClickListener != null) {
                        mOnRetryClickListener.onRetry();
                    }
                }
            });
            this.pageLayout.no_net_view.setVisibility(GONE);
            this.pageLayout.addView(this.pageLayout.no_net_view);
        }

        private void setDefaultLoading() {
            // The default loading layout supplies only a tip text, with no image or retry view.
            this.pageLayout.loading_view = inflater.inflate(R.layout.layout_loading, this.pageLayout, false);
            tv_loading = this.pageLayout.loading_view.findViewById(R.id.tv_loading);
            this.pageLayout.loading_view.setVisibility(GONE);
            this.pageLayout.addView(this.pageLayout.loading_view);
        }

        // 以下方法均为设置自定义的loading/error/empty/success布局
        public Builder setLoading(int customId, int tipId) {
            // tipId must name a TextView inside this layout, and that view becomes the target of
            // setLoadingText and setLoadingTextColor. If findViewById finds nothing, tv_loading is
            // null and those setters skip their change.
            View view = inflater.inflate(customId, this.pageLayout, false);
            tv_loading = view.findViewById(tipId);
            this.pageLayout.loading_view = view;
            pageLayout.loading_view.setVisibility(GONE);
            this.pageLayout.addView(view);
            return this;
        }

        /**
         * No tip view is looked up in this layout.
         */
        public Builder setLoading(int layout) {
            View view = inflater.inflate(layout, this.pageLayout, false);
            this.pageLayout.loading_view = view;
            this.pageLayout.addView(view);
            return this;
        }

        /**
         * A retry tap here goes to the listener passed in, not to the one from setOnRetryListener.
         * Only the retry view is looked up, so setDefaultErrorRetryText and its color setter act
         * on it, while setDefaultErrorText has no view in this layout.
         */
        public Builder setError(int id, int retryBtnId, final OnRetryClickListener onRetryClickListener) {
            View view = inflater.inflate(id, this.pageLayout, false);
            this.pageLayout.error_view = view;
            this.pageLayout.addView(view);
            this.pageLayout.error_view.setVisibility(GONE);
            tv_retry = view.findViewById(retryBtnId);
            tv_retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClickListener.onRetry();
                }
            });
            return this;
        }

        /**
         * As with setError, a retry tap goes to the listener passed here, and only the retry view
         * is looked up.
         */
        public Builder setNoNet(int id, int retryBtnId, final OnRetryClickListener onRetryClickListener) {
            View view = inflater.inflate(id, this.pageLayout, false);
            this.pageLayout.no_net_view = view;
            this.pageLayout.addView(view);
            this.pageLayout.no_net_view.setVisibility(GONE);
            tv_no_net_retry = view.findViewById(retryBtnId);
            tv_no_net_retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClickListener.onRetry();
                }
            });
            return this;
        }

        /**
         * The tipId view becomes the target of setDefaultEmptyText and setDefaultEmptyTextColor.
         */
        public Builder setEmpty(int id, int tipId) {
            View view = inflater.inflate(id, this.pageLayout, false);
            tv_empty = view.findViewById(tipId);
            this.pageLayout.empty_view = view;
            this.pageLayout.addView(view);
            this.pageLayout.empty_view.setVisibility(GONE);
            return this;
        }

        /**
         * With no tip id, the empty text setters have no view in this layout to change.
         */
        public Builder setEmpty(int id) {
            View view = inflater.inflate(id, this.pageLayout, false);
            this.pageLayout.empty_view = view;
            this.pageLayout.addView(view);
            this.pageLayout.empty_view.setVisibility(GONE);
            return this;
        }

        /**
         * Same steps as setEmpty, applied to SEARCH_EMPTY_TYPE.
         */
        public Builder setSearchEmpty(int id, int tipId) {
            View view = inflater.inflate(id, this.pageLayout, false);
            tv_search_empty = view.findViewById(tipId);
            this.pageLayout.search_empty_view = view;
            this.pageLayout.addView(view);
            this.pageLayout.search_empty_view.setVisibility(GONE);
            return this;
        }

        public Builder setSearchEmpty(int id) {
            View view = inflater.inflate(id, this.pageLayout, false);
            this.pageLayout.search_empty_view = view;
            this.pageLayout.addView(view);
            this.pageLayout.search_empty_view.setVisibility(GONE);
            return this;
        }

        /**
         * The view is added to the PageLayout as it is, and CUSTOM_TYPE shows it. It must not
         * already have a parent, because addView throws if it does.
         */
        public Builder setCustomView(View view) {
            this.pageLayout.customer_view = view;
            this.pageLayout.addView(view);
            return this;
        }

        // 以下为设置默认的loading布局
        public Builder setLoadingText(String msg) {
            // tv_loading stays null until a loading layout with a tip view exists. If no custom
            // loading layout was set, the default is inflated only by initPage, so calling this
            // earlier does nothing.
            if (tv_loading != null) {
                tv_loading.setText(msg);
            }
            return this;
        }

        public Builder setLoadingTextColor(int colorId) {
            if (tv_loading != null) {
                // colorId is a color resource id, resolved through the Builder's context, which
                // initPage replaces with the page's context.
                tv_loading.setTextColor(context.getResources().getColor(colorId));
            }
            return this;
        }

        // 以下为设置默认的EMPTY布局
        public Builder setDefaultEmptyText(String msg) {
            // Reaches the default empty text only after initPage has inflated it, or a tip view
            // passed to setEmpty.
            if (tv_empty != null) {
                tv_empty.setText(msg);
            }
            return this;
        }

        public Builder setDefaultEmptyTextColor(int colorId) {
            if (tv_empty != null) {
                tv_empty.setTextColor(context.getResources().getColor(colorId));
            }
            return this;
        }

        // 以下为设置默认的ERROR布局
        public Builder setDefaultErrorText(String msg) {
            // tv_error is found only in the default error layout.
            if (tv_error != null) {
                tv_error.setText(msg);
            }
            return this;
        }

        public Builder setDefaultErrorTextColor(int colorId) {
            if (tv_error != null) {
                tv_error.setTextColor(context.getResources().getColor(colorId));
            }
            return this;
        }

        public Builder setDefaultErrorRetryText(String msg) {
            // tv_retry is the retry view of the default error layout, or of a custom layout from
            // setError.
            if (tv_retry != null) {
                tv_retry.setText(msg);
            }
            return this;
        }

        public Builder setDefaultErrorRetryTextColor(int colorId) {
            if (tv_retry != null) {
                tv_retry.setTextColor(context.getResources().getColor(colorId));
            }
            return this;
        }

        /**
         * Accepts an Activity, an android.app.Fragment or a View. For an Activity the parent is
         * the android.R.id.content frame; for a Fragment it is the parent of its root view; for a
         * View it is the view's own parent. Any other object leaves parentView null, so nothing is
         * attached and create returns a PageLayout with no content.
         */
        public Builder initPage(Object obj) {
            ViewGroup parentView = null;
            if (obj instanceof Activity) {
                // The Builder's context now follows the page, while the inflater keeps the context
                // given to the constructor.
                context = (Context) obj;
                parentView = ((Activity) obj).findViewById(android.R.id.content);
            } else if (obj instanceof Fragment) {
                Fragment fragment = (Fragment) obj;
                context = fragment.getActivity();
                // getView() returns the fragment's root view, so this must run after that view has
                // been created.
                parentView = (ViewGroup) fragment.getView().getParent();
            } else if (obj instanceof View) {
                View view = (View) obj;
                context = view.getContext();
                parentView = (ViewGroup) view.getParent();
            }
            if (parentView != null) {
                int childrenCount = parentView.getChildCount();
                View view = null;
                int childIndex = 0;
                if (obj instanceof View) {//对控件进行处理
                    view = (View) obj;
                    // Finds the view's position so the PageLayout can take the same slot. For
                    // example, a view at index 2 of three children is removed, leaving two, and
                    // the PageLayout is then inserted at index 2, which restores the order.
                    for (int i = 0; i < childrenCount; i++) {
                        if (parentView.getChildAt(i) == view) {
                            childIndex = i;
                            break;
                        }
                    }
                } else {//对activity/fragment进行处理
                    // For an Activity or Fragment, the first child is taken as the content and
                    // childIndex stays 0, so the PageLayout goes back in at index 0.
                    view = parentView.getChildAt(0);
                }
                this.pageLayout.content_view = view;//添加内容子布局
                //移除原来的view
                this.pageLayout.removeAllViews();
                // The view must leave its old parent before it can be added to the PageLayout.
                parentView.removeView(view);
                // The content's own layout params are given to the PageLayout, so the PageLayout
                // fills the same space the content did. The content is then added with FrameLayout
                // defaults (match parent), not with the params it had in the old parent.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                parentView.addView(this.pageLayout, childIndex, params);//将PageLayout放到原位置
                this.pageLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));//重新在PageLayout中setContentView
                // State views set before initPage were cleared with the other children; they go
                // back on top of the content.
                for (View state : new View[]{this.pageLayout.loading_view, this.pageLayout.no_net_view,
                        this.pageLayout.empty_view, this.pageLayout.search_empty_view,
                        this.pageLayout.error_view, this.pageLayout.customer_view}) {
                    // Null entries are states not set yet; initDefault fills each of them except
                    // the custom view.
                    if (state != null) {
                        this.pageLayout.addView(state);
                    }
                }

                // Runs only after the content and the state views set earlier are in place.
                // Default views are inflated here only for states still lacking a view.
                initDefault();
            }
            // Returns the Builder whether or not a page was attached.
            return this;
        }

        /**
         * Replaces any listener set earlier.
         */
        public Builder setOnRetryListener(OnRetryClickListener onRetryListener) {
            this.mOnRetryClickListener = onRetryListener;
            return this;
        }

        public PageLayout create() {
            // Returns the same PageLayout on every call and builds nothing, so all setup must come
            // from earlier calls. After initPage the content shows as before and the default state
            // views start GONE.
            return this.pageLayout;
        }
    }

    /**
     * Called when a retry view in the error or no-network layout is tapped.
     */
    public interface OnRetryClickListener {
        public void onRetry();
    }

}
