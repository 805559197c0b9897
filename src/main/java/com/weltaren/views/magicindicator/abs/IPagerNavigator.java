package com.weltaren.views.magicindicator.abs;

/**
 * The view a MagicIndicator shows; it follows the pager's scrolling and selection.
 */
public interface IPagerNavigator {

    /** Called when the MagicIndicator takes this navigator: build the views. */
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
