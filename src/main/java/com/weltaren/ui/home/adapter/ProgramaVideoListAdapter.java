/*
 * Binds one programa class row: its title, its introduction, its cover image and a selection
 * marker. A tap on the details area becomes a child click that carries the row position. Selection
 * lives in each item's isSelect flag and the adapter only reflects it, so the caller must change
 * the flags and refresh the list to move the marker.
 */
package com.weltaren.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltaren.R;
import com.weltaren.bean.home.ProgramaClassListBean;
import com.weltaren.fuc.recycleview.ViewHolder;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasePageAdapter;
import com.weltaren.fuc.recycleview.listener.DataStateListener;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;
import com.weltaren.views.roundedimageview.RoundedImageView;

/**
 * One class of a programa's video list; the selected class shows its marker.
 */
public class ProgramaVideoListAdapter extends RecyclerviewBasePageAdapter<ProgramaClassListBean> {

    public ProgramaVideoListAdapter(Context context, int layoutId, SmartRefreshLayout smartRefreshLayout, DataStateListener listener) {
        super(context, layoutId, smartRefreshLayout, listener);
    }

    @Override
    public void convert(ViewHolder holder, ProgramaClassListBean item, final int position) {
        View linearDetails = holder.getView(R.id.linear_details);
        RoundedImageView roundedImageView = holder.getView(R.id.roundedImageView);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvDesc = holder.getView(R.id.tv_desc);
        ImageView ivSelect = holder.getView(R.id.iv_select);

        // A null or empty title or introduction becomes empty text, which also clears text left
        // over from a recycled row.
        tvTitle.setText(isEmpty(item.getTitle()) ? "" : item.getTitle());
        tvDesc.setText(isEmpty(item.getIntroduce()) ? "" : item.getIntroduce());
        // INVISIBLE keeps the marker's space, so a row lays out the same whether it is selected or
        // not.
        ivSelect.setVisibility(item.isSelect() ? View.VISIBLE : View.INVISIBLE);
        // Also sets the view's selected state, which selector drawables on linear_details can use.
        linearDetails.setSelected(item.isSelect());

        // The same default shape is used as the placeholder while loading and as the error image.
        // A recycled view therefore shows the shape, not the previous row's picture, while the new
        // one loads.
        Glide.with(context)
                .load(item.getPicPath())
                .centerCrop()
                .error(R.drawable.shape_default_class)
                .placeholder(R.drawable.shape_default_class)
                .into(roundedImageView);

        // position is captured at bind time. null is passed as the second argument, so the
        // listener works from the view and the position.
        linearDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(view, null, position);
                }
            }
        });
    }
}
