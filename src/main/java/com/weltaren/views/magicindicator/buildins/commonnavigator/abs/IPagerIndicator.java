package com.weltaren.views.magicindicator.buildins.commonnavigator.abs;

import com.weltaren.views.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * The mark under the selected title of a CommonNavigator; it follows the pager's scrolling.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Where each title sits, in the order of the pages. */
    void onPositionDataProvide(List<PositionData> dataList);
}
