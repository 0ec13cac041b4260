/*
 * Feeds a fragment pager from a list of PagerTab objects, using each list position as the page
 * index for count, title and fragment.
 */
package com.fentazo.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
   private List<PagerTab> tabs;

    public TabPagerAdapter(FragmentManager fm, List<PagerTab> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on every call; FragmentPagerAdapter only asks when it has no
        // fragment for that position yet.
        return tabs.get(position).createFragment();
    }

}
