/*
 * Converts between dp, sp and pixel sizes through one shared instance, reading the display metrics
 * from the resources returned by AppHolder on every call, so a change in those metrics shows up in
 * the next result.
 */
package com.weltaren.utils.screen;

import com.weltaren.AppHolder;

/**
 * 屏幕密度 工具类
 *
 */
public class DensityUtil {

    private static final DensityUtil instance = new DensityUtil();

    public static DensityUtil getInstance() {
        return instance;
    }

    /**
     * 获取当前屏幕密度
     *
     * @return 当前的屏幕密度
     */
    public float getDensity() {
        return AppHolder.getInstance().getResources().getDisplayMetrics().density;
    }

    /**
     * 根据设备的设计dpi值 将dp换算成 对应的px大小
     *
     * @param dpiValue 要转换的dp值
     * @return : 对应的px值
     */
    public int dpToPx(float dpiValue){

        final float scale = AppHolder.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.5 gives 15.0
        // + 0.5 = 15.5, cast to 15, and 3 dp gives 4.5 + 0.5 = 5.0, cast to 5.
        return (int) (dpiValue * scale + 0.5f);
    }

    public int spToPx(float spValue) {
        final float scaledDensity = AppHolder.getInstance().getResources().getDisplayMetrics()
                .scaledDensity;
        // Unlike dpToPx there is no rounding, so the cast truncates: 9 sp at scaledDensity 1.3
        // gives 11.7, returned as 11.
        return (int) (spValue * scaledDensity);
    }

    public int pxToSp(int px) {
        final float scaledDensity = AppHolder.getInstance().getResources().getDisplayMetrics()
                .scaledDensity;
        // The quotient is truncated toward zero: 25 px at scaledDensity 2 gives 12.5, returned as
        // 12.
        return (int)(px/scaledDensity);
    }

}
