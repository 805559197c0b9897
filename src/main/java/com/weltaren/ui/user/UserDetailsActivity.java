/*
 * Shows the profile of the user held in AppHolder: avatar, nickname, phone, role and membership
 * end date, with a back button that finishes the screen. The data is read once in init from
 * memory. No request is made, so loadData and the HTTP callbacks are empty. If no user is held,
 * the views keep their layout defaults.
 */
package com.weltaren.ui.user;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.user.UserInfo;
import com.weltaren.views.CircleImageView;

/**
 * The signed-in user's profile: avatar, nickname, phone and membership.
 */
public class UserDetailsActivity extends BaseActivity {

    LinearLayout linearBack;
    CircleImageView ivHeadImage;
    TextView tvNikeName;
    TextView tvPhone;
    TextView tvRole;
    TextView tvVipDate;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_details;
    }

    @Override
    public void initView() {
        linearBack = findViewById(R.id.linear_back);
        ivHeadImage = findViewById(R.id.iv_head_image);
        tvNikeName = findViewById(R.id.tv_nike_name);
        tvPhone = findViewById(R.id.tv_phone);
        tvRole = findViewById(R.id.tv_role);
        tvVipDate = findViewById(R.id.tv_vip_date);
    }

    @Override
    public void init() {
        // Reads from memory only, so the screen does not update if the held user changes while it
        // is open.
        UserInfo userInfo = AppHolder.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        // The default avatar shows while the image loads and when the header fails to load.
        Glide.with(this)
                .load(userInfo.getHeader())
                .centerCrop()
                .error(R.drawable.touxiang)
                .placeholder(R.drawable.touxiang)
                .into(ivHeadImage);
        // An empty nickname shows a prompt to set one instead of blank text.
        tvNikeName.setText(isEmpty(userInfo.getNickName()) ? "请设置昵称" : userInfo.getNickName());
        tvPhone.setText(isEmpty(userInfo.getPhone()) ? "" : userInfo.getPhone());
        // Without member info the user is shown as an ordinary user, with an empty end date.
        if (userInfo.getMemberInfo() != null) {
            tvRole.setText(userInfo.getMemberInfo().getIdentityTypeLabel());
            // Joins the member date and a fixed suffix. The date is shown as it arrives, without
            // formatting.
            tvVipDate.setText(String.format("%s%s", userInfo.getMemberInfo().getMemberDate(), "到期"));
        } else {
            tvRole.setText("普通用户");
            tvVipDate.setText("");
        }
    }

    @Override
    public void initListener() {
        linearBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewClick(View v) {
        // The back view is the only view that has this activity as its click listener.
        if (v.getId() == R.id.linear_back) {
            AppHolder.getInstance().finishActivity(this);
        }
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void onHttpSuccess(int requestId, InfoResult result) {

    }

    @Override
    protected void onHttpFail(int requestId, InfoResult result) {

    }
}
