/*
 * Shows a paged, pull-to-refresh list of voice items for one programa id, with loading, empty,
 * no-network and error pages drawn over frame_diff_step. init builds the PageLayout, then the
 * refresh layout, adapter and listeners. loadData shows the loading page and sends the first
 * request, and both success and failure results are passed back to the adapter. The adapter gets
 * this fragment as its DataStateListener, and onDataState codes pick the page state shown. Callers
 * set the programa id, openBroadcast and toastDesc through the setters; tapping an item's copy
 * control copies its title only when openBroadcast is true.
 */
package com.weltaren.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.fragment.BaseFragment;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.home.ProgramaVoiceListBean;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasePageAdapter;
import com.weltaren.fuc.recycleview.listener.DataStateListener;
import com.weltaren.fuc.smartrefresh.header.MaterialHeader;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.api.RefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.listener.OnLoadMoreListener;
import com.weltaren.fuc.smartrefresh.layout.listener.OnRefreshListener;
import com.weltaren.http.request.OkEntityListRequest;
import com.weltaren.ui.home.adapter.ProgramaVoiceListAdapter;
import com.weltaren.utils.Constants;
import com.weltaren.views.pagelayout.PageLayout;

import java.util.List;

public class ColumnVoiceFragment extends BaseFragment implements DataStateListener {

    PageLayout pageLayout;
    FrameLayout frameDiffStep;
    SmartRefreshLayout refreshLayout;
    MaterialHeader materialHeader;
    RecyclerView recyclerView;

    /**
     * Created in initRefreshLayout, not in initView, so initListener and the request code need
     * init to have run first or this field is still null.
     */
    ProgramaVoiceListAdapter programaVoiceListAdapter;

    //是否可播放 true-可播放 false-不可播放
    boolean openBroadcast = false;
    //提示文字
    String toastDesc = "";
    //课程id
    int programaId;

    /**是否可播放 true-可播放 false-不可播放*/
    public void setOpenBroadcast(boolean openBroadcast) {
        this.openBroadcast = openBroadcast;
    }

    /**提示文字*/
    public void setToastDesc(String toastDesc) {
        this.toastDesc = toastDesc;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_column_step_voice;
    }

    @Override
    public void initView(View view) {

        frameDiffStep = view.findViewById(R.id.frame_diff_step);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        materialHeader = view.findViewById(R.id.materialHeader);
        recyclerView = view.findViewById(R.id.recyclerView);

    }

    @Override
    public void initListener() {

        // Only taps on the linear_copy child are handled; position indexes the adapter's data
        // source, and the cast assumes that list holds ProgramaVoiceListBean items.
        programaVoiceListAdapter.setOnItemChildClickListener(new RecyclerviewBasePageAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View childView, Object object, int position) {
                if (childView.getId() == R.id.linear_copy) {
                    // When copying is not allowed the user sees toastDesc instead, which is an
                    // empty string unless setToastDesc was called.
                    if (openBroadcast) {
                        String body = ((ProgramaVoiceListBean) programaVoiceListAdapter.getDataSource().get(position)).getTitle();

                        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The title is stored as plain text under a fixed label, and
                        // setPrimaryClip replaces whatever was on the clipboard.
                        ClipData clipData = ClipData.newPlainText("label", body);
                        clipboard.setPrimaryClip(clipData);
                        showToast("已复制");
                    } else {
                        showToast(toastDesc);
                    }
                }
            }
        });

    }

    @Override
    public void init() {

        // Order matters: pageLayout must exist before loadData or a retry uses it, and
        // initRefreshLayout creates the adapter that supplies page and page size for every
        // request.
        initPageLayout();
        initRefreshLayout();

    }

    @Override
    public void loadData() {
        // The loading page stays until onDataState switches to another state.
        pageLayout.showLoading();
        selectProgramaVoiceList();
    }

    @Override
    public void onViewClick(View v) {
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    //数据请求回调
    @Override
    protected void onHttpSuccess(int requestId, InfoResult info) {
        if (requestId == R.id.selectProgramaVoiceList) {
            // The unchecked cast relies on the request built for this id, which names
            // ProgramaVoiceListBean as the entity class.
            List<ProgramaVoiceListBean> list = (List<ProgramaVoiceListBean>) info.getEntity();
            programaVoiceListAdapter.addDataSource(list, info);
        }
    }

    @Override
    protected void onHttpFail(int requestId, InfoResult info) {
        if (requestId == R.id.selectProgramaVoiceList) {
            // Failure goes through the same addDataSource call as success, so list and state
            // handling for both outcomes sits in the adapter.
            List<ProgramaVoiceListBean> list = (List<ProgramaVoiceListBean>) info.getEntity();
            programaVoiceListAdapter.addDataSource(list, info);
        }
    }

    //数据状态回调
    @Override
    public void onDataState(int state) {
        // Codes 1 to 4 map to no network, empty, server error and content; any other value leaves
        // the current page state unchanged.
        switch (state) {
            case 1:
                //无网络
                pageLayout.showNoNet();
                break;
            case 2:
                //暂无数据
                pageLayout.showEmpty();
                break;
            case 3:
                //服务器错误
                pageLayout.showError();
                break;
            case 4:
                //加载成功
                pageLayout.showContent();
                break;
        }
    }

    public void setProgramaId(int programaId) {
        this.programaId = programaId;
    }

    //初始化状态控件
    private void initPageLayout() {
        // Both retry buttons call loadData, so a retry shows the loading page again and repeats
        // the request with the adapter's current page; the empty page has no retry.
        pageLayout = new PageLayout.Builder(getActivity())
                .initPage(frameDiffStep)
                .setLoading(R.layout.layout_loading, R.id.tv_loading)
                .setNoNet(R.layout.layout_no_network, R.id.tv_no_net_retry, new PageLayout.OnRetryClickListener() {
                    @Override
                    public void onRetry() {
                        loadData();
                    }
                })
                .setError(R.layout.layout_error, R.id.tv_retry, new PageLayout.OnRetryClickListener() {
                    @Override
                    public void onRetry() {
                        loadData();
                    }
                })
                .setEmpty(R.layout.layout_empty)
                .create();
    }

    //初始化RecyclerView
    private void initRefreshLayout() {
        materialHeader.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Load-more is not offered while the list is too short to fill the view, and the footer
        // follows the content once no more data remains but not after each finished load.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the refresh layout and this fragment as its DataStateListener, so
        // it can drive both the refresh indicators and onDataState.
        programaVoiceListAdapter = new ProgramaVoiceListAdapter(getActivity(), R.layout.item_column_step_voice, refreshLayout, this);
        recyclerView.setAdapter(programaVoiceListAdapter);

        //顶部刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // resetPage runs before the request so the page parameter starts over; load-more
                // below skips it and sends whatever page the adapter currently holds.
                programaVoiceListAdapter.resetPage();
                selectProgramaVoiceList();
            }
        });

        //底部加载监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                selectProgramaVoiceList();
            }
        });

    }

    //信息列表
    private void selectProgramaVoiceList() {
        OkEntityListRequest request = new OkEntityListRequest<ProgramaVoiceListBean>(
                R.id.selectProgramaVoiceList, Constants.selectProgramaVoiceList, ProgramaVoiceListBean.class);
        // programaId is 0 if setProgramaId was never called; userId is only added when a user is
        // signed in, so anonymous requests omit it.
        request.addParams("programaId", programaId);
        request.addParams("page", programaVoiceListAdapter.getPage());
        request.addParams("pageSize", programaVoiceListAdapter.getPageSize());
        if (AppHolder.getInstance().getUserInfo() != null){
            request.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        // R.id.selectProgramaVoiceList is the id onHttpSuccess and onHttpFail match on to route
        // the response to the adapter.
        requestOkhttp(request);
    }

}
