/*
 * A vertical, one-item-per-page video screen for a list of programa items that init reads as JSON
 * from MMKV and opens at the position given in the intent. When a page becomes current and the
 * user's membership allows its identityType, selectFilePath asks the server for the file, and
 * onHttpSuccess plays it in the first attached row. Load-more appends further pages. Row buttons
 * send collect or learned requests, and their replies update the views saved from the clicked row
 * and the item in the adapter. Event-bus messages tagged with index report position and
 * learned-state changes. initListener uses tikTalkAdapter, which init creates through
 * initRefreshLayout, so init must run first.
 */
package com.weltaren.ui.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import com.tencent.mmkv.MMKV;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.bean.home.ProgramaBean;
import com.weltaren.bean.home.SelectFilePathBean;
import com.weltaren.bean.user.MemberInfoBean;
import com.weltaren.bean.user.UserInfo;
import com.weltaren.fuc.immersionbar.ImmersionBar;
import com.weltaren.fuc.recycleview.ViewHolder;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasePageAdapter;
import com.weltaren.fuc.smartrefresh.header.MaterialHeader;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.api.RefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.listener.OnLoadMoreListener;
import com.weltaren.http.request.OkEntityListRequest;
import com.weltaren.http.request.OkEntityRequest;
import com.weltaren.http.request.OkSimpleRequest;
import com.weltaren.ui.home.adapter.TikTalkAdapter;
import com.weltaren.ui.home.tiktalk.OnViewPagerListener;
import com.weltaren.ui.home.tiktalk.ViewPagerLayoutManager;
import com.weltaren.ui.user.OPenVipActivity;
import com.weltaren.utils.Constants;
import com.weltaren.utils.GsonUtils;
import com.weltaren.views.CustomJzvd.JzvdStdTikTok;

import java.util.List;
import java.util.Objects;

/**
 * 刷视频界面
 */
public class TikTalkActivity extends BaseActivity {
    SmartRefreshLayout refreshLayout;
    MaterialHeader materialHeader;
    RecyclerView recyclerView;
    TikTalkAdapter tikTalkAdapter;
    ViewPagerLayoutManager viewPagerLayoutManager;
    JzvdStdTikTok jzvdStdTikTok;
    SeekBar seekBar;
    ImageView startButton;
    ImageView iv_two;
    ImageView iv_three;
    TextView tv_collect;
    TextView tv_study;
    /**
     * Default MMKV instance, read once in init for the cached item list.
     */
    MMKV kv = MMKV.defaultMMKV();
    int index = 0;//记录来自那个资源
    int originalSize = 0;
    /**
     * Start position from the intent, compared with currentPosition on the back key to decide
     * whether change_position is posted.
     */
    int originalPosition = 0;
    int nowSize = 0;
    /**
     * Adapter index of the page on screen. Clicks on a row also set it, and the collect and
     * learned replies write their new status into the item at this index.
     */
    int currentPosition = 0;
    int page = 0;
    /**
     * programaId and resourceFileId belong to the current page. They are refreshed in init and
     * onPageSelected, and every request method sends them.
     */
    int programaId;
    /**
     * Intent value that gates only the first file request in loadData.
     */
    int identityType = 0;
    int resourceFileId;
    int position_collect_play = 0;
    String programaType;
    SelectFilePathBean selectFilePathBean;
    /**
     * Views of the row whose button was last clicked. HTTP replies and handlerMeg write the new
     * icon and label into them.
     */
    ViewHolder itemHolder;
    RecyclerView.ViewHolder viewHolder;
    int flag = 1;

    @Override
    public void onBackPressed() {
        if (JzvdStd.backPress()) {
            return;
        }
        showToast("ddd");
        super.onBackPressed();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A fullscreen player only leaves fullscreen, and the screen stays open.
            if (JzvdStd.backPress()) {
                return true;
            }
            AppHolder.getInstance().finishActivity(this);
            // change_position is posted only if the user paged away from the start item, with the
            // current position in object and the source index in objectTwo.
            if (originalPosition != currentPosition) {
                MsgBean bean = new MsgBean();
                bean.setFlag(R.id.change_position);
                bean.setObject(currentPosition);
                bean.setObjectTwo(index);
                getEventBus().post(bean);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the playing video while the screen is not in the foreground.
        JzvdStd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the video that onPause paused.
        JzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the players so no video keeps playing after the screen is gone.
        JzvdStd.releaseAllVideos();
    }

    @Override
    public boolean isImmersionBarEnabled() {
        // BaseActivity's immersion bar is turned off because init configures ImmersionBar itself.
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tiktok;
    }

    @Override
    public void initView() {
        // initRefreshLayout dereferences these three views, so they must be found before init
        // runs.
        refreshLayout = findViewById(R.id.refreshLayout);
        materialHeader = findViewById(R.id.materialHeader);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void initListener() {
        tikTalkAdapter.setOnItemChildClickListener(new RecyclerviewBasePageAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, Object entity, int position) {
                // Opens the column details for this item's programaId and closes this screen. Like
                // the collect, learned and VIP buttons, it needs a logged-in user and otherwise
                // shows a log-in prompt.
                if (view.getId() == R.id.linear_one) {
                    if (AppHolder.getInstance().getUserInfo() != null) {
                        currentPosition = position;
                        // The clicked row's holder is kept so that a later collect-status event in
                        // handlerMeg can repaint its icon and label.
                        viewHolder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
                        itemHolder = (ViewHolder) viewHolder;
                        iv_two = itemHolder.getView(R.id.iv_two);
                        tv_collect = itemHolder.getView(R.id.tv_collect);
                        Intent intent = new Intent(TikTalkActivity.this, ColumnDetailsActivity.class);
                        intent.putExtra("programaId", tikTalkAdapter.getDataSource().get(position).getProgramaId());
                        TikTalkActivity.this.startActivity(intent);
                        AppHolder.getInstance().finishActivity(TikTalkActivity.this);
                    } else {
                        showToast("请先登录");
                    }
                } else if (view.getId() == R.id.linear_back) {
                    AppHolder.getInstance().finishActivity(TikTalkActivity.this);
                } else if (view.getId() == R.id.linear_two) {
                    if (AppHolder.getInstance().getUserInfo() != null) {
                        currentPosition = position;
                        position_collect_play = position;
                        viewHolder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
                        itemHolder = (ViewHolder) viewHolder;
                        iv_two = itemHolder.getView(R.id.iv_two);
                        tv_collect = itemHolder.getView(R.id.tv_collect);
                        // collectStatus 0 means not yet collected, so a collect request is sent;
                        // any other value sends the uncollect request. Both send the field
                        // programaId of the current page, not one read from position.
                        if (tikTalkAdapter.getDataSource().get(position).getCollectStatus() == 0) {
                            updateUserProgramaCollectStatus_Yes();
                        } else {
                            updateUserProgramaCollectStatus_No();
                        }
                    } else {
                        showToast("请先登录");
                    }
                } else if (view.getId() == R.id.linear_three) {
                    if (AppHolder.getInstance().getUserInfo() != null) {
                        currentPosition = position;
                        position_collect_play = position;
                        viewHolder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
                        itemHolder = (ViewHolder) viewHolder;
                        iv_three = itemHolder.getView(R.id.iv_three);
                        tv_study = itemHolder.getView(R.id.tv_study);
                        // playStatus 0 sends the mark-learned request; any other value sends the
                        // request to undo it.
                        if (tikTalkAdapter.getDataSource().get(position).getPlayStatus() == 0) {
                            updateUserProgramaPlayStatus_Yes();
                        } else {
                            updateUserProgramaPlayStatus_No();
                        }
                    } else {
                        showToast("请先登录");
                    }
                } else if (view.getId() == R.id.rl_start_video_flag) {
                    if (AppHolder.getInstance().getUserInfo() != null) {
                        // This local shadows the field. Content types 1 and 2 only show a toast
                        // naming the membership needed, and other values do nothing.
                        int identityType = tikTalkAdapter.getDataSource().get(position).getIdentityType();
                        if (identityType == 1) {
                            showToast("高级会员专享 请先开通会员");
                        } else if (identityType == 2) {
                            showToast("中级会员专享 请先开通会员");
                        }
                    } else {
                        showToast("请先登录");
                    }
                } else if (view.getId() == R.id.tv_open_vip) {
                    if (AppHolder.getInstance().getUserInfo() != null) {
                        int identityType = tikTalkAdapter.getDataSource().get(position).getIdentityType();
                        // Every type except the free type 3 leads to the membership screen.
                        if (identityType != 3) {
                            switchTo(TikTalkActivity.this, OPenVipActivity.class, true);
                        }
                    } else {
                        showToast("请先登录");
                    }
                }
            }
        });
    }

    @Override
    public void init() {
        // Black status bar with light text, fitted to the system windows.
        ImmersionBar.with(this)
                .statusBarColor(R.color.absolute_black)
                .navigationBarColor(R.color.barColor)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();
        // Runs before the adapter is touched below because it creates tikTalkAdapter and the
        // layout manager.
        initRefreshLayout();
        // flag is 1 from a column grid and 2 from search; only flag == 2 turns paging off.
        flag = getIntent().getIntExtra("flag", 1);
        index = getIntent().getIntExtra("index", 0);
        originalPosition = getIntent().getIntExtra("position", 0);
        currentPosition = getIntent().getIntExtra("position", 0);
        page = getIntent().getIntExtra("page", 0);
        programaType = getIntent().getStringExtra("programType");
        identityType = getIntent().getIntExtra("identityType", 0);
        String jsonObj = kv.decodeString("com.weltaren_sp_cache_video_info", "");
        // The cached list gives the first pages. originalSize and nowSize both start at its
        // length.
        List<ProgramaBean> lists = GsonUtils.getInstance().jsonToList(jsonObj, ProgramaBean.class);
        originalSize = lists.size();
        nowSize = lists.size();
        tikTalkAdapter.setPage(page);
        tikTalkAdapter.setDataSource(lists);
        // Jumps to the start item. The get calls below require currentPosition to lie within the
        // cached list.
        Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(currentPosition);
        programaId = tikTalkAdapter.getDataSource().get(currentPosition).getProgramaId();
        resourceFileId = tikTalkAdapter.getDataSource().get(currentPosition).getResourceFileId();
        // With a page size under 10 the footer is closed for good. For example, a page size of 8
        // means no load-more requests are ever made.
        if (tikTalkAdapter.getPageSize() < 10 || flag == 2) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }

    }

    @Override
    public void loadData() {
        // The first file request is gated by the identityType passed in the intent. Later pages
        // use each item's own identityType in onPageSelected. It is sent after the first layout,
        // so that its reply finds the page to play on.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (getOpenBroadcast(identityType)) {
                    selectFilePath();
                }
            }
        });
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(runnable, 3000);
        }
    };

    @Override
    public void handlerMeg(MsgBean msg) {
        super.handlerMeg(msg);
        // The event's object is a collect status. 0 repaints the saved row as not collected, any
        // other value as collected, and nothing happens if no row was saved yet.
        if (msg.getFlag() == R.id.update_column_collectStatus) {
            int collectStatus = (int) msg.getObject();
            if (iv_two != null && tv_collect != null) {
                if (collectStatus == 0) {
                    iv_two.setBackgroundResource(R.drawable.tik_three);
                    tv_collect.setText("收藏");
                } else {
                    iv_two.setBackgroundResource(R.drawable.tik_three_press);
                    tv_collect.setText("已收藏");
                }
            }
        }
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    protected void onHttpSuccess(int requestId, InfoResult infoResult) {
        // A file-path reply with an entity starts playback. A null entity leaves the page without
        // video.
        if (requestId == R.id.selectFilePath) {
            selectFilePathBean = (SelectFilePathBean) infoResult.getEntity();
            if (selectFilePathBean != null) {
                autoPlayVideo(selectFilePathBean.getFilePath());
            }
        } else if (requestId == R.id.selectProgramaList) {
            // A non-empty page is appended through the adapter. A page shorter than pageSize ends
            // the current load, and request_more_programa_list is posted with index.
            List<ProgramaBean> lists = (List<ProgramaBean>) infoResult.getEntity();
            if (lists != null && !lists.isEmpty()) {
                tikTalkAdapter.addDataSource(lists, infoResult);
                if (lists.size() < tikTalkAdapter.getPageSize()) {
                    refreshLayout.finishLoadMore();
                }
                // Total item count after the append, for example 20 cached items plus 10 loaded
                // gives 30.
                nowSize = tikTalkAdapter.getDataSource().size();
                MsgBean bean = new MsgBean();
                bean.setFlag(R.id.request_more_programa_list);
                bean.setObject(index);
                getEventBus().post(bean);
            } else {
                refreshLayout.finishLoadMore();
            }
        } else if (requestId == R.id.updateUserProgramaCollectStatus_Yes) {
            // On success, the icon, the label and the item's collectStatus flip together. The next
            // click on that row therefore sends the opposite request.
            if (infoResult.isSuccess()) {
                iv_two.setBackgroundResource(R.drawable.tik_three_press);
                tv_collect.setText("已收藏");
                tikTalkAdapter.getDataSource().get(currentPosition).setCollectStatus(1);
            }
        } else if (requestId == R.id.updateUserProgramaCollectStatus_No) {
            if (infoResult.isSuccess()) {
                iv_two.setBackgroundResource(R.drawable.tik_three);
                tv_collect.setText("收藏");
                tikTalkAdapter.getDataSource().get(currentPosition).setCollectStatus(0);
            }
        } else if (requestId == R.id.updateUserProgramaPlayStatus_Yes) {
            // Besides flipping the view and playStatus to 1, change_play_state is posted with
            // position, source index and new state 1. The undo branch below posts 0.
            if (infoResult.isSuccess()) {
                iv_three.setBackgroundResource(R.drawable.tik_two);
                tv_study.setText("取消已学");
                tikTalkAdapter.getDataSource().get(currentPosition).setPlayStatus(1);
                MsgBean bean = new MsgBean();
                bean.setFlag(R.id.change_play_state);
                bean.setObject(currentPosition);
                bean.setObjectTwo(index);
                bean.setObjectThree(1);
                getEventBus().post(bean);
            }
        } else if (requestId == R.id.updateUserProgramaPlayStatus_No) {
            if (infoResult.isSuccess()) {
                iv_three.setBackgroundResource(R.drawable.tik_one);
                tv_study.setText("已学");
                tikTalkAdapter.getDataSource().get(currentPosition).setPlayStatus(0);
                MsgBean bean = new MsgBean();
                bean.setFlag(R.id.change_play_state);
                bean.setObject(currentPosition);
                bean.setObjectTwo(index);
                bean.setObjectThree(0);
                getEventBus().post(bean);
            }
        }

    }

    @Override
    protected void onHttpFail(int requestId, InfoResult infoResult) {
        // A failed list request still hands its result to the adapter and then stops the load-more
        // footer. The status requests only show the server's description.
        if (requestId == R.id.selectProgramaList) {
            List<ProgramaBean> lists = (List<ProgramaBean>) infoResult.getEntity();
            tikTalkAdapter.addDataSource(lists, infoResult);
            refreshLayout.finishLoadMore();
        } else if (requestId == R.id.updateUserProgramaCollectStatus_Yes) {
            showToast(infoResult.getDesc());
        } else if (requestId == R.id.updateUserProgramaCollectStatus_No) {
            showToast(infoResult.getDesc());
        } else if (requestId == R.id.updateUserProgramaPlayStatus_Yes) {
            showToast(infoResult.getDesc());
        } else if (requestId == R.id.updateUserProgramaPlayStatus_No) {
            showToast(infoResult.getDesc());
        }
    }

    private void initRefreshLayout() {
        materialHeader.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimary));
        // Pull-to-refresh is off. Load-more only starts when the user drags the footer, not
        // automatically, and not when the content is shorter than the screen.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableFooterTranslationContent(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        tikTalkAdapter = new TikTalkAdapter(this, R.layout.item_small_video, refreshLayout, null);
        // The callbacks registered on this vertical ViewPagerLayoutManager below decide when files
        // are fetched and when playback is released.
        viewPagerLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(viewPagerLayoutManager);
        recyclerView.setAdapter(tikTalkAdapter);
        viewPagerLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Only leaving the page that is current releases the players, so releases for
                // other positions do not stop the video on screen.
                if (currentPosition == position) {
                    Jzvd.releaseAllVideos();
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Because init already set currentPosition to the start item, the first report of
                // that page is ignored and the only first request is the one from loadData. A
                // repeated report of the same page is ignored too.
                if (currentPosition == position) return;
                currentPosition = position;
                // The ids must be updated before selectFilePath reads them from the fields.
                programaId = tikTalkAdapter.getDataSource().get(currentPosition).getProgramaId();
                resourceFileId = tikTalkAdapter.getDataSource().get(currentPosition).getResourceFileId();
                int identityType = tikTalkAdapter.getDataSource().get(currentPosition).getIdentityType();
                // Each page is gated by its own item's identityType. If access is denied, no
                // request is made and the page shows no video.
                if (getOpenBroadcast(identityType)) {
                    selectFilePath();
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Each detaching row has its seek bar hidden so it does not show when the row
                // comes back.
                JzvdStdTikTok jzvdStd = view.findViewById(R.id.jzvdStdTikTok);
                SeekBar seekBar = view.findViewById(R.id.seekBar);
                if (seekBar != null) {
                    seekBar.setVisibility(View.INVISIBLE);
                }
                // Release playback when the playing item scrolls away, unless it is in fullscreen
                if (jzvdStd != null && Jzvd.CURRENT_JZVD != null &&
                        jzvdStd.jzDataSource != null && jzvdStd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())) {
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos();
                    }
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Requests the next page using the page and page size the adapter currently holds.
                selectProgramaList();
            }
        });
    }

    /**
     * @param identityType 1 高级会员专享 2 中级会员专享 3 普通提供 DO play
     * @return whether the current user may play content of this type
     */
    private boolean getOpenBroadcast(int identityType) {
        boolean flag = false;
        // Type 3 is always playable. Other types need a logged-in user with member info. Member
        // type 1 plays every type, and member type 2 plays only type 2. For example, content type
        // 1 with member type 2 gives false, and so does a user without member info.
        if (identityType != 3) {
            UserInfo userInfo = AppHolder.getInstance().getUserInfo();
            if (userInfo != null) {
                MemberInfoBean memberInfoBean = userInfo.getMemberInfo();
                if (memberInfoBean != null) {
                    int flagTwo = memberInfoBean.getIdentityType();
                    if (flagTwo == 1) {
                        flag = true;
                    } else if (flagTwo == 2 && identityType == 2) {
                        flag = true;
                    }
                }
            }
        } else {
            flag = true;
        }
        return flag;
    }

    private void autoPlayVideo(String url) {
        // The player and seek bar are taken from the first attached child of the list. Nothing
        // plays if the list has no children yet.
        if (recyclerView != null && recyclerView.getChildAt(0) != null) {
            jzvdStdTikTok = recyclerView.getChildAt(0).findViewById(R.id.jzvdStdTikTok);
            seekBar = recyclerView.getChildAt(0).findViewById(R.id.seekBar);
            if (jzvdStdTikTok != null) {
                jzvdStdTikTok.setUp(url, "haoa aaa", Jzvd.SCREEN_NORMAL);
                jzvdStdTikTok.startVideoAfterPreloading();
            }
        }
    }

    private void selectFilePath() {
        OkEntityRequest<SelectFilePathBean> okHttpRequest = new OkEntityRequest<>(R.id.selectFilePath, Constants.selectFilePath, SelectFilePathBean.class);
        // programaId and resourceFileId are those of the page last selected. userId is added only
        // for a logged-in user, as in every request below.
        okHttpRequest.addParams("programaId", programaId);
        okHttpRequest.addParams("resourceFileId", resourceFileId);
        if (AppHolder.getInstance().getUserInfo() != null) {
            okHttpRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okHttpRequest);
    }

    private void selectProgramaList() {
        OkEntityListRequest<ProgramaBean> okHttpRequest = new OkEntityListRequest<>(R.id.selectProgramaList, Constants.selectProgramaList, ProgramaBean.class);
        okHttpRequest.addParams("programaType", programaType);
        // page and pageSize come from the adapter, which received the intent's page in init.
        okHttpRequest.addParams("page", tikTalkAdapter.getPage());
        okHttpRequest.addParams("pageSize", tikTalkAdapter.getPageSize());
        if (AppHolder.getInstance().getUserInfo() != null) {
            okHttpRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okHttpRequest);
    }

    /**
     * 收藏
     */
    private void updateUserProgramaCollectStatus_Yes() {
        OkSimpleRequest okHttpRequest = new OkSimpleRequest(R.id.updateUserProgramaCollectStatus_Yes, Constants.updateUserProgramaCollectStatus);
        okHttpRequest.addParams("programaId", programaId);
        if (AppHolder.getInstance().getUserInfo() != null) {
            okHttpRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        // approveStatus 1 marks the item as collected. The uncollect request below sends 0 to the
        // same endpoint.
        okHttpRequest.addParams("approveStatus", 1);
        requestOkhttp(okHttpRequest);
    }

    /**
     * 取消收藏
     */
    private void updateUserProgramaCollectStatus_No() {
        OkSimpleRequest okHttpRequest = new OkSimpleRequest(R.id.updateUserProgramaCollectStatus_No, Constants.updateUserProgramaCollectStatus);
        okHttpRequest.addParams("programaId", programaId);
        if (AppHolder.getInstance().getUserInfo() != null) {
            okHttpRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        okHttpRequest.addParams("approveStatus", 0);
        requestOkhttp(okHttpRequest);
    }

    /**
     * 已学
     */
    private void updateUserProgramaPlayStatus_Yes() {
        OkSimpleRequest okHttpRequest = new OkSimpleRequest(R.id.updateUserProgramaPlayStatus_Yes, Constants.updateUserProgramaPlayStatus);
        okHttpRequest.addParams("programaId", programaId);
        if (AppHolder.getInstance().getUserInfo() != null) {
            okHttpRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        // approveStatus 1 marks the item as learned, and the undo request below sends 0 to the
        // same endpoint.
        okHttpRequest.addParams("approveStatus", 1);
        requestOkhttp(okHttpRequest);
    }

    /**
     * 未学取消已学
     */
    private void updateUserProgramaPlayStatus_No() {
        OkSimpleRequest okHttpRequest = new OkSimpleRequest(R.id.updateUserProgramaPlayStatus_No, Constants.updateUserProgramaPlayStatus);
        okHttpRequest.addParams("programaId", programaId);
        if (AppHolder.getInstance().getUserInfo() != null) {
            okHttpRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        okHttpRequest.addParams("approveStatus", 0);
        requestOkhttp(okHttpRequest);
    }
}
