package com.fentazo.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Page count, titles and fragments all come from the tab at the same index, so the list order is
 * the page order.
 */
public class TabPagerAdapter extends androidx.fragment.app.k {
   private List<PagerTab> tabs;

    public TabPagerAdapter(FragmentManager fm, List<PagerTab> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int e() {
        return tabs.size();
    }

    @Override
    public CharSequence g(int position) {
        return tabs.get(position).getTitle();
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment v(int position) {
        // Each call asks the tab for a new fragment.
        return tabs.get(position).createFragment();
    }

}
