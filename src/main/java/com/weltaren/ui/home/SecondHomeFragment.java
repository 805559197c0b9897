/*
 * Shows one top-level home tab, configured through its setters by HomeFragment before it is
 * attached. init checks the child entries. With children, it shows an inner tab strip and a pager
 * with one ColumnFragment per child. Without them, it hides the strip and shows a single
 * ColumnFragment for this tab's own value. Every ColumnFragment receives this tab's programaType,
 * and in the tabbed case also the child's value as its second type. Both paths then select the
 * first inner page.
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
import com.weltaren.ui.common.CommonFragmentStatePagerAdapter;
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

public class SecondHomeFragment extends BaseFragment {

    MagicIndicator magicIndicator;

    CustomViewPager viewPager;

    /**
     * Wrapper around the inner tab strip; init hides it when there are no child entries.
     */
    LinearLayout linearIndicator;

    /**
     * Child entries of this tab. HomeFragment only sets this list when it is non-empty, so null
     * means there are no inner tabs.
     */
    List<DataDictionaryBean> dataDictionaryBeans;

    /**
     * Position of this tab in HomeFragment's pager, set through setIndex.
     */
    int index;

    /**
     * setValue fills programaType and setLabel fills label.
     */
    String programaType, label;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_home_second;
    }


    @Override
    public void initView(View rootView) {
        magicIndicator = rootView.findViewById(R.id.magic_indicator);
        viewPager = rootView.findViewById(R.id.viewPager);
        linearIndicator = rootView.findViewById(R.id.linear_indicator);
    }

    @Override
    public void initListener() {

    }

    /**
     * init reads the fields the setters filled, so the setters must be called before it runs. With
     * child entries it builds the tabbed pager, otherwise the single page.
     */
    @Override
    public void init() {
        if (dataDictionaryBeans != null && !dataDictionaryBeans.isEmpty()) {
            linearIndicator.setVisibility(View.VISIBLE);
            initViewPager(dataDictionaryBeans);
        } else {
            linearIndicator.setVisibility(View.GONE);
            // This one-entry list only fixes the page count at one. initSingleViewPager reads
            // programaType from the field, not from the entry.
            List<DataDictionaryBean> data = new ArrayList<>();
            DataDictionaryBean dataDictionaryBean = new DataDictionaryBean();
            dataDictionaryBean.setValue(programaType);
            dataDictionaryBean.setLabel(label);
            data.add(dataDictionaryBean);
            initSingleViewPager(data);
        }
        // Both layouts start on the first inner page.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    protected void onHttpSuccess(int id, InfoResult result) {

    }

    @Override
    protected void onHttpFail(int id, InfoResult result) {

    }

    public List<DataDictionaryBean> getDataDictionaryBeans() {
        return dataDictionaryBeans;
    }

    public void setDataDictionaryBeans(List<DataDictionaryBean> dataDictionaryBeans) {
        this.dataDictionaryBeans = dataDictionaryBeans;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getProgramaType() {
        return programaType;
    }

    /**
     * Stores the given value in programaType, which getProgramaType returns.
     */
    public void setValue(String programaType) {
        this.programaType = programaType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Builds one ColumnFragment and one title per child at the same position. Example:
     * programaType P with children X and Y gives pages (P, X) and (P, Y), titled with the
     * children's labels. The parameter shadows the field of the same name, but init passes that
     * same field.
     */
    private void initViewPager(List<DataDictionaryBean> dataDictionaryBeans) {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < dataDictionaryBeans.size(); i++) {
            ColumnFragment columnFragment = new ColumnFragment();
            columnFragment.setIndex(i);
            columnFragment.setValue(programaType);
            columnFragment.setProgramaTwoType(dataDictionaryBeans.get(i).getValue());
            titles.add(dataDictionaryBeans.get(i).getLabel());
            fragments.add(columnFragment);
        }
        // Inner pages belong to this fragment's child FragmentManager, and only the visible page
        // reaches the resumed state.
        CommonFragmentStatePagerAdapter fragmentPagerAdapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragmentPagerAdapter.setFragments(fragments);
        fragmentPagerAdapter.setTitles(titles);
        //给viewpage设置适配器
        viewPager.setAdapter(fragmentPagerAdapter);
        // The limit equals the child count, so no inner page is destroyed while swiping.
        viewPager.setOffscreenPageLimit(titles.size());
        //配置初导航栏
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        //设置平滑的翻转
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            // Here index is the tab position passed in, which shadows the fragment's own index
            // field; the click handler below also uses this position.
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
        // The binding lets swipes move the titles and the line, and together with the title clicks
        // above it keeps the strip and pager in step.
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

    /**
     * Only the list's size is used here. The one-entry list from init gives a single
     * ColumnFragment with index 0 and this tab's programaType. No second type is set, and no
     * titles or navigator are created, because the strip is hidden.
     */
    private void initSingleViewPager(List<DataDictionaryBean> dataDictionaryBeans) {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < dataDictionaryBeans.size(); i++) {
            ColumnFragment columnFragment = new ColumnFragment();
            columnFragment.setIndex(i);
            columnFragment.setValue(programaType);
            fragments.add(columnFragment);
        }
        CommonFragmentStatePagerAdapter fragmentPagerAdapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragmentPagerAdapter.setFragments(fragments);
        //给viewpage设置适配器
        viewPager.setAdapter(fragmentPagerAdapter);
        // There is only one page, so a limit of 1 covers it.
        viewPager.setOffscreenPageLimit(1);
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


}
