package com.weltaren.fuc.smartrefresh.layout.api;

/**
 * What the refresh and load-more listeners receive: the layout that started the call, so they can
 * end it.
 */
public interface RefreshLayout {

    /** Ends a running refresh. */
    void finishRefresh();

    /** Ends a running load-more; does nothing when none runs. */
    void finishLoadMore();

    /** Ends a running load-more and marks that there is nothing more to load. */
    void finishLoadMoreWithNoMoreData();

    /** true: pulling up no longer loads; false: loading is possible again. */
    void setNoMoreData(boolean noMoreData);
}
