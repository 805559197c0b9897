/*
 * The account tab. It shows the current user's avatar, masked phone, nickname, membership expiry
 * and role, and sends taps on menu entries to other screens, routing signed-out users to the login
 * screen for entries that need an account. The display is rebuilt in loadData and again whenever a
 * login_success or user_change_detail_success event arrives. Sign-out and account cancellation
 * each use a confirmation popup that is built on first use and then reused. Sign-out clears the
 * local session at once; cancellation clears it only after the logout request succeeds. Both then
 * post user_login_out on the event bus.
 */
package com.weltaren.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tencent.mmkv.MMKV;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.fragment.BaseFragment;
import com.weltaren.bean.ShuZiRenBean;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.http.request.OkEntityRequest;
import com.weltaren.http.request.OkSimpleRequest;
import com.weltaren.ui.dialog.DialogTips;
import com.weltaren.utils.Constants;
import com.weltaren.views.CircleImageView;
import com.xpopup.XPopup;
import com.xpopup.core.BasePopupView;

public class UserFragment extends BaseFragment {
    //顶部占位view
    View view;
    //用户登录布局
    LinearLayout linearLogin;
    //用户头像
    CircleImageView ivHeadImage;
    //用户昵称
    TextView tvNikeName;
    //我的收藏点击键
    LinearLayout linearCollect;
    //我已学习点击键
    LinearLayout linearFinishStudy;
    //退出登录点击键
    LinearLayout linearOut;
    //用户手机号
    TextView tvPhone;
    //会员按钮
    TextView tvVip;
    //会员到期时间
    TextView tvVipDate;
    //注销用户点击键
    LinearLayout linearOutUser;
    //隐私政策点击键
    LinearLayout linearYinsi;
    //协议
    LinearLayout linearXieyi;
    /**
     * Default MMKV store; sign-out and cancellation both overwrite its cached user-info entry.
     */
    MMKV kv = MMKV.defaultMMKV();
    /**
     * The dialog and popup are built on the first sign-out tap and kept, so the click listener is
     * registered once.
     */
    DialogTips dialogTips;
    BasePopupView popupViewDialog;
    //角色类型
    TextView tvRole;
    //提交举报信息
    LinearLayout linearJubao;
    //注销用户 弹框
    BasePopupView popupViewDialogOutUser;
    //注销用户 弹框布局
    DialogTips dialogOutUser;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_user;
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void initView(View view) {
        // The field shadows the parameter here: this.view is the top spacer, while view is the
        // fragment's root.
        this.view = view.findViewById(R.id.view);
        linearLogin = view.findViewById(R.id.linear_login);
        ivHeadImage = view.findViewById(R.id.iv_head_image);
        tvNikeName = view.findViewById(R.id.tv_nike_name);
        linearCollect = view.findViewById(R.id.linear_collect);
        linearFinishStudy = view.findViewById(R.id.linear_finish_study);
        linearOut = view.findViewById(R.id.linear_out);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvVip = view.findViewById(R.id.tv_vip);
        tvVipDate = view.findViewById(R.id.tv_vip_date);
        linearOutUser = view.findViewById(R.id.linear_out_user);
        linearYinsi = view.findViewById(R.id.linear_yinsi);
        linearXieyi = view.findViewById(R.id.linear_xieyi);
        tvRole = view.findViewById(R.id.tv_role);
        linearJubao = view.findViewById(R.id.linear_jubao);
    }

    @Override
    public void initListener() {
        //用户登录
        linearLogin.setOnClickListener(this);
        //会员开通
        tvVip.setOnClickListener(this);
        //我的收藏
        linearCollect.setOnClickListener(this);
        //退出登录键
        linearOut.setOnClickListener(this);
        //我已学习
        linearFinishStudy.setOnClickListener(this);
        //注销用户
        linearOutUser.setOnClickListener(this);
        //隐私政策
        linearYinsi.setOnClickListener(this);
        //用户协议
        linearXieyi.setOnClickListener(this);
        //跳转到用户举报页面
        linearJubao.setOnClickListener(this);
    }

    @Override
    public void init() {
        // 获取状态栏高度
        int statusBarHeight = getStatusBarHeight();
        // 如果高度大于 0，则设置 View 的高度
        if (statusBarHeight > 0) {
            // 获取 View 的布局参数对象
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = statusBarHeight;
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void loadData() {
        //设置用户数据信息
        setUserData();
    }

    @Override
    public void onViewClick(View v) {
        // Login, membership, collection and studied entries check for a user first; privacy,
        // agreement and report pages open without that check.
        if (v.getId() == R.id.linear_login) {
            //fragment跳转到Activity
            if (AppHolder.getInstance().getUserInfo() == null) {
                startActivity(new Intent(getActivity(), UserLoginActivity.class));
            } else {
                switchTo(getActivity(), UserDetailsActivity.class, false);
            }
        } else if (v.getId() == R.id.linear_yinsi) {
            switchTo(getActivity(), UserYinSiActivity.class, false);
        } else if (v.getId() == R.id.linear_xieyi) {
            switchTo(getActivity(), UserXieYiActivity.class, false);
        } else if (v.getId() == R.id.linear_jubao) {
            switchTo(getActivity(), JuBaoActivity.class, false);
        } else if (v.getId() == R.id.linear_out_user) {
            // Cancellation and sign-out need a signed-in user; otherwise only a toast is shown.
            if (AppHolder.getInstance().getUserInfo() != null) {
                showExitDialogOutUser();
            } else {
                showToast("您还未登录");
            }
        } else if (v.getId() == R.id.tv_vip) {
            //fragment跳转到Activity
            if (AppHolder.getInstance().getUserInfo() == null) {
                startActivity(new Intent(getActivity(), UserLoginActivity.class));
            } else {
                switchTo(getActivity(), OPenVipActivity.class, false);
            }
        } else if (v.getId() == R.id.linear_collect) {
            if (AppHolder.getInstance().getUserInfo() == null) {
                startActivity(new Intent(getActivity(), UserLoginActivity.class));
            } else {
                switchTo(getActivity(), UserCollectActivity.class, false);
            }
        } else if (v.getId() == R.id.linear_finish_study) {
            if (AppHolder.getInstance().getUserInfo() == null) {
                startActivity(new Intent(getActivity(), UserLoginActivity.class));
            } else {
                switchTo(getActivity(), UserFinishStudyActivity.class, false);
            }
        } else if (v.getId() == R.id.linear_out) {
            //退出登录
            if (AppHolder.getInstance().getUserInfo() != null) {
                showExitDialog();
            } else {
                showToast("您还未登录");
            }
        }
    }

    @Override
    public void handlerMeg(MsgBean event) {
        super.handlerMeg(event);
        // Both events rebuild the display from the user held by AppHolder, so the tab picks up a
        // new login or edited profile without reloading.
        if (event.getFlag() == R.id.login_success) {
            setUserData();
        } else if (event.getFlag() == R.id.user_change_detail_success) {
            setUserData();
        }
    }

    @Override
    protected void onHttpSuccess(int requestId, InfoResult result) {
        // R.id.logout is the account-cancellation request. On success it runs the same local
        // cleanup as a sign-out.
        if (requestId == R.id.logout) {
            hideProgress();
            // The cached entry and AppHolder are cleared before setUserData, so the redraw takes
            // the signed-out branch. The event is posted last, so listeners see the session
            // already cleared.
            kv.encode("com.weltaren_sp_cache_user_info", "");
            AppHolder.getInstance().setUserInfo(null);
            //设置用户数据信息
            setUserData();
            MsgBean msgBean = new MsgBean();
            msgBean.setFlag(R.id.user_login_out);
            getEventBus().post(msgBean);
        }
    }

    @Override
    protected void onHttpFail(int requestId, InfoResult result) {
        // On failure the session is kept; the progress dialog is closed and the server's message
        // is shown.
        if (requestId == R.id.logout) {
            hideProgress();
            showToast(result.getDesc());
        }
    }

    /**
     * 点击用户退出登录按钮 弹框提示
     */
    private void showExitDialog() {
        // Only a tap on linear_ok acts. Any other child click in the popup does nothing here.
        if (dialogTips == null) {
            dialogTips = new DialogTips(getActivity());
            dialogTips.setTips("确定退出当前账号吗?");
            dialogTips.setOnPopupViewChildClickListener(new DialogTips.OnPopupViewChildClickListener() {
                @Override
                public void onPopupViewChildClick(View v) {
                    if (v.getId() == R.id.linear_ok) {
                        // Sign-out sends no request; it only clears the cached entry and the
                        // in-memory user, redraws, and posts the event.
                        kv.encode("com.weltaren_sp_cache_user_info", "");
                        AppHolder.getInstance().setUserInfo(null);
                        //设置用户数据信息
                        setUserData();
                        MsgBean msgBean = new MsgBean();
                        msgBean.setFlag(R.id.user_login_out);
                        getEventBus().post(msgBean);
                    }
                }
            });
        }
        // The popup wraps the dialog once, so later calls reuse the same popup.
        if (popupViewDialog == null) {
            popupViewDialog = new XPopup.Builder(getActivity())
                    .isLightStatusBar(true)
                    .shadowBgColor(ContextCompat.getColor(getActivity(), R.color.black20))
                    .asCustom(dialogTips);
        }
        popupViewDialog.show();
    }

    /**
     * 点击用户注销用户的按钮 弹框提示
     */
    private void showExitDialogOutUser() {
        if (dialogOutUser == null) {
            dialogOutUser = new DialogTips(getActivity());
            dialogOutUser.setTips("确定注销当前账号吗?");
            dialogOutUser.setOnPopupViewChildClickListener(new DialogTips.OnPopupViewChildClickListener() {
                @Override
                public void onPopupViewChildClick(View v) {
                    if (v.getId() == R.id.linear_ok) {
                        // The progress dialog opened here is closed in both onHttpSuccess and
                        // onHttpFail for R.id.logout.
                        showProgress("正在注销...");
                        logout();
                    }
                }
            });
        }
        if (popupViewDialogOutUser == null) {
            popupViewDialogOutUser = new XPopup.Builder(getActivity())
                    .isLightStatusBar(true)
                    .shadowBgColor(ContextCompat.getColor(getActivity(), R.color.black20))
                    .asCustom(dialogOutUser);
        }
        popupViewDialogOutUser.show();
    }

    /**
     * 获取到状态栏高度
     *
     * @return 高度
     */
    private int getStatusBarHeight() {
        // 根据资源 ID 获取状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is not found, so the height stays 0 and init
        // leaves the spacer as laid out.
        int statusBarHeight = 0;
        if (resourceId > 0) {
            // 获取状态栏高度的像素值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 设置用户数据信息
     */
    public void setUserData() {
        //用户数据信息
        if (AppHolder.getInstance().getUserInfo() != null) {
            // skipMemoryCache makes each load bypass Glide's in-memory cache. The placeholder
            // shows while loading, and the error drawable shows if the load fails.
            String header = AppHolder.getInstance().getUserInfo().getHeader();
            Glide.with(getActivity())
                    .load(header)
                    .centerCrop()
                    .error(R.drawable.touxiang)
                    .placeholder(R.drawable.touxiang)
                    .skipMemoryCache(true)
                    .into(ivHeadImage);
            // When the user has no phone number, the phone row is hidden.
            if (!isEmpty(AppHolder.getInstance().getUserInfo().getPhone())) {
                tvPhone.setVisibility(View.VISIBLE);
                tvPhone.setText(hidePhoneNumber(AppHolder.getInstance().getUserInfo().getPhone()));
            } else {
                tvPhone.setVisibility(View.GONE);
            }
            if (!isEmpty(AppHolder.getInstance().getUserInfo().getNickName())) {
                tvNikeName.setText(AppHolder.getInstance().getUserInfo().getNickName());
            } else {
                tvNikeName.setText("请设置昵称");
            }
            // Without member info, the date and role views keep whatever text they already had.
            if (AppHolder.getInstance().getUserInfo().getMemberInfo() != null) {
                // The member date is followed by "到期", so a date D is shown as "D到期".
                tvVipDate.setText(String.format("%s%s", AppHolder.getInstance().getUserInfo().getMemberInfo().getMemberDate(), "到期"));
            }
            if (AppHolder.getInstance().getUserInfo().getMemberInfo() != null) {
                tvRole.setText(String.format("%s", AppHolder.getInstance().getUserInfo().getMemberInfo().getIdentityTypeLabel()));
            }
        } else {
            // Signed-out state: the phone is hidden, the avatar goes back to the default drawable,
            // date and role are cleared, and the name prompts login.
            tvPhone.setVisibility(View.GONE);
            Glide.with(getActivity())
                    .load("")
                    .centerCrop()
                    .error(R.drawable.touxiang)
                    .placeholder(R.drawable.touxiang)
                    .skipMemoryCache(true)
                    .into(ivHeadImage);
            tvVipDate.setText("");
            tvRole.setText("");
            tvNikeName.setText("立即登录");
        }
    }

    /**
     * 隐藏手机号中间四位
     *
     * @param phoneNumber 手机号
     * @return 处理后的手机号
     */
    public String hidePhoneNumber(String phoneNumber) {
        // Only 11-character strings are masked: "12345678901" keeps "123" and "8901" and becomes
        // "123****8901". Any other length, and null, is returned unchanged.
        if (phoneNumber != null && phoneNumber.length() == 11) {
            String prefix = phoneNumber.substring(0, 3);
            String suffix = phoneNumber.substring(7);
            return prefix + "****" + suffix;
        } else {
            return phoneNumber;
        }
    }

    /**
     * 注销用户账号
     */
    private void logout() {
        // The request id R.id.logout routes the reply to the cleanup in onHttpSuccess or the toast
        // in onHttpFail.
        OkSimpleRequest okRequest = new OkSimpleRequest(R.id.logout, Constants.logout);
        if (AppHolder.getInstance().getUserInfo() != null) {
            okRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okRequest);
    }

    /**
     * 查询数字人链接
     */
    private void selectShuZiRenUrl() {
        //确认已登陆
        if (AppHolder.getInstance().getUserInfo() != null) {
            OkEntityRequest okRequest = new OkEntityRequest(R.id.selectShuZiRenUrl, Constants.selectShuZiRenUrl, ShuZiRenBean.class);
            okRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
            requestOkhttp(okRequest);
        }
    }
}
