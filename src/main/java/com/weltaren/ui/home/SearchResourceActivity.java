/*
 * Runs a keyword search over programme entries and shows the results page by page in a two-column
 * grid, with pull-to-refresh and load-more. The search button, a refresh and a load-more all call
 * selectProgramaList. That method takes the page number and page size from
 * userSearchColumnAdapter, so the adapter holds the paging state. Both success and failure replies
 * go back to that adapter, which reports its state through onDataState to switch the PageLayout
 * views. Clearing the text resets paging and empties the grid. Tapping an item stores the whole
 * result list in MMKV and then opens TikTalkActivity.
 */
package com.weltaren.ui.home;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.home.ProgramaBean;
import com.weltaren.fuc.decorator.GridSpanMarginDecoration;
import com.weltaren.fuc.immersionbar.ImmersionBar;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasePageAdapter;
import com.weltaren.fuc.recycleview.listener.DataStateListener;
import com.weltaren.fuc.smartrefresh.header.MaterialHeader;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.api.RefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.listener.OnLoadMoreListener;
import com.weltaren.fuc.smartrefresh.layout.listener.OnRefreshListener;
import com.weltaren.http.request.OkEntityListRequest;
import com.weltaren.ui.home.adapter.UserSearchColumnAdapter;
import com.weltaren.utils.Constants;
import com.weltaren.utils.GsonUtils;
import com.weltaren.views.pagelayout.PageLayout;

import java.util.List;

/**
 * 搜索资源页面
 */
public class SearchResourceActivity extends BaseActivity implements DataStateListener {

    LinearLayout linearTop, linearBack;

    EditText etContent;

    TextView tvSearch;

    /**
     * Container that PageLayout wraps so it can swap in the loading, no-network, error and empty
     * views.
     */
    FrameLayout frameSearchPrograma;

    SmartRefreshLayout refreshLayout;

    MaterialHeader materialHeader;

    RecyclerView recyclerView;


    /**
     * Default MMKV store that holds the current results for TikTalkActivity.
     */
    MMKV kv = MMKV.defaultMMKV();

    /**
     * Created in initRefreshLayout during init; it holds the results and the page counter sent
     * with each request.
     */
    UserSearchColumnAdapter userSearchColumnAdapter;

    PageLayout pageLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_search_resource;
    }

    @Override
    public void initView() {
        linearTop = findViewById(R.id.linear_top);
        linearBack = findViewById(R.id.linear_back);
        etContent = findViewById(R.id.et_content);
        tvSearch = findViewById(R.id.tv_search);
        frameSearchPrograma = findViewById(R.id.frame_search_programa);
        refreshLayout = findViewById(R.id.refreshLayout);
        materialHeader = findViewById(R.id.materialHeader);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void initListener() {
        tvSearch.setOnClickListener(this);
        linearBack.setOnClickListener(this);
        // userSearchColumnAdapter is only created in init, so this method needs init to have run
        // first; if called earlier, this line throws NullPointerException.
        userSearchColumnAdapter.setOnItemChildClickListener(new RecyclerviewBasePageAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, Object obj, int position) {
                // Only taps on an item's linear_details child open the next screen; other child
                // views are ignored.
                if (view.getId() == R.id.linear_details) {
                    Intent intent = new Intent(SearchResourceActivity.this, TikTalkActivity.class);
                    // The extras are flag 2, the tapped entry's identityType and, below, its
                    // position in the list.
                    intent.putExtra("flag", 2);
                    intent.putExtra("identityType", ((ProgramaBean) userSearchColumnAdapter.getDataSource().get(position)).getIdentityType());
                    //实现点击滚动到点击的视频位置
                    intent.putExtra("position", position);
                    // The whole result list is serialised to JSON and stored under
                    // com.weltaren_sp_cache_video_info, and this happens before startActivity so
                    // the value is already stored when TikTalkActivity starts.
                    List<ProgramaBean> programaBeans = userSearchColumnAdapter.getDataSource();
                    String dataCache = GsonUtils.getInstance().toJson(programaBeans);
                    kv.encode("com.weltaren_sp_cache_video_info", dataCache);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void init() {
        //状态栏透明和间距处理
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .navigationBarColor(R.color.barColor)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        //设置缺省页面
        initPageLayout();
        // initRefreshLayout creates the adapter, so it must run before the text watcher below and
        // before anything else that uses userSearchColumnAdapter.
        initRefreshLayout();
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, but only acts when the trimmed text is empty, e.g. "  ".
                // Non-empty edits send no request, so a new search waits for the button.
                if (isEmpty(etContent.getText().toString().trim())) {
                    userSearchColumnAdapter.resetPage();
                    // Clears the list returned by getDataSource and redraws the grid, so the last
                    // keyword's results disappear along with the text.
                    userSearchColumnAdapter.getDataSource().clear();
                    userSearchColumnAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.linear_back) {
            // Back closes this activity through AppHolder.finishActivity.
            AppHolder.getInstance().finishActivity(SearchResourceActivity.this);
        } else if (v.getId() == R.id.tv_search) {
            // Each search starts again from the first page, whose reply replaces the results shown.
            if (!isEmpty(etContent.getText().toString().trim())) {
                userSearchColumnAdapter.resetPage();
                selectProgramaList();
            } else {
                // A blank keyword sends nothing and only shows a toast.
                showToast("请输入搜索内容");
            }
        }
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void onDataState(int dataState) {
        // Maps the adapter's state codes to PageLayout views: 1 no network, 2 empty, 3 error, 4
        // content. Any other value changes nothing.
        switch (dataState) {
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
    protected void onHttpSuccess(int id, InfoResult result) {
        if (id == R.id.selectProgramaList) {
            // Unchecked cast that relies on the request having been built with ProgramaBean.class;
            // addDataSource receives both the list and the whole result.
            List<ProgramaBean> programaBeans = (List<ProgramaBean>) result.getEntity();
            userSearchColumnAdapter.addDataSource(programaBeans, result);
        }
    }

    @Override
    protected void onHttpFail(int id, InfoResult result) {
        if (id == R.id.selectProgramaList) {
            // A failed reply is forwarded exactly like a successful one, so the adapter also
            // receives the result on failure.
            List<ProgramaBean> programaBeans = (List<ProgramaBean>) result.getEntity();
            userSearchColumnAdapter.addDataSource(programaBeans, result);
        }
    }

    private void initPageLayout() {
        // PageLayout wraps frameSearchPrograma. The no-network and error views get retry handlers
        // that call loadData, while the empty view has no handler.
        pageLayout = new PageLayout.Builder(this)
                .initPage(frameSearchPrograma)
                //辅助布局设置回调事件的布局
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
        //设置下拉刷新头的颜色
        materialHeader.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorPrimary));
        // Pull-to-refresh is on, and load-more only starts once the list fills the screen.
        refreshLayout.setEnableRefresh(true);
        //没有更多数据时footer跟随内容
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        //内容不满屏时不能加载更多
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        //加载完成后footer不跟随内容
        refreshLayout.setEnableFooterFollowWhenLoadFinished(false);

        //创建并设置布局管理器(竖向等额布局，一行放置两个)
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Two equal columns per row.
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter gets the refresh layout and this activity as its DataStateListener, so its
        // state changes come back to onDataState.
        userSearchColumnAdapter = new UserSearchColumnAdapter(this, R.layout.item_search_column, refreshLayout, this);
        recyclerView.setAdapter(userSearchColumnAdapter);
        //添加分割线
        recyclerView.addItemDecoration(new GridSpanMarginDecoration(dpToPx(15), dpToPx(15), gridLayoutManager, null));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh starts again from the first page with the text now in the box; if the
                // box is blank, the request carries no keywords.
                userSearchColumnAdapter.resetPage();
                selectProgramaList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more does not reset the page, so it requests whatever page the adapter
                // holds at that moment.
                selectProgramaList();
            }
        });
    }

    private void selectProgramaList() {
        OkEntityListRequest listRequest = new OkEntityListRequest(R.id.selectProgramaList, Constants.selectProgramaList, ProgramaBean.class);
        // page and pageSize come from the adapter, which keeps the paging state between calls.
        listRequest.addParams("page", userSearchColumnAdapter.getPage());
        listRequest.addParams("pageSize", userSearchColumnAdapter.getPageSize());
        // keywords is only added for non-blank text, and the text is trimmed first, e.g. " cat "
        // is sent as "cat".
        if (!isEmpty(etContent.getText().toString().trim())) {
            listRequest.addParams("keywords", etContent.getText().toString().trim());
        }
        // userId is only sent when AppHolder has a logged-in user; a search without a user leaves
        // it out.
        if (AppHolder.getInstance().getUserInfo() != null) {
            listRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(listRequest);
    }

}
