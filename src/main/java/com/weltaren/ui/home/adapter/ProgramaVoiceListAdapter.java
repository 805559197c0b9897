/*
 * Binds one voice item of a programa: its title, and a copy area whose tap is passed to
 * onItemChildClickListener with the bound position. What the copy does is left to that listener.
 */
package com.weltaren.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weltaren.R;
import com.weltaren.bean.home.ProgramaVoiceListBean;
import com.weltaren.fuc.recycleview.ViewHolder;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasePageAdapter;
import com.weltaren.fuc.recycleview.listener.DataStateListener;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;

/**
 * One voice item of a programa: its title and a copy button.
 */
public class ProgramaVoiceListAdapter extends RecyclerviewBasePageAdapter<ProgramaVoiceListBean> {

    public ProgramaVoiceListAdapter(Context context, int layoutId, SmartRefreshLayout smartRefreshLayout, DataStateListener listener) {
        super(context, layoutId, smartRefreshLayout, listener);
    }

    @Override
    public void convert(ViewHolder holder, ProgramaVoiceListBean item, final int position) {
        TextView tvTitle = holder.getView(R.id.tv_title);
        // A null or empty title shows as empty text, so a recycled row does not keep an old title.
        tvTitle.setText(isEmpty(item.getTitle()) ? "" : item.getTitle());

        // The listener is replaced on each bind so the captured position matches the item now
        // shown. With no listener set, the tap does nothing.
        holder.getView(R.id.linear_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(view, null, position);
                }
            }
        });
    }
}
