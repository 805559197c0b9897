/*
 * Shows a two-column paged grid of ProgramaBean items for one programaType, with an optional
 * programaTwoType filter, and reads the page number and page size from the adapter. The host sets
 * the type, second type and index through the setters before data loads, because
 * selectProgramaList reads them for every query. init builds the PageLayout and the refresh
 * layout, and the refresh layout setup is where columnAdapter is created. Responses come back to
 * onHttpSuccess or onHttpFail by request id and go into the adapter, which reports its state
 * through onDataState to switch the PageLayout view. handlerMeg lets other screens scroll this
 * grid, page it further or change an item's play status, each addressed by index.
 */
package com.weltaren.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.fragment.BaseFragment;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.bean.home.ProgramaBean;
import com.weltaren.fuc.decorator.GridSpanMarginDecoration;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasePageAdapter;
import com.weltaren.fuc.recycleview.listener.DataStateListener;
import com.weltaren.fuc.smartrefresh.header.MaterialHeader;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.api.RefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.listener.OnLoadMoreListener;
import com.weltaren.fuc.smartrefresh.layout.listener.OnRefreshListener;
import com.weltaren.http.request.OkEntityListRequest;
import com.weltaren.ui.home.adapter.ColumnAdapter;
import com.weltaren.utils.Constants;
import com.weltaren.utils.GsonUtils;
import com.weltaren.views.pagelayout.PageLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ColumnFragment extends BaseFragment implements DataStateListener {
    /**
     * Set through setIndex. handlerMeg acts only on messages whose index equals this value, and
     * the value is also sent as the index extra when the details screen opens.
     */
    int index;
    /**
     * Set through setValue and always sent as the programaType query parameter.
     */
    String programaType;
    /**
     * Starts empty so the programaTwoType parameter is left out of requests until a non-empty
     * value is set.
     */
    String programaTwoType = "";
    FrameLayout frameDiffPrograma;
    PageLayout pageLayout;
    SmartRefreshLayout refreshLayout;
    MaterialHeader materialHeader;
    RecyclerView recyclerView;
    ColumnAdapter columnAdapter;
    /**
     * The default MMKV instance, used here only to store the serialized list before the next
     * screen starts.
     */
    MMKV kv = MMKV.defaultMMKV();
    /**
     * Items received so far for this list. A page 1 response resets it, and each later page is
     * filtered against it before being shown.
     */
    List<ProgramaBean> resources = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_column;
    }

    @Override
    public void initView(View v) {
        frameDiffPrograma = v.findViewById(R.id.frame_diff_programa);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        materialHeader = v.findViewById(R.id.materialHeader);
        recyclerView = v.findViewById(R.id.recyclerView);
    }

    @Override
    public void initListener() {
        // Uses columnAdapter, which only initRefreshLayout creates (called from init), so init
        // must run before this listener is attached.
        columnAdapter.setOnItemChildClickListener(new RecyclerviewBasePageAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, Object object, int position) {
                if (view.getId() == R.id.linear_details) {
                    Intent intent = new Intent(getActivity(), TikTalkActivity.class);//跳转至播课
                    List<ProgramaBean> list = columnAdapter.getDataSource();
                    String jsonStr = GsonUtils.getInstance().toJson(list);
                    // The whole current adapter list is stored in MMKV as JSON under this key
                    // instead of being placed in the intent. Only the position, type, page, index,
                    // flag and identity type travel as extras.
                    kv.encode("com.weltaren_sp_cache_video_info", jsonStr);
                    //传递
                    intent.putExtra("position", position);
                    intent.putExtra("programType", programaType);
                    intent.putExtra("page", columnAdapter.getPage());
                    intent.putExtra("index", index);
                    intent.putExtra("flag", 1);
                    // position indexes the adapter's current data source, the same list that was
                    // just serialized.
                    intent.putExtra("identityType", columnAdapter.getDataSource().get(position).getIdentityType());
                    startActivity(intent);
                } else if (view.getId() == R.id.tv_id) {
                    // Copies the tapped item's programa number to the system clipboard as a
                    // plain-text clip, then confirms with a toast.
                    ClipboardManager cbm = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("label", columnAdapter.getDataSource().get(position).getProgramaNo());
                    cbm.setPrimaryClip(clipData);
                    showToast("已复制");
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
        // The loading view stays up until the adapter reports a result through onDataState.
        pageLayout.showLoading();
        selectProgramaList();
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void onDataState(int state) {
        // Maps the adapter's state codes to PageLayout views: 1 shows no network, 2 shows empty, 3
        // shows error and 4 shows the content. Any other code leaves the current view as it is.
        switch (state) {
            case 1:
                //无网络
                pageLayout.showNoNet();
                break;
            case 3:
                //错误
                pageLayout.showError();
                break;
            case 2:
                //空数据
                pageLayout.showEmpty();
                break;
            case 4:
                //显示数据
                pageLayout.showContent();
                break;
            default:
        }
    }

    //msg收发
    @Override
    public void handlerMeg(MsgBean msgBean) {
        super.handlerMeg(msgBean);
        // Each branch first checks that the message's index matches this.index, so instances with
        // other indices ignore the message. For this flag, object holds the target position and
        // objectTwo holds the index.
        if (msgBean.getFlag() == R.id.change_position) {//滚动到对应位置
            int position = (int) msgBean.getObject();
            int index = (int) msgBean.getObjectTwo();
            if (index == this.index) {
                if (position <= columnAdapter.getDataSource().size()) {
                    Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(position);
                }
            }
        } else if (msgBean.getFlag() == R.id.request_more_programa_list) {
            // For this flag the index comes in object rather than objectTwo, and the request uses
            // the adapter's current page.
            int index = (int) msgBean.getObject();
            if (index == this.index) {
                //加载更多
                selectProgramaList();
            }
        } else if (msgBean.getFlag() == R.id.change_play_state) {//更新播放状态
            int position = (int) msgBean.getObject();
            int index = (int) msgBean.getObjectTwo();
            if (index == this.index) {
                // Positions outside the list are ignored. objectThree carries the new play status,
                // and only that one row is redrawn.
                if (position < columnAdapter.getDataSource().size()) {
                    int state = (int) msgBean.getObjectThree();
                    columnAdapter.getDataSource().get(position).setPlayStatus(state);
                    columnAdapter.notifyItem(position);
                }
            }
        }
    }

    @Override
    protected void onHttpSuccess(int requestId, InfoResult infoResult) {
        if (requestId == R.id.selectProgramaList) {
            List<ProgramaBean> programaBeans = (List<ProgramaBean>) infoResult.getEntity();
            if (columnAdapter.getPage() == 1) {
                // 刷新后重新记录已显示的条目
                resources.clear();
                resources.addAll(programaBeans);
            } else {
                // For later pages, copies of the earlier items and the new page are intersected
                // using the items' equals, and that overlap is removed from the new page. For
                // example, if resources holds A, B, C and the page returns C, D, then temp becomes
                // C and the page is trimmed to D.
                List<ProgramaBean> temp = new ArrayList<>();
                temp.addAll(resources);
                List<ProgramaBean> temp2 = new ArrayList<>();
                temp2.addAll(programaBeans);
                if (!temp.isEmpty() && !temp2.isEmpty()) {
                    temp.retainAll(temp2);
                    if (!temp.isEmpty()) {
                        programaBeans.removeAll(temp);
                    }
                }
            }
            // The remaining items are added to the record. The list is then passed to the adapter
            // together with the result.
            if (programaBeans != null && !programaBeans.isEmpty()) {
                resources.addAll(programaBeans);
            }
            columnAdapter.addDataSource(programaBeans, infoResult);
        }
    }

    @Override
    protected void onHttpFail(int requestId, InfoResult infoResult) {
        if (requestId == R.id.selectProgramaList) {
            List<ProgramaBean> programaBeans = (List<ProgramaBean>) infoResult.getEntity();
            // On failure the entity and result still go to the adapter, the same call the success
            // path ends with.
            columnAdapter.addDataSource(programaBeans, infoResult);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getProgramaTwoType() {
        return programaTwoType;
    }

    public void setProgramaTwoType(String programaTwoType) {
        this.programaTwoType = programaTwoType;
    }

    public void setValue(String programaType) {
        this.programaType = programaType;
    }

    //初始化定制化组件PageLayout
    private void initPageLayout() {
        // Both retry buttons run loadData again, which shows loading and reissues the query with
        // the adapter's current page.
        pageLayout = new PageLayout.Builder(getActivity())
                .initPage(frameDiffPrograma)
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

    private void initRefreshLayout() {
        materialHeader.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary), ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Load-more stays disabled while the content does not fill the view. The footer follows
        // the content when there is no more data, but not after an ordinary finished load.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(false);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        columnAdapter = new ColumnAdapter(getActivity(), R.layout.item_column, refreshLayout, this);
        recyclerView.setAdapter(columnAdapter);
        // Adds 15 dp spacing between the cells of the two-span grid.
        recyclerView.addItemDecoration(new GridSpanMarginDecoration(dpToPx(15), dpToPx(15), manager, null));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting the page before the query makes the response count as page 1, so
                // onHttpSuccess rebuilds resources from it.
                columnAdapter.resetPage();
                selectProgramaList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The adapter's current page is sent unchanged, with no increment here.
                selectProgramaList();
            }
        });
    }

    //查询节目列表
    private void selectProgramaList() {
        // The request id is what onHttpSuccess and onHttpFail match on, and the response list is
        // built as ProgramaBean items.
        OkEntityListRequest okEntityListRequest = new OkEntityListRequest(R.id.selectProgramaList, Constants.selectProgramaList, ProgramaBean.class);
        okEntityListRequest.addParams("programaType", programaType);
        if (!isEmpty(programaTwoType)) {
            okEntityListRequest.addParams("programaTwoType", programaTwoType);
        }
        okEntityListRequest.addParams("page", columnAdapter.getPage());
        okEntityListRequest.addParams("pageSize", columnAdapter.getPageSize());
        // userId is sent only when a user is logged in. Otherwise the query goes without it.
        if (AppHolder.getInstance().getUserInfo() != null) {
            okEntityListRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okEntityListRequest);
    }
}
