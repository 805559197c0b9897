/*
 * Hosts four bottom tabs (home, digital, chat, user) as fragments in content_container, showing
 * one and hiding the rest in a single transaction. Fragments are created on first selection and
 * kept in fields, so later selections only show or hide them, and other methods call into a
 * fragment only when it is non-null. A tab tap sets the status bar icon style and bar visibility,
 * recolors the bar through setSelectStatus, then swaps fragments through onTabSelected;
 * indexOriginal remembers the last home, chat or user tab for the back_home message. loadData
 * refreshes the signed-in user, who is saved to AppHolder and MMKV and pushed to the user tab, and
 * bus messages and activity results are forwarded to the fragments.
 */
package com.weltaren.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.mmkv.MMKV;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.bean.user.UserInfo;
import com.weltaren.http.request.OkEntityRequest;
import com.weltaren.ui.chat.ChatFragment;
import com.weltaren.ui.digital.DigitalFragment;
import com.weltaren.ui.user.UserFragment;
import com.weltaren.utils.Constants;
import com.weltaren.utils.GsonUtils;
import com.weltaren.utils.statusbar.StatusBarUtil;

public class HomeActivity extends BaseActivity {
    LinearLayout contentContainer;
    LinearLayout llBottomBarHome;
    ImageView bottomBarImageHome;
    TextView bottomBarTextHome;
    LinearLayout llBottomBarUser;
    ImageView bottomBarImageUser;
    TextView bottomBarTextUser;
    LinearLayout llBottomBarDigital;
    ImageView bottomBarImageDigital;
    TextView bottomBarTextDigital;
    LinearLayout llBottomBarChat;
    ImageView bottomBarImageChat;
    TextView bottomBarTextChat;
    LinearLayout linearLay;

    HomeFragment homeFragment;
    DigitalFragment digitalFragment;
    ChatFragment chatFragment;
    UserFragment userFragment;

    /**
     * Time of the last back press that showed the exit hint, in epoch milliseconds; starting at 0
     * makes the first press always show it.
     */
    long exitTime = 0;

    int index = 0;
    //收到返回首页消息时恢复的底部索引
    int indexOriginal = 0;

    /**
     * Default MMKV store, used here only to cache the refreshed user as JSON.
     */
    MMKV kv = MMKV.defaultMMKV();

    //点击返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit: a first press at 10000 ms with exitTime 0 gives
            // 10000 > 2000, so the hint shows and exitTime becomes 10000; a second at 11500 gives
            // 1500, so exitClient runs. Returning true consumes every back key-down, so the
            // default finish never runs.
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                AppHolder.getInstance().exitClient();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onHttpSuccess(int requestId, InfoResult info) {
        if (requestId == R.id.selectUserInfoDetail) {
            // The token is read from the stored user before it is replaced and copied onto the new
            // entity so the session keeps it; a stored user is assumed, which selectUserInfoDetail
            // checks before sending.
            String token = AppHolder.getInstance().getUserInfo().getToken();
            UserInfo userInfo = (UserInfo) info.getEntity();
            userInfo.setToken(token);
            AppHolder.getInstance().setUserInfo(userInfo);

            // The refreshed user, token included, is cached as JSON under this key in the default
            // MMKV store.
            kv.encode("com.weltaren_sp_cache_user_info", GsonUtils.getInstance().toJson(userInfo));

            if (userFragment != null) {
                userFragment.setUserData();
            }
        } else if (requestId == R.id.login_success) {
            if (homeFragment != null) {
                homeFragment.selectProgramaTypeList();
            }
            if (userFragment != null) {
                userFragment.setUserData();
            }
            if (digitalFragment != null) {
                digitalFragment.loadData();
            }
        }
    }

    @Override
    protected void onHttpFail(int requestId, InfoResult info) {

    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_home;
    }

    @Override
    public void initView() {

        contentContainer = findViewById(R.id.content_container);
        llBottomBarHome = findViewById(R.id.ll_bottom_bar_home);
        bottomBarImageHome = findViewById(R.id.bottom_bar_image_home);
        bottomBarTextHome = findViewById(R.id.bottom_bar_text_home);

        llBottomBarUser = findViewById(R.id.ll_bottom_bar_user);
        bottomBarImageUser = findViewById(R.id.bottom_bar_image_user);
        bottomBarTextUser = findViewById(R.id.bottom_bar_text_user);

        linearLay = findViewById(R.id.linear_lay);
        llBottomBarDigital = findViewById(R.id.ll_bottom_bar_digital);
        bottomBarImageDigital = findViewById(R.id.bottom_bar_image_digital);
        bottomBarTextDigital = findViewById(R.id.bottom_bar_text_digital);

        llBottomBarChat = findViewById(R.id.ll_bottom_bar_chat);
        bottomBarImageChat = findViewById(R.id.bottom_bar_image_chat);
        bottomBarTextChat = findViewById(R.id.bottom_bar_text_chat);

    }

    @Override
    public void initListener() {

        llBottomBarHome.setOnClickListener(this);
        llBottomBarDigital.setOnClickListener(this);
        llBottomBarChat.setOnClickListener(this);
        llBottomBarUser.setOnClickListener(this);

    }

    @Override
    public void init() {
        StatusBarUtil.setStatusBarTranslucent(this);
        // Starts with the style used by the home tab, which setDefaultFragment shows first.
        setAndroidNativeLightStatusBar(false);
        setDefaultFragment();
    }

    @Override
    public void loadData() {
        // Only user details are refreshed here; with no signed-in user selectUserInfoDetail sends
        // nothing.
        selectUserInfoDetail();
    }

    @Override
    public void onViewClick(View v) {
        // Each branch sets the status bar style and bar visibility first, then passes the same
        // index, 0 to 3, to setSelectStatus and onTabSelected.
        if (v.getId() == R.id.ll_bottom_bar_home) {
            setAndroidNativeLightStatusBar(false);
            linearLay.setVisibility(View.VISIBLE);
            index = 0;
            indexOriginal = 0;
            setSelectStatus(0);
            onTabSelected(0);
        } else if (v.getId() == R.id.ll_bottom_bar_digital) {
            // Digital and chat tabs need a signed-in user; otherwise only a toast shows and the
            // current tab stays.
            if (AppHolder.getInstance().getUserInfo() == null) {
                showToast("请先登录");
            } else {
                setAndroidNativeLightStatusBar(false);
                // The digital tab hides linearLay and, unlike the others, does not update
                // indexOriginal, so back_home afterwards returns to the last home, chat or user
                // tab.
                linearLay.setVisibility(View.GONE);
                index = 1;
                setSelectStatus(1);
                onTabSelected(1);
            }
        } else if (v.getId() == R.id.ll_bottom_bar_chat) {
            if (AppHolder.getInstance().getUserInfo() == null) {
                showToast("请先登录");
            } else {
                // true switches the status bar to dark icons, as for the user tab.
                setAndroidNativeLightStatusBar(true);
                index = 2;
                indexOriginal = 2;
                setSelectStatus(2);
                onTabSelected(2);
            }
        } else if (v.getId() == R.id.ll_bottom_bar_user) {

            setAndroidNativeLightStatusBar(true);
            linearLay.setVisibility(View.VISIBLE);
            index = 3;
            indexOriginal = 3;
            setSelectStatus(3);
            onTabSelected(3);
        }
    }

    @Override
    public void handlerMeg(MsgBean bean) {
        super.handlerMeg(bean);
        // login_other_to_home refreshes only home and user, while login_success in onHttpSuccess
        // also reloads the digital tab.
        if (bean.getFlag() == R.id.login_other_to_home) {
            if (homeFragment != null) {
                homeFragment.selectProgramaTypeList();
            }
            if (userFragment != null) {
                userFragment.setUserData();
            }
        } else if (bean.getFlag() == R.id.pay_success) {
            // After a payment the user details are fetched again, which updates AppHolder, the
            // MMKV cache and the user tab through onHttpSuccess.
            selectUserInfoDetail();
        } else if (bean.getFlag() == R.id.back_home) {
            // Restores the tab saved in indexOriginal, which is only ever set to 0, 2 or 3; each
            // branch makes linearLay visible again in case the digital tab had hidden it.
            if (indexOriginal == 0) {
                setAndroidNativeLightStatusBar(false);
                linearLay.setVisibility(View.VISIBLE);
                index = 0;
                setSelectStatus(0);
                onTabSelected(0);
            } else if (indexOriginal == 2) {
                setAndroidNativeLightStatusBar(true);
                linearLay.setVisibility(View.VISIBLE);
                index = 2;
                setSelectStatus(2);
                onTabSelected(2);
            } else if (indexOriginal == 3) {
                setAndroidNativeLightStatusBar(true);
                linearLay.setVisibility(View.VISIBLE);
                index = 3;
                setSelectStatus(3);
                onTabSelected(3);
            }
        } else if (bean.getFlag() == R.id.webview_load) {
            // The message object must be a URL string; ACTION_VIEW hands it to whichever app
            // handles that URI.
            String url = (String) bean.getObject();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the digital tab, and only once it has been created.
        if (digitalFragment != null) {
            digitalFragment.chooseAbove(requestCode, resultCode, data);
        }
    }

    //Android原生实现沉浸
    private void setAndroidNativeLightStatusBar(boolean bDark) {
        // setSystemUiVisibility replaces all flags at once; both branches keep LAYOUT_FULLSCREEN
        // so content is drawn under the status bar, and true adds LIGHT_STATUS_BAR for dark icons.
        View decor = getWindow().getDecorView();
        if (bDark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    //默认显示的页面
    private void setDefaultFragment() {
        index = 0;
        // replace puts homeFragment into the container; onTabSelected later finds the field
        // non-null and only shows it.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        transaction.replace(R.id.content_container, homeFragment);
        transaction.commit();
    }

    //设置底部图标选择状态
    private void setSelectStatus(int selectStatus) {
        // Each case gives the selected tab its pressed drawable and red text, the others their
        // normal drawable and white_two text; home sets a black linearLay background, the rest
        // white. Values outside 0 to 3 change nothing.
        switch (selectStatus) {
            case 0:
                linearLay.setBackgroundColor(ContextCompat.getColor(this, R.color.absolute_black));
                bottomBarImageHome.setBackgroundResource(R.drawable.home_press);
                bottomBarImageDigital.setBackgroundResource(R.drawable.tab_icon_digital_people);
                bottomBarImageChat.setBackgroundResource(R.drawable.tab_icon_dialogue);
                bottomBarImageUser.setBackgroundResource(R.drawable.user_normal);

                bottomBarTextHome.setTextColor(ContextCompat.getColor(this, R.color.red));
                bottomBarTextDigital.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                bottomBarTextChat.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                bottomBarTextUser.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                break;
            case 1:
                linearLay.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                bottomBarImageHome.setBackgroundResource(R.drawable.home_normal);
                bottomBarImageDigital.setBackgroundResource(R.drawable.tab_icon_digital_people_selected);
                bottomBarImageChat.setBackgroundResource(R.drawable.tab_icon_dialogue);
                bottomBarImageUser.setBackgroundResource(R.drawable.user_normal);

                bottomBarTextHome.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                bottomBarTextDigital.setTextColor(ContextCompat.getColor(this, R.color.red));
                bottomBarTextChat.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                bottomBarTextUser.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                break;
            case 2:
                linearLay.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                bottomBarImageHome.setBackgroundResource(R.drawable.home_normal);
                bottomBarImageDigital.setBackgroundResource(R.drawable.tab_icon_digital_people);
                bottomBarImageChat.setBackgroundResource(R.drawable.tab_icon_dialogue_selected);
                bottomBarImageUser.setBackgroundResource(R.drawable.user_normal);

                bottomBarTextHome.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                bottomBarTextDigital.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                bottomBarTextChat.setTextColor(ContextCompat.getColor(this, R.color.red));
                bottomBarTextUser.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                break;
            case 3:
                linearLay.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                bottomBarImageHome.setBackgroundResource(R.drawable.home_normal);
                bottomBarImageDigital.setBackgroundResource(R.drawable.tab_icon_digital_people);
                bottomBarImageChat.setBackgroundResource(R.drawable.tab_icon_dialogue);
                bottomBarImageUser.setBackgroundResource(R.drawable.user_press);

                bottomBarTextHome.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                bottomBarTextDigital.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                bottomBarTextChat.setTextColor(ContextCompat.getColor(this, R.color.white_two));
                bottomBarTextUser.setTextColor(ContextCompat.getColor(this, R.color.red));
                break;
        }
    }

    //【底部切换】Ui显示更新
    public void onTabSelected(int position) {
        // 重点： 每一个tab页对应的Fragment,只有一个是显示的，其余的都是隐藏
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Hiding and showing share one transaction, so the swap commits together; a position
        // outside 0 to 3 begins a transaction that is never committed.
        hideFragments(position, fragmentTransaction);

        switch (position) {
            case 0:
                // First selection adds the fragment to content_container and keeps it in the
                // field; later selections only show it, so its state survives switching tabs.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    fragmentTransaction.add(R.id.content_container, homeFragment);
                } else {
                    fragmentTransaction.show(homeFragment);
                }
                fragmentTransaction.commit();
                break;
            case 1:
                if (digitalFragment == null) {
                    digitalFragment = new DigitalFragment();
                    fragmentTransaction.add(R.id.content_container, digitalFragment);
                } else {
                    fragmentTransaction.show(digitalFragment);
                }
                fragmentTransaction.commit();
                break;
            case 2:
                if (chatFragment == null) {
                    chatFragment = new ChatFragment();
                    fragmentTransaction.add(R.id.content_container, chatFragment);
                } else {
                    fragmentTransaction.show(chatFragment);
                }
                fragmentTransaction.commit();
                break;
            case 3:
                if (userFragment == null) {
                    userFragment = new UserFragment();
                    fragmentTransaction.add(R.id.content_container, userFragment);
                } else {
                    fragmentTransaction.show(userFragment);
                }
                fragmentTransaction.commit();
                break;
        }
    }

    //设置需要隐藏的Fragment
    private void hideFragments(int position, FragmentTransaction mFragmentTransaction) {
        // For each position the three other fragments are hidden if they exist; the selected one
        // is left for onTabSelected to add or show.
        switch (position) {
            case 0:
                if (null != digitalFragment) {
                    mFragmentTransaction.hide(digitalFragment);
                }
                if (null != chatFragment) {
                    mFragmentTransaction.hide(chatFragment);
                }
                if (null != userFragment) {
                    mFragmentTransaction.hide(userFragment);
                }
                break;
            case 1:
                if (null != homeFragment) {
                    mFragmentTransaction.hide(homeFragment);
                }
                if (null != chatFragment) {
                    mFragmentTransaction.hide(chatFragment);
                }
                if (null != userFragment) {
                    mFragmentTransaction.hide(userFragment);
                }
                break;
            case 2:
                if (null != homeFragment) {
                    mFragmentTransaction.hide(homeFragment);
                }
                if (null != digitalFragment) {
                    mFragmentTransaction.hide(digitalFragment);
                }
                if (null != userFragment) {
                    mFragmentTransaction.hide(userFragment);
                }
                break;
            case 3:
                if (null != homeFragment) {
                    mFragmentTransaction.hide(homeFragment);
                }
                if (null != digitalFragment) {
                    mFragmentTransaction.hide(digitalFragment);
                }
                if (null != chatFragment) {
                    mFragmentTransaction.hide(chatFragment);
                }
                break;
            default:
                break;
        }
    }

    //请求用户详情信息
    protected void selectUserInfoDetail() {
        // Nothing is sent without a stored user; the reply is handled under
        // R.id.selectUserInfoDetail in onHttpSuccess.
        if (AppHolder.getInstance().getUserInfo() != null) {
            OkEntityRequest request = new OkEntityRequest<UserInfo>(R.id.selectUserInfoDetail, Constants.selectUserInfoDetail, UserInfo.class);
            if (AppHolder.getInstance().getUserInfo() != null) {
                request.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
            }
            requestOkhttp(request);
        }
    }

}
