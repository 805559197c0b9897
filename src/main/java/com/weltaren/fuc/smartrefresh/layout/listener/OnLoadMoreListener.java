package com.weltaren.fuc.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.weltaren.fuc.smartrefresh.layout.api.RefreshLayout;

/**
 * Called when the user pulls up at the end of the content, or the list scrolls to its last item.
 */
public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
