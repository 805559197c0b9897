package com.weltaren.fuc.immersionbar;

/**
 * Desc: 状态栏、导航栏的变化监听接口
 */

interface ImmersionCallback extends OnNavigationBarListener, Runnable {

}
