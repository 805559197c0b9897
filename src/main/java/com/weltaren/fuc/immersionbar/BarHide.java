package com.weltaren.fuc.immersionbar;

/**
 * Desc: 调用全面屏的api,隐藏状态栏，导航栏
 */

public enum BarHide {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes any stored or
     * compared ordinal values.
     */
    FLAG_HIDE_STATUS_BAR, // 隐藏状态栏
    FLAG_HIDE_NAVIGATION_BAR, // 隐藏导航栏
    FLAG_HIDE_BAR, // 隐藏状态栏和导航栏
    FLAG_SHOW_BAR // 显示状态栏和导航栏

}
