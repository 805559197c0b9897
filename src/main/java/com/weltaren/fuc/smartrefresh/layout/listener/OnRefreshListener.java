package com.weltaren.fuc.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.weltaren.fuc.smartrefresh.layout.api.RefreshLayout;

/**
 * Called when the user pulls the content down far enough and lets go.
 */
public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
