package com.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Stand-in for the XPopup library's centred popup, written from this project's callers
 * (DialogTips, DialogLoginOut, DialogProgress). The layout sits in the middle of the screen.
 * A popup width or height of 0 wraps the layout (a match_parent layout then fills up to the
 * maximum); a maximum of 0 sets no cap.
 */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(@NonNull Context context) {
        super(context);
    }

    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    @Override
    View createContent() {
        FrameLayout container = new CenterContainer(getContext());
        int width = getPopupWidth() > 0 ? getPopupWidth() : LayoutParams.WRAP_CONTENT;
        int height = getPopupHeight() > 0 ? getPopupHeight() : LayoutParams.WRAP_CONTENT;
        addView(container, new LayoutParams(width, height, Gravity.CENTER));
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), container, true);
        }
        return container;
    }

    /**
     * Holds the layout and keeps it within getMaxWidth() / getMaxHeight().
     */
    private class CenterContainer extends FrameLayout {
        CenterContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View child = getChildCount() > 0 ? getChildAt(0) : null;
            boolean fillWidth = child != null && child.getLayoutParams().width == LayoutParams.MATCH_PARENT;
            boolean fillHeight = child != null && child.getLayoutParams().height == LayoutParams.MATCH_PARENT;
            super.onMeasure(limit(widthMeasureSpec, CenterPopupView.this.getMaxWidth(), fillWidth),
                    limit(heightMeasureSpec, CenterPopupView.this.getMaxHeight(), fillHeight));
        }
    }

    private static int limit(int spec, int max, boolean fill) {
        int size = MeasureSpec.getSize(spec);
        int mode = MeasureSpec.getMode(spec);
        if (max > 0 && (mode == MeasureSpec.UNSPECIFIED || size > max)) {
            size = max;
            if (mode == MeasureSpec.UNSPECIFIED) {
                mode = MeasureSpec.AT_MOST;
            }
        }
        if (fill && mode == MeasureSpec.AT_MOST) {
            mode = MeasureSpec.EXACTLY;
        }
        return MeasureSpec.makeMeasureSpec(size, mode);
    }
}
