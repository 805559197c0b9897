/*
 * Shows the signed-in user's studied columns in a paged, pull-to-refresh list, and lets each row
 * be switched between studied and not studied. loadData shows the loading page and requests the
 * adapter's current page. A refresh resets the adapter's page first, while load-more does not, so
 * the paging state lives in the adapter. List replies, good or bad, go straight to the adapter,
 * and onDataState maps its state codes onto PageLayout. A row toggle saves the row's id, position
 * and views in fields before sending the update, and onHttpSuccess uses those fields to repaint
 * the row and its bean.
 */
package com.weltaren.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.home.ProgramaBean;
import com.weltaren.fuc.recycleview.ViewHolder;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasePageAdapter;
import com.weltaren.fuc.recycleview.listener.DataStateListener;
import com.weltaren.fuc.smartrefresh.header.MaterialHeader;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.api.RefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.listener.OnLoadMoreListener;
import com.weltaren.fuc.smartrefresh.layout.listener.OnRefreshListener;
import com.weltaren.http.request.OkEntityListRequest;
import com.weltaren.http.request.OkSimpleRequest;
import com.weltaren.ui.home.ColumnDetailsActivity;
import com.weltaren.ui.user.adapter.UserFinishStudyColumnAdapter;
import com.weltaren.utils.Constants;
import com.weltaren.views.pagelayout.PageLayout;

import java.util.List;

/**
 * Implements DataStateListener so that the adapter, which is given this activity in its
 * constructor, can switch the page between no-network, empty, error and content views.
 */
public class UserFinishStudyActivity extends BaseActivity implements DataStateListener {
    //顶部菜单标题布局
    LinearLayout linearTop;
    //返回键
    LinearLayout linearBack;
    //界面切换布局
    FrameLayout frameUserFinishStudy;
    //刷新布局
    SmartRefreshLayout refreshLayout;
    //刷新时的loading
    MaterialHeader materialHeader;
    //内容列表
    RecyclerView recyclerView;
    /**
     * Created in initRefreshLayout during init; it holds the loaded ProgramaBean rows and the page
     * and pageSize values sent with every list request.
     */
    UserFinishStudyColumnAdapter userFinishStudyColumnAdapter;
    //界面切换管理器
    PageLayout pageLayout;
    //专栏ID
    int programaId;
    //当前item下标
    int currentPosition;
    /**
     * These four fields keep the holder and views of the row last tapped, so the reply handler can
     * change them later; they hold only the most recent toggle, so a second tap before the first
     * reply replaces them.
     */
    RecyclerView.ViewHolder viewHolder;
    ViewHolder itemHolder;
    ImageView iv_three;
    TextView tv_study;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_finish_study;
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void initView() {
        linearTop = findViewById(R.id.linear_top);
        linearBack = findViewById(R.id.linear_back);
        frameUserFinishStudy = findViewById(R.id.frame_user_finish_study);
        refreshLayout = findViewById(R.id.refreshLayout);
        materialHeader = findViewById(R.id.materialHeader);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void initListener() {
        //返回键
        linearBack.setOnClickListener(this);
        //列表点击事件
        userFinishStudyColumnAdapter.setOnItemChildClickListener(new RecyclerviewBasePageAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View v, Object model, int position) {
                // The details area opens ColumnDetailsActivity, passing the row's programaId and
                // collectStatus as extras.
                if (v.getId() == R.id.linear_details) {
                    programaId = userFinishStudyColumnAdapter.getDataSource().get(position).getProgramaId();
                    Intent intent = new Intent(UserFinishStudyActivity.this, ColumnDetailsActivity.class);
                    intent.putExtra("programaId", programaId);
                    intent.putExtra("collectStatus", userFinishStudyColumnAdapter.getDataSource().get(position).getCollectStatus());
                    startActivity(intent);
                } else if (v.getId() == R.id.linear_three) {
                    programaId = userFinishStudyColumnAdapter.getDataSource().get(position).getProgramaId();
                    currentPosition = position;
                    // The visible holder is looked up now so that its tick icon and label can be
                    // changed once the server confirms the update.
                    viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                    itemHolder = (ViewHolder) viewHolder;
                    iv_three = itemHolder.getView(R.id.iv_three);
                    tv_study = itemHolder.getView(R.id.tv_study);
                    // The bean's playStatus picks the request: 0 sends approveStatus 1, and on
                    // success the icon becomes tik_two, the label becomes "取消已学" and playStatus
                    // becomes 1. The next tap on the same row then sends approveStatus 0 and
                    // reverses each step.
                    if (userFinishStudyColumnAdapter.getDataSource().get(position).getPlayStatus() == 0) {
                        //已播放 变成1
                        updateUserProgramaPlayStatus_Yes();
                    } else {
                        //变成0 去掉 已播放
                        updateUserProgramaPlayStatus_No();
                    }
                }
            }
        });
    }

    @Override
    public void init() {
        //界面布局管理器
        initPageLayout();
        //列表
        initRefreshLayout();
    }

    @Override
    public void loadData() {
        //加载动画
        pageLayout.showLoading();
        // The retry buttons on the no-network and error pages also call loadData, and it does not
        // reset the page, so a retry asks again for the page the adapter currently holds.
        selectProgramaList();
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.linear_back) {
            //返回键
            AppHolder.getInstance().finishActivity(UserFinishStudyActivity.this);
        }
    }

    @Override
    public void onDataState(int state) {
        // 1 无网络, 2 空数据, 3 出错, 4 显示内容
        switch (state) {
            case 1: {
                pageLayout.showNoNet();
            }
            break;
            case 2: {
                pageLayout.showEmpty();
            }
            break;
            case 3: {
                pageLayout.showError();
            }
            break;
            case 4: {
                pageLayout.showContent();
            }
            break;
        }
    }

    @Override
    protected void onHttpSuccess(int requestId, InfoResult result) {
        if (requestId == R.id.selectUserProgramaList) {
            // The entity is a list because the request was built as an OkEntityListRequest for
            // ProgramaBean.class; the whole result is passed along with it.
            List<ProgramaBean> programaBeanList = (List<ProgramaBean>) result.getEntity();
            userFinishStudyColumnAdapter.addDataSource(programaBeanList, result);
        } else if (requestId == R.id.updateUserProgramaPlayStatus_Yes) {
            if (result.isSuccess()) {
                // The row view and the bean change only after the server reports success; on
                // failure the toast in onHttpFail is the only effect, so the row keeps matching
                // the server.
                iv_three.setBackgroundResource(R.drawable.tik_two);
                tv_study.setText("取消已学");
                // Updating the bean as well as the view makes the next tap on this row send the
                // opposite request.
                userFinishStudyColumnAdapter.getDataSource().get(currentPosition).setPlayStatus(1);
            }
        } else if (requestId == R.id.updateUserProgramaPlayStatus_No) {
            if (result.isSuccess()) {
                iv_three.setBackgroundResource(R.drawable.tik_one);
                tv_study.setText("已学");
                userFinishStudyColumnAdapter.getDataSource().get(currentPosition).setPlayStatus(0);
            }
        }
    }

    @Override
    protected void onHttpFail(int requestId, InfoResult result) {
        if (requestId == R.id.selectUserProgramaList) {
            List<ProgramaBean> programaBeanList = (List<ProgramaBean>) result.getEntity();
            // A failed list request goes to the same adapter call as a success, with no toast, so
            // list errors reach the user only through the adapter and the onDataState callback.
            userFinishStudyColumnAdapter.addDataSource(programaBeanList, result);
        } else if (requestId == R.id.updateUserProgramaPlayStatus_Yes) {
            showToast(result.getDesc());
        } else if (requestId == R.id.updateUserProgramaPlayStatus_No) {
            showToast(result.getDesc());
        }
    }

    /**
     * 初始化界面布局管理器
     */
    private void initPageLayout() {
        // The page states are laid over frameUserFinishStudy. Both retry handlers call loadData,
        // which shows the loading view again before it requests.
        pageLayout = new PageLayout.Builder(this)
                .initPage(frameUserFinishStudy)
                .setLoading(R.layout.layout_loading, R.id.tv_loading)
                .setNoNet(R.layout.layout_no_network, R.id.tv_no_net_retry, new PageLayout.OnRetryClickListener() {
                    @Override
                    public void onRetry() {
                        //重新加载网络请求
                        loadData();
                    }
                })
                .setError(R.layout.layout_error, R.id.tv_retry, new PageLayout.OnRetryClickListener() {
                    @Override
                    public void onRetry() {
                        //重新加载网络请求
                        loadData();
                    }
                })
                .setEmpty(R.layout.layout_empty)
                .create();
    }

    /**
     * 初始化下拉刷新和上拉加载
     */
    private void initRefreshLayout() {
        // The same primary colour is passed twice, so the spinner never changes colour.
        materialHeader.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimary));
        //是否启用拉动更新
        refreshLayout.setEnableRefresh(true);
        //footerFollowWhenNoMoreData是否跟随内容，noMoreData底部显示  回弹动画才会执行
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        //屏蔽 因为view不能完全充满屏幕，易发生上拉加载
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // The footer is not kept following the content once a load finishes.
        refreshLayout.setEnableFooterFollowWhenLoadFinished(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        //列表数据适配和布局创建
        userFinishStudyColumnAdapter = new UserFinishStudyColumnAdapter(
                UserFinishStudyActivity.this,
                R.layout.item_user_finish_study,
                refreshLayout,
                this
        );
        recyclerView.setAdapter(userFinishStudyColumnAdapter);
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //下拉刷新  那么更新数据
                userFinishStudyColumnAdapter.resetPage();
                selectProgramaList();
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                selectProgramaList();
            }
        });
    }

    /**
     * 查询用户已学习的专栏列表
     */
    private void selectProgramaList() {
        // The request id routes the reply to the selectUserProgramaList branches of onHttpSuccess
        // and onHttpFail.
        OkEntityListRequest okRequest = new OkEntityListRequest(R.id.selectUserProgramaList, Constants.selectUserProgramaList, ProgramaBean.class);
        okRequest.addParams("page", userFinishStudyColumnAdapter.getPage());
        okRequest.addParams("pageSize", userFinishStudyColumnAdapter.getPageSize());
        // userId is added only while a user is signed in; otherwise the request goes out with just
        // the page and pageSize values.
        if (AppHolder.getInstance().getUserInfo() != null) {
            okRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okRequest);
    }

    /**
     * 更新 我已学习过的记录 为已学习
     */
    private void updateUserProgramaPlayStatus_Yes() {
        // Same endpoint as the "not studied" update; the two differ only in request id and
        // approveStatus, and the id lets the reply handler know which way to repaint the row.
        OkSimpleRequest okRequest = new OkSimpleRequest(R.id.updateUserProgramaPlayStatus_Yes, Constants.updateUserProgramaPlayStatus);
        okRequest.addParams("programaId", programaId);
        okRequest.addParams("approveStatus", 1);
        if (AppHolder.getInstance().getUserInfo() != null) {
            okRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okRequest);
    }

    /**
     * 更新 我已学习过的记录 为取消已学习
     */
    private void updateUserProgramaPlayStatus_No() {
        // Sends approveStatus 0 for the programaId saved at tap time; a success sets the row's
        // playStatus back to 0.
        OkSimpleRequest okRequest = new OkSimpleRequest(R.id.updateUserProgramaPlayStatus_No, Constants.updateUserProgramaPlayStatus);
        okRequest.addParams("programaId", programaId);
        okRequest.addParams("approveStatus", 0);
        if (AppHolder.getInstance().getUserInfo() != null) {
            okRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okRequest);
    }
}
