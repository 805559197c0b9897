package com.weltaren.fuc.recycleview.listener;

/**
 * Told by a paged adapter what its list shows after a reply: 1 no network, 2 empty, 3 error,
 * 4 content.
 */
public interface DataStateListener {
    void onDataState(int state);
}
