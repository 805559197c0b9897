/*
 * Binds one payment method per row: a selection mark, a label, and an icon that Glide loads into a
 * circular image. As with the membership list, the mark only follows each bean's isSelect flag.
 * Taps on the row report the position to onItemChildClickListener, and the caller acts on them.
 */
package com.weltaren.ui.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltaren.R;
import com.weltaren.bean.SelectPayModeList;
import com.weltaren.fuc.recycleview.ViewHolder;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasicAdapter;
import com.weltaren.views.CircleImageView;

import java.util.List;

public class SelectPayModeListAdapter extends RecyclerviewBasicAdapter<SelectPayModeList> {

    public SelectPayModeListAdapter(Context context, List<SelectPayModeList> dataList, int mLayoutId) {
        super(context, dataList, mLayoutId);
    }


    @Override
    public void convert(ViewHolder holder, SelectPayModeList selectMemberListBean, int position) {

        LinearLayout linearPay = holder.getView(R.id.linear_pay);
        ImageView ivPayState = holder.getView(R.id.iv_pay_state);
        TextView tvPayMethod = holder.getView(R.id.tv_pay_method);
        CircleImageView ivPay = holder.getView(R.id.iv_pay);

        // The mark is set as a background in both branches, so a recycled row always gets one of
        // the two drawables and never keeps an old state.
        if(selectMemberListBean.isSelect()){
            ivPayState.setBackgroundResource(R.drawable.select_press2);
        }else {
            ivPayState.setBackgroundResource(R.drawable.select_normal2);
        }

        if (!isEmpty(selectMemberListBean.getLabel())) {
            tvPayMethod.setText(String.format("%s", selectMemberListBean.getLabel()));
        } else {
            tvPayMethod.setText("");
        }

        // The same default shape is shown while loading and on failure, so a missing or bad icon
        // address still fills the circle; memory caching stays on.
        Glide.with(context)
                .load(selectMemberListBean.getIcon())
                .centerCrop()
                .error(R.drawable.shape_pay_default)
                .placeholder(R.drawable.shape_pay_default)
                .skipMemoryCache(false)
                .into(ivPay);


        linearPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(v, null, position);
                }
            }
        });

    }
}
