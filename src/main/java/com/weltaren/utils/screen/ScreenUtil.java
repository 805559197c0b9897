/*
 * Gives the current display width in pixels from the application resources through one shared
 * instance. The value follows the current orientation.
 */
package com.weltaren.utils.screen;

import com.weltaren.AppHolder;

public class ScreenUtil {

    private static final ScreenUtil instance = new ScreenUtil();

    public static ScreenUtil getInstance() {
        return instance;
    }

    public int getScreenWidth() {
        return AppHolder.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
