package com.weltaren.fuc.recycleview.adapter;

import android.content.Context;
import android.widget.Toast;

import com.weltaren.bean.base.InfoResult;
import com.weltaren.fuc.recycleview.listener.DataStateListener;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * A paged list: page is the page to request next (starting at 1). Each reply goes to
 * addDataSource, which fills the list, ends the refresh or load-more of the SmartRefreshLayout and
 * tells the DataStateListener what to show.
 */
public abstract class RecyclerviewBasePageAdapter<T> extends RecyclerviewBasicAdapter<T> {
    private final SmartRefreshLayout smartRefreshLayout;
    private final DataStateListener dataStateListener;
    private int page = 1;
    private int pageSize = 10;

    public RecyclerviewBasePageAdapter(Context context, int layoutId) {
        this(context, layoutId, null, null);
    }

    public RecyclerviewBasePageAdapter(Context context, int layoutId, SmartRefreshLayout smartRefreshLayout, DataStateListener dataStateListener) {
        super(context, null, layoutId);
        this.smartRefreshLayout = smartRefreshLayout;
        this.dataStateListener = dataStateListener;
    }

    /**
     * Takes one reply, successful or not (list may be null). Page 1 replaces the rows, a later page
     * appends them; only a success moves to the next page. A page shorter than pageSize is the
     * last one. A failure keeps the rows already shown.
     */
    public void addDataSource(List<T> list, InfoResult result) {
        boolean success = result != null && result.isSuccess();
        int size = list == null ? 0 : list.size();
        if (success) {
            List<T> rows = getDataSource();
            if (page == 1) {
                if (list != rows) {
                    rows.clear();
                    if (list != null) {
                        rows.addAll(list);
                    }
                }
                notifyDataSetChanged();
            } else if (size > 0) {
                int start = rows.size();
                rows.addAll(list);
                notifyItemRangeInserted(start, size);
            }
            page++;
        }
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh();
            if (success && size < pageSize) {
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                smartRefreshLayout.finishLoadMore();
                if (success) {
                    smartRefreshLayout.setNoMoreData(false);
                }
            }
        }
        if (dataStateListener != null) {
            boolean shown = !getDataSource().isEmpty();
            if (success) {
                dataStateListener.onDataState(shown ? 4 : 2);
            } else if (shown) {
                dataStateListener.onDataState(4);
            } else {
                dataStateListener.onDataState(result != null && result.isNoNetwork() ? 1 : 3);
            }
        }
    }

    /** Redraws one row. */
    public void notifyItem(int position) {
        notifyItemChanged(position);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /** Back to the first page, e.g. before a refresh. */
    public void resetPage() {
        page = 1;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
