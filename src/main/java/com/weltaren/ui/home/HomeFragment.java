/*
 * Builds the home screen's top-level tabs from a list fetched from the server. loadData sends the
 * request, onHttpSuccess receives the list, and initViewPager turns each entry into a
 * SecondHomeFragment page with a matching title in the MagicIndicator strip, then the first tab is
 * selected. A user_login_out message in handlerMeg repeats the request, so a non-empty reply
 * rebuilds the whole pager and strip. init sizes a spacer view to the status bar height, and
 * tapping the search bar opens SearchResourceActivity.
 */
package com.weltaren.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltaren.R;
import com.weltaren.base.fragment.BaseFragment;
import com.weltaren.bean.DataDictionaryBean;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.http.request.OkEntityListRequest;
import com.weltaren.ui.common.CommonFragmentStatePagerAdapter;
import com.weltaren.utils.Constants;
import com.weltaren.views.ColorFlipPagerTitleView;
import com.weltaren.views.CustomViewPager;
import com.weltaren.views.magicindicator.MagicIndicator;
import com.weltaren.views.magicindicator.ViewPagerHelper;
import com.weltaren.views.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.weltaren.views.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.weltaren.views.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.weltaren.views.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.weltaren.views.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Tab strip above viewPager; it gets a new CommonNavigator each time initViewPager rebuilds
     * the tabs.
     */
    MagicIndicator magicIndicator;

    CustomViewPager viewPager;

    /**
     * Spacer at the top of the layout whose height init sets to the status bar height.
     */
    View view;

    LinearLayout linearSearch;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void initView(View rootView) {

        magicIndicator = rootView.findViewById(R.id.magic_indicator);
        viewPager = rootView.findViewById(R.id.viewPager);
        view = rootView.findViewById(R.id.view);
        linearSearch = rootView.findViewById(R.id.linear_search);

    }

    @Override
    public void initListener() {
        // The fragment is passed as the listener; onViewClick below picks out the search bar by
        // its id.
        linearSearch.setOnClickListener(this);
    }

    @Override
    public void init() {
        int statusBarHeight = getStatusBarHeight();
        // Only a positive height changes the spacer; with 0 it keeps its layout height. The cast
        // below needs the spacer's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        if (statusBarHeight > 0) {
            //获取状态栏高度成功
            //获取状态这种的LayoutParams
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            //将状态栏高度赋值
            linearParams.height = statusBarHeight;
            //设置
            view.setLayoutParams(linearParams);
        }
    }

    @Override
    public void loadData() {
        selectProgramaTypeList();
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.linear_search) {
            // Opens the search screen from the hosting activity.
            switchTo(getActivity(), SearchResourceActivity.class, false);
        }
    }

    @Override
    public void handlerMeg(MsgBean msgBean) {
        super.handlerMeg(msgBean);
        // On a user_login_out message the tab list is fetched again, and a non-empty reply
        // rebuilds every tab page.
        if (msgBean.getFlag() == R.id.user_login_out) {
            selectProgramaTypeList();
        }
    }

    @Override
    protected void onHttpSuccess(int id, InfoResult result) {
        if (id == R.id.selectProgramaTypeList) {
            // Unchecked cast; it relies on the request having been built with
            // DataDictionaryBean.class as the element type.
            List<DataDictionaryBean> dataDictionaryBeans = (List<DataDictionaryBean>) result.getEntity();
            // A null or empty list leaves the current pager as it is, so an empty reply does not
            // clear existing tabs.
            if (dataDictionaryBeans != null && !dataDictionaryBeans.isEmpty()) {
                initViewPager(dataDictionaryBeans);
                // After each rebuild the first tab is selected, whatever tab was showing before.
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    protected void onHttpFail(int id, InfoResult result) {

    }

    /**
     * Reads the platform dimension status_bar_height in pixels. getIdentifier returns 0 when the
     * name is not found, which falls through to returning 0, and init then leaves the spacer
     * alone.
     */
    private int getStatusBarHeight() {
        //通过资源id获取系统状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        //如果存在
        if (resourceId > 0) {
            //获取状态栏高度
            return getResources().getDimensionPixelSize(resourceId);
        }
        //失败返回0
        return 0;
    }

    /**
     * Turns each entry into one page and one title at the same position, so fragments.get(i) and
     * titles.get(i) both describe entry i. Example: entries A with children X and Y, and B with no
     * children, give tabs A and B; A's page receives two children and builds its own inner tabs,
     * while B's page receives none and shows a single page.
     */
    private void initViewPager(List<DataDictionaryBean> dataDictionaryBeans) {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < dataDictionaryBeans.size(); i++) {
            SecondHomeFragment homeFragment = new SecondHomeFragment();
            homeFragment.setIndex(i);
            homeFragment.setValue(dataDictionaryBeans.get(i).getValue());
            homeFragment.setLabel(dataDictionaryBeans.get(i).getLabel());
            // A null or empty child list is not passed on, so the page's list stays null and it
            // uses its single-page layout.
            if (dataDictionaryBeans.get(i).getList() != null && !dataDictionaryBeans.get(i).getList().isEmpty()) {
                homeFragment.setDataDictionaryBeans(dataDictionaryBeans.get(i).getList());
            }
            titles.add(dataDictionaryBeans.get(i).getLabel());
            fragments.add(homeFragment);
        }
        // Pages belong to this fragment's child FragmentManager, and only the visible page is
        // moved to the resumed state.
        CommonFragmentStatePagerAdapter fragmentPagerAdapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragmentPagerAdapter.setFragments(fragments);
        fragmentPagerAdapter.setTitles(titles);
        //给viewpage设置适配器
        viewPager.setAdapter(fragmentPagerAdapter);
        // The limit equals the tab count, so with 5 tabs up to 5 pages on each side stay created
        // and none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(titles.size());
        //配置初导航栏
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        //设置平滑的翻转
        commonNavigator.setScrollPivotX(0.65f);
        // The navigator reads the titles through this adapter: getCount gives one title per page,
        // and getTitleView builds the label for a given position.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                //采用自定义的布局指示器
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(context);
                colorFlipPagerTitleView.setText(titles.get(index));
                colorFlipPagerTitleView.setTextSize(16);
                //设置普通的颜色
                colorFlipPagerTitleView.setNormalColor(ContextCompat.getColor(getActivity(), R.color.tab_no_select));
                //设置点击选中的颜色
                colorFlipPagerTitleView.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.tab_select));
                //点击设置到相应的页面
                colorFlipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to that tab, and the indicator follows
                        // through the binding below.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorFlipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(dpToPx(3));
                indicator.setColors(ContextCompat.getColor(getActivity(), R.color.red));
                //默认是线性指示器
                return indicator;
            }
        });
        //将navigator和indicator绑定在viewpager，实行联动
        magicIndicator.setNavigator(commonNavigator);
        // The navigator is set on the indicator before binding, so page scrolls drive the titles
        // and the indicator line. The listeners of an earlier tab list are dropped first.
        viewPager.clearOnPageChangeListeners();
        ViewPagerHelper.bind(magicIndicator, viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void selectProgramaTypeList() {
        // onHttpSuccess matches the id R.id.selectProgramaTypeList to recognise the reply to this
        // request.
        OkEntityListRequest listRequest = new OkEntityListRequest(R.id.selectProgramaTypeList, Constants.selectProgramaTypeList, DataDictionaryBean.class);
        listRequest.addParams("type", "");
        listRequest.addParams("label", "");
        requestOkhttp(listRequest);
    }

}
