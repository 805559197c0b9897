package com.weltaren.views.magicindicator.buildins.commonnavigator.model;

/**
 * Bounds of one title inside the navigator's title row, in pixels.
 */
public class PositionData {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public int width() {
        return right - left;
    }

    public int horizontalCenter() {
        return left + width() / 2;
    }
}
