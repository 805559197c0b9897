/*
 * Binds one column per row in a paged list: cover, title, subtitle, and a study toggle whose icon
 * and label follow the bean's play status. Paging and refresh come from the base page adapter, set
 * up by the constructor. The toggle area and the details area both report taps to
 * onItemChildClickListener with the row position. The handler decides by view id what to do, and
 * must refresh the row for a new status to show.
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

public class UserFinishStudyColumnAdapter extends RecyclerviewBasePageAdapter<ProgramaBean> {

    public UserFinishStudyColumnAdapter(Context context, int mLayoutId, SmartRefreshLayout refreshLayout, DataStateListener dataStateListener) {
        super(context, mLayoutId, refreshLayout, dataStateListener);
    }

    @Override
    public void convert(ViewHolder holder, ProgramaBean programaBean, int position) {

        LinearLayout linearDetails = holder.getView(R.id.linear_details);
        LinearLayout linearThree = holder.getView(R.id.linear_three);
        RoundedImageView roundedImage = holder.getView(R.id.roundedImageView_programa);
        TextView tvDesc = holder.getView(R.id.tv_programa_desc);
        TextView tvTitle = holder.getView(R.id.tv_programa_title);
        ImageView ivThree = holder.getView(R.id.iv_three);
        TextView tvStudy = holder.getView(R.id.tv_study);

        // Status 0 pairs tik_one with the first label; every other value pairs tik_two with the
        // second, so icon and label always switch together.
        if(programaBean.getPlayStatus()==0){
            ivThree.setBackgroundResource(R.drawable.tik_one);
            tvStudy.setText("已学");
        }else {
            ivThree.setBackgroundResource(R.drawable.tik_two);
            tvStudy.setText("取消已学");
        }

        // Unlike the collect list, the description line here shows the subtitle rather than the
        // introduce field.
        if (!isEmpty(programaBean.getSubTitle())) {
            tvDesc.setText(String.format("%s", programaBean.getSubTitle()));
        } else {
            tvDesc.setText("");
        }

        if (!isEmpty(programaBean.getTitle())) {
            tvTitle.setText(String.format("%s", programaBean.getTitle()));
        } else {
            tvTitle.setText("");
        }

        Glide.with(context)
                .load(programaBean.getPicPath())
                .centerCrop()
                .error(R.drawable.shape_default_class)
                .placeholder(R.drawable.shape_default_class)
                .skipMemoryCache(true)
                .into(roundedImage);

        // position is captured at bind time, and the listener receives null as the item, so it
        // must read the bean from the list by that position.
        linearThree.setOnClickListener(new View.OnClickListener() {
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
