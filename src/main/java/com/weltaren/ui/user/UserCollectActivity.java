/*
 * Shows the signed-in user's collected columns as a paged list with pull-to-refresh and load-more,
 * and lets each row either open the column's details or toggle its collected state. initView finds
 * the views, init builds the PageLayout and then the refresh layout and adapter, and initListener
 * wires row clicks onto that adapter. A row tap stores currentPosition, programaId and that row's
 * iv_collect icon. The HTTP callbacks and handlerMeg later update that stored row, matching each
 * response to its request by its R.id request id.
 */
package com.weltaren.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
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
import com.weltaren.ui.user.adapter.UserCollectColumnAdapter;
import com.weltaren.utils.Constants;
import com.weltaren.views.pagelayout.PageLayout;

import java.util.List;

/**
 * Implements DataStateListener so that onDataState can switch the PageLayout between loading,
 * no-network, empty, error and content views.
 */
public class UserCollectActivity extends BaseActivity implements DataStateListener {
    /**
     * currentPosition, programaId and iv_collect hold the last tapped row; asynchronous responses
     * and messages update whichever row these point to when they arrive.
     */
    int currentPosition;
    int  programaId;
    RecyclerView.ViewHolder viewHolder;
    ViewHolder itemHolder;
    ImageView iv_collect;

    LinearLayout linear_top;
    LinearLayout linear_back;

    /**
     * Wraps frame_user_programa. It is built in initPageLayout, so it is null until init runs.
     */
    PageLayout pageLayout;
    FrameLayout frame_user_programa;
    SmartRefreshLayout refreshLayout;
    MaterialHeader materialHeader;
    RecyclerView recyclerView;

    /**
     * Holds the list data and the page counter (getPage, getPageSize, resetPage). It is created in
     * initRefreshLayout, not in initView.
     */
    UserCollectColumnAdapter userCollectColumnAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_collect;
    }


    @Override
    public void initView() {
        // These lookups must happen before init, because initPageLayout and initRefreshLayout use
        // frame_user_programa, materialHeader, refreshLayout and recyclerView.
        linear_top = findViewById(R.id.linear_top);
        linear_back = findViewById(R.id.linear_back);
        frame_user_programa = findViewById(R.id.frame_user_programa);
        refreshLayout = findViewById(R.id.refreshLayout);
        materialHeader = findViewById(R.id.materialHeader);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void initListener() {
        linear_back.setOnClickListener(this);
        // Needs userCollectColumnAdapter to exist, so this method relies on init having already
        // run.
        userCollectColumnAdapter.setOnItemChildClickListener(new RecyclerviewBasePageAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View childView, Object data, int position) {
                if (childView.getId() == R.id.linear_details) {
                    currentPosition = position;
                    // The id and status are read from the adapter's data at the tapped position,
                    // not from the row views.
                    programaId = userCollectColumnAdapter.getDataSource().get(position).getProgramaId();

                    // The visible row's holder is kept so its icon can be changed when the details
                    // screen later reports a new collect status.
                    viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                    itemHolder = (ViewHolder) viewHolder;
                    iv_collect = itemHolder.getView(R.id.iv_collect);

                    Intent intent = new Intent(UserCollectActivity.this, ColumnDetailsActivity.class);
                    intent.putExtra("programaId", programaId);
                    // Passes the row's current status, so the details screen opens with the same
                    // collected state the list shows.
                    intent.putExtra("collectStatus",userCollectColumnAdapter.getDataSource().get(position).getCollectStatus());
                    startActivity(intent);
                } else if (childView.getId() == R.id.linear_collect) {
                    currentPosition = position;

                    programaId = userCollectColumnAdapter.getDataSource().get(position).getProgramaId();
                    viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                    itemHolder = (ViewHolder) viewHolder;
                    iv_collect = itemHolder.getView(R.id.iv_collect);

                    // A status of 0 sends a collect request; any other value sends an uncollect
                    // request. For example, a row with status 0 sends approveStatus 1, and on
                    // success its icon becomes tik_three_press and its status becomes 1.
                    if(userCollectColumnAdapter.getDataSource().get(position).getCollectStatus() == 0){
                        updateUserProgramaCollectStatus_Yes();
                    }else{
                        updateUserProgramaCollectStatus_No();
                    }
                }
            }

        });
    }

    @Override
    public void init() {
        initPageLayout();
        initRefreshLayout();
    }

    @Override
    public void loadData() {
        // The loading view is shown before the request. Because both retry buttons call this
        // method, a retry also shows it.
        pageLayout.showLoading();
        selectProgramaList();
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.linear_back) {
            AppHolder.getInstance().finishActivity(this);
        }
    }

    @Override
    public void onDataState(int state) {
        // State codes other than 1 to 4 fall through and leave the current page view unchanged.
        switch (state) {
            case 1:
                pageLayout.showNoNet();
                break;
            case 2:
                pageLayout.showEmpty();
                break;
            case 3:
                pageLayout.showError();
                break;
            case 4:
                pageLayout.showContent();
                break;
        }
    }

    @Override
    public void handlerMeg(MsgBean msgBean) {
        super.handlerMeg(msgBean);
        // Collect status may change outside this screen. The icon and the cached collectStatus of
        // the last tapped row follow it. The payload is cast to an int here.
        if (msgBean.getFlag() == R.id.update_column_collectStatus) {
            int collectStatus = (int) msgBean.getObject();
            // iv_collect stays null until some row has been tapped, so a status message that
            // arrives before any tap changes nothing.
            if(iv_collect != null){
                userCollectColumnAdapter.getDataSource().get(currentPosition).setCollectStatus(collectStatus);
                if(collectStatus == 0){
                    iv_collect.setBackgroundResource(R.drawable.tik_three);
                }else{
                    iv_collect.setBackgroundResource(R.drawable.tik_three_press);
                }
            }
        }
    }

    @Override
    protected void onHttpSuccess(int id, InfoResult result) {
        // Success and failure of all three requests come through here, told apart only by the id
        // each request was built with.
        if (id == R.id.selectMyProgramaCollectList) {
            List<ProgramaBean> programaList = (List<ProgramaBean>) result.getEntity();
            // The whole result is passed along with the list, so the adapter can decide on paging
            // and on the empty or content state itself.
            userCollectColumnAdapter.addDataSource(programaList, result);

        } else if (id == R.id.updateUserProgramaCollectStatus_Yes) {// 更新用户专栏收藏状态的成功回调。

            // The icon and the cached status change only when the server reports success. The row
            // updated is the one at currentPosition.
            if(result.isSuccess()){
                if(iv_collect != null){
                    iv_collect.setBackgroundResource(R.drawable.tik_three_press);
                    userCollectColumnAdapter.getDataSource().get(currentPosition).setCollectStatus(1);
                }
            }

        }else if (id == R.id.updateUserProgramaCollectStatus_No) {// 更新用户专栏收藏状态的成功回调。

            if(result.isSuccess()){
                if(iv_collect != null){
                    iv_collect.setBackgroundResource(R.drawable.tik_three);
                    userCollectColumnAdapter.getDataSource().get(currentPosition).setCollectStatus(0);
                }
            }

        }
    }

    @Override
    protected void onHttpFail(int id, InfoResult result) {
        if (id == R.id.selectMyProgramaCollectList) {
            // A failed list load still goes to addDataSource, which lets the adapter finish the
            // refresh or load-more and report an error state.
            List<ProgramaBean> programaList = (List<ProgramaBean>) result.getEntity();
            userCollectColumnAdapter.addDataSource(programaList, result);
        } else if (id == R.id.updateUserProgramaCollectStatus_Yes) {// 更新用户专栏收藏状态的回调
            // Only a toast is shown here, so the icon and the cached status keep their values from
            // before the tap.
            showToast(result.getDesc());
        }else if (id == R.id.updateUserProgramaCollectStatus_No) {// 更新用户专栏收藏状态的回调
            showToast(result.getDesc());
        }
    }

    private void initPageLayout() {
        // The no-network and error views both retry through loadData, which shows the loading page
        // again before it requests.
        pageLayout = new PageLayout.Builder(this).initPage(frame_user_programa)
                .setLoading(R.layout.layout_loading, R.id.tv_loading)
                .setNoNet(R.layout.layout_no_network, R.id.tv_no_net_retry, new PageLayout.OnRetryClickListener() {
                    @Override
                    public void onRetry() {
                        loadData();
                    }
                }).setError(R.layout.layout_error, R.id.tv_retry, new PageLayout.OnRetryClickListener() {
                    @Override
                    public void onRetry() {
                        loadData();
                    }
                }).setEmpty(R.layout.layout_empty)
                .create();
    }

    private void initRefreshLayout() {
        // The same primary color is given twice, so the refresh spinner shows a single color.
        materialHeader.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimary));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Load-more is not triggered while the list does not fill the screen, so a short first
        // page does not fetch further pages on its own.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The activity is passed twice: once as the context and once as the DataStateListener that
        // receives onDataState calls.
        userCollectColumnAdapter = new UserCollectColumnAdapter(this, R.layout.item_user_collect_column, refreshLayout, this);
        recyclerView.setAdapter(userCollectColumnAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The page is reset before the request so that a pull-down fetches from the first
                // page again. Load-more instead requests with whatever page the adapter currently
                // holds.
                userCollectColumnAdapter.resetPage();
                selectProgramaList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                selectProgramaList();
            }
        });
    }

    private void selectProgramaList() {
        // The response comes back through onHttpSuccess or onHttpFail with
        // R.id.selectMyProgramaCollectList as its id.
        OkEntityListRequest<ProgramaBean> okEntityListRequest = new OkEntityListRequest<>(R.id.selectMyProgramaCollectList, Constants.selectMyProgramaCollectList, ProgramaBean.class);
        okEntityListRequest.addParams("page", userCollectColumnAdapter.getPage());
        okEntityListRequest.addParams("pageSize", userCollectColumnAdapter.getPageSize());

        // userId is sent only when user info is present; without it, the request goes out with
        // just page and pageSize.
        if (AppHolder.getInstance().getUserInfo() != null) {
            okEntityListRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okEntityListRequest);
    }

    //  更新用户关注专栏的请求(收藏)
    private void updateUserProgramaCollectStatus_Yes(){
        // Uses the programaId stored by the last row tap; the success callback then marks that row
        // as collected.
        OkSimpleRequest okSimpleRequest = new OkSimpleRequest<>(R.id.updateUserProgramaCollectStatus_Yes, Constants.updateUserProgramaCollectStatus);
        okSimpleRequest.addParams("programaId", programaId);
        okSimpleRequest.addParams("approveStatus",1);// 收藏状态(0=未收藏,1=已经收藏)
        if (AppHolder.getInstance().getUserInfo() != null) {
            okSimpleRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okSimpleRequest);
    }
    //  更新用户关注专栏的请求(未收藏)
    private void updateUserProgramaCollectStatus_No(){
        // Mirrors the collect request with approveStatus 0; on success the row's icon reverts to
        // tik_three and its status to 0.
        OkSimpleRequest okSimpleRequest = new OkSimpleRequest<>(R.id.updateUserProgramaCollectStatus_No, Constants.updateUserProgramaCollectStatus);
        okSimpleRequest.addParams("programaId", programaId);
        okSimpleRequest.addParams("approveStatus",0);// 收藏状态(0=未收藏,1=已经收藏)
        if (AppHolder.getInstance().getUserInfo() != null) {
            okSimpleRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okSimpleRequest);
    }


}
