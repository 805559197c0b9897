/*
 * Binds a programa card with the parent's search-column binding, then makes its tv_id view report
 * a child click with the bound position, as the video and voice list adapters here do.
 */
package com.weltaren.ui.home.adapter;

import android.content.Context;
import android.view.View;

import com.weltaren.R;
import com.weltaren.bean.home.ProgramaBean;
import com.weltaren.fuc.recycleview.ViewHolder;
import com.weltaren.fuc.recycleview.listener.DataStateListener;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;

/**
 * A programa card of the home grid: bound like a search result, and its number (tv_id) is a
 * child click too.
 */
public class ColumnAdapter extends UserSearchColumnAdapter {

    public ColumnAdapter(Context context, int layoutId, SmartRefreshLayout smartRefreshLayout, DataStateListener listener) {
        super(context, layoutId, smartRefreshLayout, listener);
    }

    @Override
    public void convert(ViewHolder holder, ProgramaBean item, final int position) {
        super.convert(holder, item, position);
        // Runs after super.convert, so the parent's binding is finished first. A new listener is
        // set on each bind because a recycled holder must report the position it now shows.
        holder.getView(R.id.tv_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at click time rather than bind time, so a listener set after binding
                // still gets the click.
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(view, null, position);
                }
            }
        });
    }
}
