package com.weltaren.fuc.immersionbar;

/**
 * Desc: 导航栏显示隐藏的监听
 */
public interface OnNavigationBarListener {
}
