package com.weltaren.fuc.decorator;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps between the columns and the rows of a vertical grid: hSpace between columns, vSpace
 * between rows, every column keeping the same width. With includeEdge the same gaps also go round
 * the outside; null or false leaves the outer edges flush.
 */
public class GridSpanMarginDecoration extends RecyclerView.ItemDecoration {
    private final int hSpace;
    private final int vSpace;
    private final GridLayoutManager manager;
    private final boolean includeEdge;

    public GridSpanMarginDecoration(int hSpace, int vSpace, GridLayoutManager manager, Boolean includeEdge) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        this.manager = manager;
        this.includeEdge = includeEdge != null && includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = manager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        int column = lookup.getSpanIndex(position, spanCount);
        int lastColumn = column + lookup.getSpanSize(position) - 1;
        int row = lookup.getSpanGroupIndex(position, spanCount);
        if (includeEdge) {
            outRect.left = hSpace - column * hSpace / spanCount;
            outRect.right = (lastColumn + 1) * hSpace / spanCount;
            outRect.top = row == 0 ? vSpace : 0;
            outRect.bottom = vSpace;
        } else {
            outRect.left = column * hSpace / spanCount;
            outRect.right = hSpace - (lastColumn + 1) * hSpace / spanCount;
            outRect.top = row > 0 ? vSpace : 0;
            outRect.bottom = 0;
        }
    }
}
