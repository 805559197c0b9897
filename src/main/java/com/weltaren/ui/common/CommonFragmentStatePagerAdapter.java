/*
 * Supplies ViewPager pages from a list of fragments and an optional parallel list of titles, and
 * both lists can be swapped through setters. A null fragment list yields zero pages, and a page
 * without a title gets an empty string.
 */
package com.weltaren.ui.common;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 适用于Viewpager+Fragment
 */
public class CommonFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fragment集合
     */
    private List<?> fragments;
    /**
     * 标题集合
     */
    private List<String> titles;

    public CommonFragmentStatePagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public CommonFragmentStatePagerAdapter(FragmentManager fm, int behavior, List<?> fragments, List<String> titles) {
        super(fm, behavior);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Each element is cast to Fragment, so a list holding any other type throws
        // ClassCastException here.
        return fragments != null ? (Fragment) fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list may be shorter than the fragment list; for example, with 3 fragments and
        // 2 titles, page 2 gets "".
        if (titles != null && position < titles.size()) {
            return titles.get(position);
        } else {
            return "";
        }
    }

    public List<?> getFragments() {
        return fragments;
    }

    /**
     * Replacing the list does not refresh the pager by itself; the caller has to notify the
     * adapter of the change.
     */
    public void setFragments(List<?> fragments) {
        this.fragments = fragments;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }
}
