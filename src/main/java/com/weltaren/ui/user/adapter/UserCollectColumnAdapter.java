/*
 * Binds one collected column per row in a paged list: cover image, title, introduction text and a
 * collect mark. Paging, refresh and data-state handling belong to the base page adapter, which
 * receives the refresh layout and listener through the constructor. Each row has two tap areas,
 * the collect toggle and the details area. Both report to the same onItemChildClickListener with
 * the row position, so the handler tells them apart by the clicked view's id.
 */
package com.weltaren.ui.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltaren.R;
import com.weltaren.bean.home.ProgramaBean;
import com.weltaren.fuc.recycleview.ViewHolder;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasePageAdapter;
import com.weltaren.fuc.recycleview.listener.DataStateListener;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;
import com.weltaren.views.roundedimageview.RoundedImageView;

public class UserCollectColumnAdapter extends RecyclerviewBasePageAdapter<ProgramaBean> {

    public UserCollectColumnAdapter(Context context, int mLayoutId, SmartRefreshLayout refreshLayout, DataStateListener dataStateListener) {
        super(context, mLayoutId, refreshLayout, dataStateListener);
    }

    @Override
    public void convert(ViewHolder holder, ProgramaBean programaBean, int position) {

        LinearLayout linearDetails = holder.getView(R.id.linear_details);
        LinearLayout linearCollect = holder.getView(R.id.linear_collect);
        ImageView ivCollect = holder.getView(R.id.iv_collect);
        RoundedImageView roundedImage = holder.getView(R.id.roundedImageView_programa);
        TextView tvDesc = holder.getView(R.id.tv_programa_desc);
        TextView tvTitle = holder.getView(R.id.tv_programa_title);

        // The description comes from the introduce field. Empty text is written explicitly so a
        // recycled row does not keep the previous item's text.
        if (!isEmpty(programaBean.getIntroduce())) {
            tvDesc.setText(String.format("%s", programaBean.getIntroduce()));
        } else {
            tvDesc.setText("");
        }

        if (!isEmpty(programaBean.getTitle())) {
            tvTitle.setText(String.format("%s", programaBean.getTitle()));
        } else {
            tvTitle.setText("");
        }

        // Only a status of exactly 0 shows the plain mark; any other value, negatives included,
        // shows the pressed one.
        if(programaBean.getCollectStatus()==0){
            ivCollect.setBackgroundResource(R.drawable.tik_three);
        }else {
            ivCollect.setBackgroundResource(R.drawable.tik_three_press);
        }

        // Memory caching is skipped, so each bind reloads the cover from Glide's disk cache or the
        // network; the default class shape covers both loading and failure.
        Glide.with(context)
                .load(programaBean.getPicPath())
                .centerCrop()
                .error(R.drawable.shape_default_class)
                .placeholder(R.drawable.shape_default_class)
                .skipMemoryCache(true)
                .into(roundedImage);

        linearCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildClickListener!=null){
                    onItemChildClickListener.onItemChildClick(v,null,position);
                }
            }
        });

        linearDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildClickListener!=null){
                    onItemChildClickListener.onItemChildClick(v,null,position);
                }
            }
        });
    }
}
