package com.weltaren.ui.home.tiktalk;

/**
 * Page events of ViewPagerLayoutManager.
 */
public interface OnViewPagerListener {
    /** The first layout with pages is done. */
    void onInitComplete();

    /** A page left the screen; isNext is true when the list moved on towards later pages. */
    void onPageRelease(boolean isNext, int position);

    /** A scroll settled on this page; isBottom is true for the last page. */
    void onPageSelected(int position, boolean isBottom);
}
