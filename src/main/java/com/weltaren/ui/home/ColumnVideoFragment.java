/*
 * Shows the header for one ProgramaBean (title, introduction, cover and collect state) above a
 * paged vertical list of ProgramaClassListBean entries for programaId. The host supplies the bean
 * and the id through setters before init and loadData, since the header is filled in init and
 * every query reads programaId. Choosing a list entry sends a selectProgramaClassId message
 * carrying that entry through fragmentMsgListener, and tapping the header clears every selection
 * and sends selectProgramaId with no object. The first page selects its first entry by itself and
 * reports it after a short delay. The collect button sends one of two update requests, and the
 * bean and icon change only when the server reports success.
 */
package com.weltaren.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.fragment.BaseFragment;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.bean.home.ProgramaBean;
import com.weltaren.bean.home.ProgramaClassListBean;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasePageAdapter;
import com.weltaren.fuc.recycleview.listener.DataStateListener;
import com.weltaren.fuc.smartrefresh.header.MaterialHeader;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.api.RefreshLayout;
import com.weltaren.fuc.smartrefresh.layout.listener.OnLoadMoreListener;
import com.weltaren.fuc.smartrefresh.layout.listener.OnRefreshListener;
import com.weltaren.http.request.OkEntityListRequest;
import com.weltaren.http.request.OkSimpleRequest;
import com.weltaren.ui.home.adapter.ProgramaVideoListAdapter;
import com.weltaren.utils.Constants;
import com.weltaren.views.pagelayout.PageLayout;
import com.weltaren.views.roundedimageview.RoundedImageView;

import java.util.List;

public class ColumnVideoFragment extends BaseFragment implements DataStateListener {
    //是否开启播课
    boolean openBroadcast = false;
    //提示文案
    String toastDesc = "";
    LinearLayout linearLayPrograma;
    RoundedImageView roundedImageViewPrograma;
    TextView tvProgramaTitle;
    TextView tvProgramaDesc;
    LinearLayout linearCollect;
    ImageView ivCollect;
    FrameLayout frameDiffStep;
    PageLayout pageLayout;
    SmartRefreshLayout refreshLayout;
    MaterialHeader materialHeader;
    RecyclerView recyclerView;
    ProgramaVideoListAdapter programaVideoListAdapter;
    /**
     * Supplies the header content and the collect status. getCollectStatus reads it and the
     * collect responses update it.
     */
    ProgramaBean programaBean;
    /**
     * Identifies the programa in the list query and in both collect requests. It is set separately
     * from programaBean.
     */
    int programaId;
    /**
     * The entry currently selected, either chosen by a tap or picked as the first item of page 1.
     */
    ProgramaClassListBean programaClassListBean;

    public void setOpenBroadcast(boolean openBroadcast) {
        this.openBroadcast = openBroadcast;
    }

    public void setToastDesc(String toastDesc) {
        this.toastDesc = toastDesc;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_column_step_video;
    }

    @Override
    public void initView(View v) {
        roundedImageViewPrograma = v.findViewById(R.id.roundedImageView_programa);
        tvProgramaTitle = v.findViewById(R.id.tv_programa_title);
        tvProgramaDesc = v.findViewById(R.id.tv_programa_desc);
        linearCollect = v.findViewById(R.id.linear_collect);
        ivCollect = v.findViewById(R.id.iv_collect);
        frameDiffStep = v.findViewById(R.id.frame_diff_step);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        materialHeader = v.findViewById(R.id.materialHeader);
        recyclerView = v.findViewById(R.id.recyclerView);
        linearLayPrograma = v.findViewById(R.id.linear_lay_programa);
    }

    @Override
    public void initListener() {
        // Both clicks go to onViewClick through the base fragment. The adapter listener below
        // needs programaVideoListAdapter, which initRefreshLayout creates during init.
        linearCollect.setOnClickListener(this);
        linearLayPrograma.setOnClickListener(this);
        programaVideoListAdapter.setOnItemChildClickListener(new RecyclerviewBasePageAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, Object object, int position) {
                if (view.getId() == R.id.linear_details) {
                    // Marks only the tapped entry as selected and clears every other one. Because
                    // at least two rows change, the whole list is redrawn rather than a single
                    // item.
                    for (int i = 0; i < programaVideoListAdapter.getDataSource().size(); i++) {
                        programaVideoListAdapter.getDataSource().get(i).setSelect(position == i);
                    }
                    programaVideoListAdapter.notifyDataSetChanged();
                    programaClassListBean = programaVideoListAdapter.getDataSource().get(position);
                    //发送消息让详情页创建或刷新
                    MsgBean msgBean2 = new MsgBean();
                    msgBean2.setFlag(R.id.selectProgramaClassId);
                    msgBean2.setObject(programaClassListBean);
                    if (fragmentMsgListener != null) {
                        fragmentMsgListener.onFragmentCallBackListener(msgBean2);
                    }
                }
            }
        });
    }

    @Override
    public void init() {
        // The header is filled only when a bean was set before init. Without one the header views
        // keep their layout defaults.
        if (programaBean != null) {
            putProgramaData();
        }
        initPageLayout();
        initRefreshLayout();
    }

    @Override
    public void loadData() {
        pageLayout.showLoading();
        // The loading view stays until the adapter reports a state through onDataState.
        selectProgramaClassList();
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.linear_collect) {
            //登录判定
            if (AppHolder.getInstance().getUserInfo() != null) {
                // A status of 0 means not collected, so tapping it sends the collect request. Any
                // other value sends the uncollect request.
                if (programaBean.getCollectStatus() == 0) {
                    //收藏
                    updateUserProgramaCollectStatus_Yes();
                } else {
                    //取消收藏
                    updateUserProgramaCollectStatus_No();
                }
            } else {
                showToast("请先登录");
            }
        } else if (v.getId() == R.id.linear_lay_programa) {
            //取消所有选中，发送消息让详情页创建或刷新
            for (int i = 0; i < programaVideoListAdapter.getDataSource().size(); i++) {
                // Clears every selection, so no list entry stays highlighted after the header is
                // chosen.
                programaVideoListAdapter.getDataSource().get(i).setSelect(false);
            }
            programaVideoListAdapter.notifyDataSetChanged();
            MsgBean msgBean2 = new MsgBean();
            // This message carries only the flag, with no object, unlike the selectProgramaClassId
            // message sent for a list entry.
            msgBean2.setFlag(R.id.selectProgramaId);
            if (fragmentMsgListener != null) {
                fragmentMsgListener.onFragmentCallBackListener(msgBean2);
            }
        }
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void onDataState(int state) {
        // Maps the adapter's state codes to PageLayout views: 1 shows no network, 2 shows empty, 3
        // shows error and 4 shows the content. Other codes change nothing.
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

    @Override
    protected void onHttpSuccess(int requestId, InfoResult infoResult) {
        if (requestId == R.id.selectProgramaClassList) {
            List<ProgramaClassListBean> programaClassListBeans = (List<ProgramaClassListBean>) infoResult.getEntity();
            // Only a non-empty page 1 gets a default selection. Empty pages and later pages go
            // straight to the adapter without selecting anything.
            if (programaVideoListAdapter.getPage() == 1) {
                //默认选中第一个
                if (programaClassListBeans != null && !programaClassListBeans.isEmpty()) {
                    programaClassListBeans.get(0).setSelect(true);
                    programaClassListBean = programaClassListBeans.get(0);
                    programaVideoListAdapter.addDataSource(programaClassListBeans, infoResult);
                    //这里先获取第一个
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //发送消息让详情页创建或刷新
                            MsgBean msgBean2 = new MsgBean();
                            msgBean2.setFlag(R.id.selectProgramaClassId);
                            msgBean2.setObject(programaClassListBean);
                            if (fragmentMsgListener != null) {
                                fragmentMsgListener.onFragmentCallBackListener(msgBean2);
                            }
                        }
                    }, 300);
                } else {
                    programaVideoListAdapter.addDataSource(programaClassListBeans, infoResult);
                }
            } else {
                programaVideoListAdapter.addDataSource(programaClassListBeans, infoResult);
            }
        } else if (requestId == R.id.updateUserProgramaCollectStatus_Yes) {
            // The bean and icon change only when the server reports success. A failed call leaves
            // the previous state showing.
            if (infoResult.isSuccess()) {
                programaBean.setCollectStatus(1);
                //收藏
                ivCollect.setBackgroundResource(R.drawable.tik_three_press);
            }
        } else if (requestId == R.id.updateUserProgramaCollectStatus_No) {
            if (infoResult.isSuccess()) {
                programaBean.setCollectStatus(0);
                //取消收藏
                ivCollect.setBackgroundResource(R.drawable.tik_three);
            }
        }
    }

    @Override
    protected void onHttpFail(int requestId, InfoResult infoResult) {
        if (requestId == R.id.selectProgramaClassList) {
            List<ProgramaClassListBean> programaClassListBeans = (List<ProgramaClassListBean>) infoResult.getEntity();
            // On failure the entity and result still go to the adapter, the same call the success
            // path makes.
            programaVideoListAdapter.addDataSource(programaClassListBeans, infoResult);
        }
    }

    //返回此页面收藏状态 跟详情页做比对
    public int getCollectStatus() {
        // Gives the current collect status. If no bean has been set it returns 1, the same value a
        // successful collect stores.
        if (programaBean != null) {
            return programaBean.getCollectStatus();
        }
        return 1;
    }

    private void putProgramaData() {
        // A null or empty title or introduction clears the text view instead of leaving older text
        // in it. Formatting with %s puts in the value unchanged.
        if (!isEmpty(programaBean.getTitle())) {
            tvProgramaTitle.setText(String.format("%s", programaBean.getTitle()));
        } else {
            tvProgramaTitle.setText("");
        }
        if (!isEmpty(programaBean.getIntroduce())) {
            tvProgramaDesc.setText(String.format("%s", programaBean.getIntroduce()));
        } else {
            tvProgramaDesc.setText("");
        }
        // The same drawable serves as placeholder and error image. skipMemoryCache makes Glide
        // bypass its in-memory cache for this cover.
        Glide.with(getActivity())
                .load(programaBean.getPicPath())
                .centerCrop()
                .error(R.drawable.shape_default_class)
                .placeholder(R.drawable.shape_default_class)
                .skipMemoryCache(true)
                .into(roundedImageViewPrograma);
        // 0 shows the uncollected icon. Any other status shows the collected one, matching the
        // check in onViewClick.
        if (programaBean.getCollectStatus() == 0) {
            //未收藏
            ivCollect.setBackgroundResource(R.drawable.tik_three);
        } else {
            //已收藏
            ivCollect.setBackgroundResource(R.drawable.tik_three_press);
        }
    }

    public void setProgramaBean(ProgramaBean programaBean) {
        this.programaBean = programaBean;
    }

    public void setProgramaId(int programaId) {
        this.programaId = programaId;
    }

    //初始化定制化组件PageLayout
    private void initPageLayout() {
        // Both retry buttons run loadData again, which shows loading and reissues the query with
        // the adapter's current page.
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

    private void initRefreshLayout() {
        materialHeader.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary), ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // Unlike the setting used for the grid column list, the footer here follows the content
        // after a finished load as well as when there is no more data.
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        programaVideoListAdapter = new ProgramaVideoListAdapter(getActivity(), R.layout.item_column_step_video, refreshLayout, this);
        recyclerView.setAdapter(programaVideoListAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting the page makes the response count as page 1, so the first entry is
                // selected again and reported again.
                programaVideoListAdapter.resetPage();
                selectProgramaClassList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The adapter's current page is sent unchanged, with no increment here.
                selectProgramaClassList();
            }
        });
    }

    //收藏标记
    private void updateUserProgramaCollectStatus_Yes() {
        // Sends approveStatus 1 for programaId, plus userId when logged in. The response is
        // matched by this request id in onHttpSuccess.
        OkSimpleRequest okSimpleRequest = new OkSimpleRequest(R.id.updateUserProgramaCollectStatus_Yes, Constants.updateUserProgramaCollectStatus);
        okSimpleRequest.addParams("programaId", programaId);
        okSimpleRequest.addParams("approveStatus", 1);
        if (AppHolder.getInstance().getUserInfo() != null) {
            okSimpleRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okSimpleRequest);
    }

    //取消收藏标记
    private void updateUserProgramaCollectStatus_No() {
        // Same endpoint as the collect request, but with approveStatus 0 and its own request id,
        // so onHttpSuccess can tell the two responses apart.
        OkSimpleRequest okSimpleRequest = new OkSimpleRequest(R.id.updateUserProgramaCollectStatus_No, Constants.updateUserProgramaCollectStatus);
        okSimpleRequest.addParams("programaId", programaId);
        if (AppHolder.getInstance().getUserInfo() != null) {
            okSimpleRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        okSimpleRequest.addParams("approveStatus", 0);
        requestOkhttp(okSimpleRequest);
    }

    //查询视频列表
    private void selectProgramaClassList() {
        // Asks for one page of entries for programaId, sized by the adapter, with the response
        // list built as ProgramaClassListBean items. userId is added only when a user is logged
        // in.
        OkEntityListRequest okEntityListRequest = new OkEntityListRequest(R.id.selectProgramaClassList, Constants.selectProgramaClassList, ProgramaClassListBean.class);
        okEntityListRequest.addParams("programaId", programaId);
        okEntityListRequest.addParams("page", programaVideoListAdapter.getPage());
        okEntityListRequest.addParams("pageSize", programaVideoListAdapter.getPageSize());
        if (AppHolder.getInstance().getUserInfo() != null) {
            okEntityListRequest.addParams("userId", AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(okEntityListRequest);
    }
}
