/*
 * Binds ProgramaBean items to search-result rows that show a cover image, number, title, an
 * optional rounded label and a finished overlay; only taps on linearDetails are forwarded, to
 * onItemChildClickListener with the bound position.
 */
package com.weltaren.ui.home.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.weltaren.views.allen.helper.ShapeBuilder;
import com.weltaren.views.allen.shape.ShapeTextView;
import com.weltaren.views.roundedimageview.RoundedImageView;

public class UserSearchColumnAdapter extends RecyclerviewBasePageAdapter<ProgramaBean> {

    /**
     * Computed once per adapter. Field initializers run after the superclass constructor returns,
     * so context is read at that point; the 20 dp value becomes the label's corner radius.
     */
    private int radius = dp(20);

    public UserSearchColumnAdapter(Context context, int layoutId, SmartRefreshLayout smartRefreshLayout, DataStateListener listener) {
        super(context, layoutId, smartRefreshLayout, listener);
    }

    @Override
    public void convert(ViewHolder holder, ProgramaBean item, final int position) {

        LinearLayout linearDetails = holder.getView(R.id.linear_details);
        RoundedImageView roundedImageView = holder.getView(R.id.roundedImageView);
        RoundedImageView roundedImageViewFinish = holder.getView(R.id.roundedImageView_finish);
        ImageView ivFinish = holder.getView(R.id.iv_finish);
        TextView tvId = holder.getView(R.id.tv_id);
        TextView tvTitle = holder.getView(R.id.tv_title);
        ShapeTextView shapeTextView = holder.getView(R.id.shapeTextView);

        // Only a playStatus of 1 shows the finished icon and overlay image; any other value makes
        // them INVISIBLE, which keeps their space in the layout.
        int playStatus = item.getPlayStatus();
        if (playStatus == 1) {
            ivFinish.setVisibility(View.VISIBLE);
            roundedImageViewFinish.setVisibility(View.VISIBLE);
        } else {
            ivFinish.setVisibility(View.INVISIBLE);
            roundedImageViewFinish.setVisibility(View.INVISIBLE);
        }

        if (!isEmpty(item.getProgramaNo())) {
            tvId.setText(item.getProgramaNo());
        } else {
            tvId.setText("");
        }

        if (!isEmpty(item.getTitle())) {
            tvTitle.setText(item.getTitle());
        } else {
            tvTitle.setText("");
        }


        // An empty label is hidden with GONE. Otherwise its background is rebuilt on each bind
        // with the item's colour, or #646B78 when none is given, plus the 20 dp radius.
        String identityTypeLabel = item.getIdentityTypeLabel();
        if (!isEmpty(identityTypeLabel)) {
            shapeTextView.setVisibility(View.VISIBLE);
            shapeTextView.setText(identityTypeLabel);

            String identityTypeColor = item.getIdentityTypeColor();

            ShapeBuilder builder = new ShapeBuilder();
            if (!isEmpty(identityTypeColor)) {
                // Color.parseColor throws IllegalArgumentException unless the string has a form
                // such as #RRGGBB or #AARRGGBB.
                builder.setShapeSolidColor(Color.parseColor(identityTypeColor));
            } else {
                builder.setShapeSolidColor(Color.parseColor("#646B78"));
            }
            builder.setShapeCornersRadius(radius);
            builder.into(shapeTextView);
        } else {
            shapeTextView.setVisibility(View.GONE);
        }


        // The cover is loaded centre-cropped, with shape_default_class as both placeholder and
        // error image, and bypasses Glide's memory cache.
        Glide.with(context)
                .load(item.getPicPath())
                .centerCrop()
                .error(R.drawable.shape_default_class)
                .placeholder(R.drawable.shape_default_class)
                .skipMemoryCache(true)
                .into(roundedImageView);

        linearDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(view, null, position);
                }
            }
        });
    }

    /**
     * Converts dp to pixels, rounding to nearest: at density 2.75, 20 dp gives 20 * 2.75 + 0.5 =
     * 55.5, which the cast truncates to 55.
     */
    private int dp(int size) {
        return (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
