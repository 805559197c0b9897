/*
 * Binds one membership option per row: a title, the yearly price with its flag, and a
 * struck-through original price. The row background marks the selected option. The adapter only
 * reads each bean's isSelect flag, so after a tap the caller has to update the flags and refresh
 * the list for the highlight to move. Taps on the option area go to onItemChildClickListener with
 * the row position.
 */
package com.weltaren.ui.user.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.R;
import com.weltaren.bean.SelectMemberListBean;
import com.weltaren.fuc.recycleview.ViewHolder;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasicAdapter;

import java.util.List;

public class SelectMemberListAdapter extends RecyclerviewBasicAdapter<SelectMemberListBean> {

    public SelectMemberListAdapter(Context context, List<SelectMemberListBean> dataList, int mLayoutId) {
        super(context, dataList, mLayoutId);
    }


    @Override
    public void convert(ViewHolder holder, SelectMemberListBean selectMemberListBean, int position) {

        LinearLayout linearType = holder.getView(R.id.linear_type);
        TextView tvType = holder.getView(R.id.tv_type);
        TextView tvPriceFlag = holder.getView(R.id.tv_price_flag);
        TextView tvPriceNow = holder.getView(R.id.tv_price_now);
        TextView tvPriceOriginal = holder.getView(R.id.tv_price_original);

        if(selectMemberListBean.isSelect()){
            linearType.setBackgroundResource(R.drawable.shape_vip_bg_press);
        }else {
            linearType.setBackgroundResource(R.drawable.shape_vip_bg);
        }
        if (!isEmpty(selectMemberListBean.getTitle())) {
            tvType.setText(String.format("%s", selectMemberListBean.getTitle()));
        } else {
            tvType.setText("");
        }
        // A price of zero hides the flag with INVISIBLE, which keeps its space so the row does not
        // shift, and leaves the price text empty.
        if (selectMemberListBean.getPrice()!=0) {
            tvPriceFlag.setVisibility(View.VISIBLE);
            // The price is formatted with %s, so it prints as its own toString; a price of 198
            // gives "198/年".
            tvPriceNow.setText(String.format("%s%s", selectMemberListBean.getPrice(), "/年"));
        } else {
            tvPriceFlag.setVisibility(View.INVISIBLE);
            tvPriceNow.setText("");
        }
        if (selectMemberListBean.getOriginalPrice()!=0) {
            tvPriceOriginal.setText(String.format("%s%s%s", "¥", selectMemberListBean.getOriginalPrice(), "/年"));
            // Adds the strike-through bit to the existing paint flags rather than replacing them.
            tvPriceOriginal.getPaint().setFlags(tvPriceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        } else {
            tvPriceOriginal.setText("");
        }


        linearType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildClickListener != null) {
                    // The item argument is always null here, so listeners must look the option up
                    // by position.
                    onItemChildClickListener.onItemChildClick(v, null, position);
                }
            }
        });

    }
}
