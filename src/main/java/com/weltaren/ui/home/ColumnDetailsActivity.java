/*
 * Shows one programa's detail page: a video player on top and three tabs (video, text, voice)
 * hosted in content_container. The page fetches the detail for the programaId from the intent.
 * putProgramaData then compares the programa's identity type with the logged-in member's, which
 * sets openBroadcast and toastDesc; these two values are handed to each tab fragment when it is
 * created. The child fragments report selections through onFragmentCallBackListener, which
 * requests a file path; that response starts playback, and the fullscreen orientation is worked
 * out on a background thread. A pay-success event refreshes the user, which reloads the detail and
 * rebuilds the tabs. Back posts any change in collect status on the event bus.
 */
package com.weltaren.ui.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import com.tencent.mmkv.MMKV;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.bean.home.ProgramaBean;
import com.weltaren.bean.home.ProgramaClassListBean;
import com.weltaren.bean.home.SelectFilePathBean;
import com.weltaren.bean.user.MemberInfoBean;
import com.weltaren.bean.user.UserInfo;
import com.weltaren.fuc.immersionbar.ImmersionBar;
import com.weltaren.http.request.OkEntityRequest;
import com.weltaren.ui.user.OPenVipActivity;
import com.weltaren.utils.Constants;
import com.weltaren.utils.GsonUtils;
import com.weltaren.views.CustomJzvd.MyJzvdStd;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ColumnDetailsActivity extends BaseActivity {

    MyJzvdStd jzVideo;
    TextView tv1;
    View view1;
    TextView tv2;
    View view2;
    TextView tv3;
    View view3;
    LinearLayout contentContainer;
    LinearLayout linear1;
    LinearLayout linear2;
    LinearLayout linear3;
    LinearLayout linearBack;
    TextView tvVip;

    /**
     * Copied from each detail response. putProgramaData reads the type straight from programaBean
     * instead.
     */
    int identityType;
    int programaId;

    ColumnVideoFragment columnVideoFragment;
    ColumnCharactersFragment columnCharactersFragment;
    ColumnVoiceFragment columnVoiceFragment;

    ProgramaBean programaBean;

    /**
     * The selected tab, 0 to 2. It is set by tab clicks and reset to 0 by setDefaultFragment.
     */
    int index = 0;

    /**
     * The collect status the caller passed in. On back it is compared with the video fragment's
     * current status to decide whether to notify the previous page.
     */
    int originalCollectStatus = 0;

    SelectFilePathBean selectFilePathBean;

    ProgramaClassListBean programaClassListBean;

    LinearLayout linearVipPay;
    TextView tvVipPay;

    /**
     * Computed by putProgramaData and copied into each fragment when that fragment is created. A
     * fragment keeps the values it got until a new detail response recreates it.
     */
    boolean openBroadcast = false;
    String toastDesc = "";

    @Override
    public void onDestroy() {
        // Releases every player, so playback does not outlive the page.
        JzvdStd.releaseAllVideos();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Resumes or pauses the player together with the activity.
        JzvdStd.goOnPlayOnResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        JzvdStd.goOnPlayOnPause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first lets the player leave fullscreen. Otherwise it reports any collect change and
        // finishes through AppHolder. Returning true keeps the default back handling from also
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //全屏播放时只退出全屏
            if (Jzvd.backPress()) {
                return true;
            }
            if (columnVideoFragment != null) {
                // Posts only on a change. For example, opened with 0 and collected on the page so
                // the status is 1: the message carries 1. If the status was toggled back to 0,
                // nothing is posted.
                if (columnVideoFragment.getCollectStatus() != originalCollectStatus) {
                    MsgBean msgBean = new MsgBean();
                    msgBean.setFlag(R.id.update_column_collectStatus);
                    msgBean.setObject(columnVideoFragment.getCollectStatus());
                    getEventBus().post(msgBean);
                }
            }
            AppHolder.getInstance().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_column_details;
    }

    @Override
    public void initView() {
        jzVideo = findViewById(R.id.jz_video);
        tv1 = findViewById(R.id.tv1);
        view1 = findViewById(R.id.view1);
        tv2 = findViewById(R.id.tv2);
        view2 = findViewById(R.id.view2);
        tv3 = findViewById(R.id.tv3);
        view3 = findViewById(R.id.view3);
        contentContainer = findViewById(R.id.content_container);
        linear1 = findViewById(R.id.linear1);
        linear2 = findViewById(R.id.linear2);
        linear3 = findViewById(R.id.linear3);
        linearBack = findViewById(R.id.linear_back);
        tvVip = findViewById(R.id.tv_vip);

        linearVipPay = findViewById(R.id.linear_vip_pay);
        tvVipPay = findViewById(R.id.tv_vip_pay);
    }

    @Override
    public void initListener() {
        linearBack.setOnClickListener(this);
        linear1.setOnClickListener(this);
        linear2.setOnClickListener(this);
        linear3.setOnClickListener(this);
        tvVipPay.setOnClickListener(this);
    }

    @Override
    public void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.absolute_black)
                .navigationBarColor(R.color.barColor)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();

        Intent intent = getIntent();
        // Both values default to 0 when the extra is missing, and a programaId of 0 is sent to the
        // server as it is.
        programaId = intent.getIntExtra("programaId", 0);
        originalCollectStatus = intent.getIntExtra("collectStatus", 0);
    }

    @Override
    public void loadData() {
        // Only the detail is fetched here. The player poster, the access flags and the tabs are
        // all set up when its response arrives.
        selectProgramaDetail();
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.linear_back) {
            //与返回键相同，收藏状态有变化时通知上一页
            onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else if (programaBean == null) {
            //详情未返回前，标签不可切换
            return;
        } else if (v.getId() == R.id.linear1) {
            index = 0;
            setSelectStatus(0);
            onTabSelected(0);
        } else if (v.getId() == R.id.linear2) {
            index = 1;
            setSelectStatus(1);
            onTabSelected(1);
        } else if (v.getId() == R.id.linear3) {
            index = 2;
            setSelectStatus(2);
            onTabSelected(2);
        } else if (v.getId() == R.id.tv_vip_pay) {
            // Opens the VIP purchase page. A successful payment comes back through handlerMeg as
            // pay_success.
            switchTo(this, OPenVipActivity.class, false);
        }
    }

    @Override
    public void onFragmentCallBackListener(MsgBean msgBean) {
        super.onFragmentCallBackListener(msgBean);
        if (msgBean.getFlag() == R.id.selectProgramaClassId) {
            // Kept in a field because selectFilePath reads its resourceFileId when the request is
            // built.
            programaClassListBean = ((ProgramaClassListBean) msgBean.getObject());
            Glide.with(ColumnDetailsActivity.this)
                    .load(programaClassListBean.getPicPath())
                    .error(R.drawable.shape_video_one)
                    .placeholder(R.drawable.shape_video_one)
                    .into(jzVideo.posterImageView);
            if (openBroadcast) {
                selectFilePath();
            } else {
                showToast(String.format("%s", toastDesc));
            }
        } else if (msgBean.getFlag() == R.id.selectProgramaId) {
            if (openBroadcast) {
                selectProgramaFilePath();
            } else {
                showToast(String.format("%s", toastDesc));
            }
        }
    }

    @Override
    public void handlerMeg(MsgBean msgBean) {
        super.handlerMeg(msgBean);
        // Payment can change the membership level, so the user is re-fetched. That response
        // reloads the detail, and putProgramaData recomputes access.
        if (msgBean.getFlag() == R.id.pay_success) {
            selectUserInfoDetail();
        }
    }

    @Override
    protected void onHttpSuccess(int flag, InfoResult result) {
        if (flag == R.id.selectProgramaDetail) {
            // A null entity also clears programaBean, which locks tab switching again in
            // onViewClick.
            programaBean = ((ProgramaBean) result.getEntity());

            if (programaBean != null) {
                identityType = programaBean.getIdentityType();

                putProgramaData();
                // Dropping the references makes setDefaultFragment and onTabSelected build new
                // fragments that carry the freshly computed access flags.
                if (columnVideoFragment != null) {
                    columnVideoFragment = null;
                }

                if (columnCharactersFragment != null) {
                    columnCharactersFragment = null;
                }

                if (columnVoiceFragment != null) {
                    columnVoiceFragment = null;
                }

                // replace also removes the text and voice fragments still held in the container
                // from an earlier load.
                setDefaultFragment();
            }
        } else if (flag == R.id.selectFilePath) {
            // Both selectFilePath and selectProgramaFilePath use this flag, so either response
            // starts playback.
            selectFilePathBean = ((SelectFilePathBean) result.getEntity());
            playVideo(selectFilePathBean);
        } else if (flag == R.id.selectUserInfoDetail) {
            // The current token is copied onto the fetched user before that user replaces the
            // cached copy in MMKV and in AppHolder.
            String token = AppHolder.getInstance().getUserInfo().getToken();
            UserInfo userInfo = ((UserInfo) result.getEntity());
            userInfo.setToken(token);
            MMKV.defaultMMKV().encode("com.weltaren_sp_cache_user_info", GsonUtils.getInstance().toJson(userInfo));
            AppHolder.getInstance().setUserInfo(userInfo);

            // The detail is reloaded so that access is recomputed against the new membership.
            selectProgramaDetail();
        }
    }

    @Override
    protected void onHttpFail(int flag, InfoResult result) {

    }

    /**
     * Decides access and fills the poster, the level badge and the pay row. Programa type 3 is
     * open to everyone. Member type 1 opens any programa, and member type 2 opens type 2 only.
     * Neither openBroadcast nor toastDesc is reset first, so unmatched combinations keep their
     * earlier values. For example, member type 2 with programa type 1 gives closed access and the
     * upgrade prompt.
     */
    private void putProgramaData() {
        int programaIdentityType = programaBean.getIdentityType();
        UserInfo userInfo = AppHolder.getInstance().getUserInfo();

        Glide.with(ColumnDetailsActivity.this)
                .load(programaBean.getPicPath())
                .error(R.drawable.shape_video_one)
                .placeholder(R.drawable.shape_video_one)
                .into(jzVideo.posterImageView);

        if (programaIdentityType == 3) {
            openBroadcast = true;
        } else {
            if (userInfo != null) {
                MemberInfoBean memberInfoBean = userInfo.getMemberInfo();
                if (memberInfoBean != null) {
                    int memberIdentityType = memberInfoBean.getIdentityType();
                    // A member type other than 1 or 2 sets nothing here.
                    if (memberIdentityType == 1) {
                        openBroadcast = true;
                    } else if (memberIdentityType == 2) {
                        if (programaIdentityType == 2) {
                            openBroadcast = true;
                        } else if (programaIdentityType == 1) {
                            openBroadcast = false;
                            toastDesc = "请升级为高级会员";
                        }
                    }
                } else {
                    openBroadcast = false;
                    if (programaIdentityType == 1) {
                        toastDesc = "请升级为高级会员";
                    } else if (programaIdentityType == 2) {
                        toastDesc = "请升级为中级会员";
                    }
                }
            } else {
                // Not logged in: the prompt asks the user to log in and gain the needed level.
                openBroadcast = false;
                if (programaIdentityType == 1) {
                    toastDesc = "请先登录并成为高级会员";
                } else if (programaIdentityType == 2) {
                    toastDesc = "请先登录并成为中级会员";
                }
            }
        }

        String identityTypeColor = programaBean.getIdentityTypeColor();
        tvVip.setText(String.format("%s", programaBean.getIdentityTypeLabel()));
        // Uses the color string from the server, or a fixed fallback when that string is empty.
        if (!isEmpty(identityTypeColor)) {
            tvVip.setBackgroundColor(Color.parseColor(identityTypeColor));
        } else {
            tvVip.setBackgroundColor(Color.parseColor("#DA6C00"));
        }

        // The pay row is shown only while access is closed.
        if (openBroadcast) {
            linearVipPay.setVisibility(View.GONE);
        } else {
            linearVipPay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always returns the page to the video tab. The new video fragment gets the programa, its id
     * and the current access flags before it is placed.
     */
    private void setDefaultFragment() {
        index = 0;
        setSelectStatus(0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (columnVideoFragment == null) {
            columnVideoFragment = new ColumnVideoFragment();
            columnVideoFragment.setProgramaBean(programaBean);
            columnVideoFragment.setProgramaId(programaId);
            columnVideoFragment.setOpenBroadcast(openBroadcast);
            columnVideoFragment.setToastDesc(toastDesc);
        }
        transaction.replace(R.id.content_container, columnVideoFragment);

        transaction.commit();
    }

    /**
     * Highlights the chosen tab's text and shows only its underline. Any index other than 0 to 2
     * leaves all three unchanged.
     */
    private void setSelectStatus(int index) {
        switch (index) {
            case 0:
                tv1.setTextColor(ContextCompat.getColor(this, R.color.tab_select));
                tv2.setTextColor(ContextCompat.getColor(this, R.color.tab_no_select));
                tv3.setTextColor(ContextCompat.getColor(this, R.color.tab_no_select));

                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv1.setTextColor(ContextCompat.getColor(this, R.color.tab_no_select));
                tv2.setTextColor(ContextCompat.getColor(this, R.color.tab_select));
                tv3.setTextColor(ContextCompat.getColor(this, R.color.tab_no_select));

                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv1.setTextColor(ContextCompat.getColor(this, R.color.tab_no_select));
                tv2.setTextColor(ContextCompat.getColor(this, R.color.tab_no_select));
                tv3.setTextColor(ContextCompat.getColor(this, R.color.tab_select));

                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Hides the other two tabs, then shows the chosen one, adding it on first use. The text and
     * voice fragments are built lazily, with the access flags current at that moment. Each case
     * commits its own transaction.
     */
    public void onTabSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideFragments(position, transaction);
        switch (position) {
            case 0:
                if (columnVideoFragment == null) {
                    columnVideoFragment = new ColumnVideoFragment();
                    transaction.add(R.id.content_container, columnVideoFragment);
                } else {
                    transaction.show(columnVideoFragment);
                }
                transaction.commit();
                break;
            case 1:
                if (columnCharactersFragment == null) {
                    columnCharactersFragment = new ColumnCharactersFragment();
                    // programaBean is non-null here because onViewClick ignores tab clicks until
                    // the detail has arrived.
                    columnCharactersFragment.setContent(programaBean.getContent());
                    columnCharactersFragment.setOpenBroadcast(openBroadcast);
                    columnCharactersFragment.setToastDesc(toastDesc);
                    transaction.add(R.id.content_container, columnCharactersFragment);
                } else {
                    transaction.show(columnCharactersFragment);
                }
                transaction.commit();
                break;
            case 2:
                if (columnVoiceFragment == null) {
                    columnVoiceFragment = new ColumnVoiceFragment();
                    columnVoiceFragment.setProgramaId(programaBean.getProgramaId());
                    columnVoiceFragment.setOpenBroadcast(openBroadcast);
                    columnVoiceFragment.setToastDesc(toastDesc);
                    transaction.add(R.id.content_container, columnVoiceFragment);
                } else {
                    transaction.show(columnVoiceFragment);
                }
                transaction.commit();
                break;
        }
    }

    /**
     * Hides the two tabs other than position. A tab never opened is still null and is skipped.
     */
    private void hideFragments(int position, FragmentTransaction transaction) {
        switch (position) {
            case 0:
                if (null != columnCharactersFragment) {
                    transaction.hide(columnCharactersFragment);
                }
                if (null != columnVoiceFragment) {
                    transaction.hide(columnVoiceFragment);
                }
                break;
            case 1:
                if (null != columnVideoFragment) {
                    transaction.hide(columnVideoFragment);
                }
                if (null != columnVoiceFragment) {
                    transaction.hide(columnVoiceFragment);
                }
                break;
            case 2:
                if (null != columnVideoFragment) {
                    transaction.hide(columnVideoFragment);
                }
                if (null != columnCharactersFragment) {
                    transaction.hide(columnCharactersFragment);
                }
                break;
        }
    }

    /**
     * The player is set up and started at once on the main thread. The orientation is read on the
     * single background scheduler and applied to Jzvd.FULLSCREEN_ORIENTATION when ready, so it
     * affects fullscreen entries made after that. A null bean plays nothing.
     */
    private void playVideo(SelectFilePathBean selectFilePathBean) {
        if (selectFilePathBean != null) {
            //普通播放
            jzVideo.setUp(selectFilePathBean.getFilePath(), "", Jzvd.SCREEN_NORMAL);

            //如果是竖屏，全屏竖屏播放，否则横屏（视频信息在后台线程依次读取，不阻塞界面）
            final String filePath = selectFilePathBean.getFilePath();
            Observable.fromCallable(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            return getVideoOrientation(filePath);
                        }
                    })
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer orientation) {
                            // 1 (taller or square) gives portrait fullscreen. 0 and the failure
                            // value -1 both give sensor landscape.
                            if (orientation == 1) {
                                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            } else {
                                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                            }
                        }
                    });

            //开始播放
            jzVideo.startVideo();
        }
    }

    /**
     * Returns 0 when the video is wider than tall, 1 when it is taller or square, and -1 when
     * width or height is missing or any exception is caught. Example: 1920x1080 with rotation 90
     * is swapped to 1080x1920 and returns 1. The retriever is released on every path.
     */
    public int getVideoOrientation(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Rotation is compared as text, so only the exact strings 90 and 270 trigger the swap.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                //旋转90或270度时宽高互换
                String swap = width;
                width = height;
                height = swap;
            }
            // Integer.parseInt failures land in the catch and yield -1.
            if (width != null && height != null) {
                return Integer.parseInt(width) > Integer.parseInt(height) ? 0 : 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }
        return -1;
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }


    /**
     * userId is added only for a logged-in user, so a guest's request carries just programaId.
     */
    private void selectProgramaDetail() {
        OkEntityRequest<ProgramaBean> request = new OkEntityRequest<ProgramaBean>(R.id.selectProgramaDetail, Constants.selectProgramaDetail, ProgramaBean.class);
        request.addParams("programaId", programaId);
        if (AppHolder.getInstance().getUserInfo() != null) {
            request.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(request);
    }

    /**
     * Needs programaClassListBean, which the selectProgramaClassId callback stores before calling
     * this.
     */
    private void selectFilePath() {
        OkEntityRequest<SelectFilePathBean> request = new OkEntityRequest<SelectFilePathBean>(R.id.selectFilePath, Constants.selectFilePath, SelectFilePathBean.class);
        request.addParams("programaId", programaId);
        request.addParams("resourceFileId", programaClassListBean.getResourceFileId());
        if (AppHolder.getInstance().getUserInfo() != null) {
            request.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(request);
    }

    /**
     * Same as selectFilePath, but asks for the programa's own resource file instead of a class
     * entry's.
     */
    private void selectProgramaFilePath() {
        OkEntityRequest<SelectFilePathBean> request = new OkEntityRequest<SelectFilePathBean>(R.id.selectFilePath, Constants.selectFilePath, SelectFilePathBean.class);
        request.addParams("programaId", programaId);
        request.addParams("resourceFileId", programaBean.getResourceFileId());
        if (AppHolder.getInstance().getUserInfo() != null) {
            request.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(request);
    }

    /**
     * Sends nothing without a logged-in user, so a pay-success event then triggers no reload.
     */
    protected void selectUserInfoDetail() {
        if (AppHolder.getInstance().getUserInfo() != null) {
            OkEntityRequest<UserInfo> request = new OkEntityRequest<UserInfo>(R.id.selectUserInfoDetail, Constants.selectUserInfoDetail, UserInfo.class);
            if (AppHolder.getInstance().getUserInfo() != null) {
                request.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
            }
            requestOkhttp(request);
        }
    }
}
