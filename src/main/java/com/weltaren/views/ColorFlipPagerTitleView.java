/*
 * A single-line, centred tab title that shows normalColor or selectedColor depending on its
 * selected state. The navigator calls onSelected and onDeselected. The colour setters work before
 * or after those calls, since each applies its colour only when it matches the current state.
 */
package com.weltaren.views;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.weltaren.views.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Tab title whose text colour flips between the normal and the selected colour.
 */
public class ColorFlipPagerTitleView extends AppCompatTextView implements IPagerTitleView {
    private int normalColor;
    private int selectedColor;
    /**
     * Tracks selection so each colour setter knows whether its colour is the one showing.
     */
    private boolean titleSelected;

    public ColorFlipPagerTitleView(Context context) {
        super(context);
        // 10 dp of side padding; on a screen with density 3 that is 30 pixels.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        if (!titleSelected) {
            setTextColor(normalColor);
        }
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (titleSelected) {
            setTextColor(selectedColor);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        titleSelected = true;
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        titleSelected = false;
        setTextColor(normalColor);
    }
}
