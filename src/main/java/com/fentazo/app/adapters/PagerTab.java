package com.fentazo.app.adapters;

import androidx.fragment.app.Fragment;

/**
 * One tab's title plus a factory for its page fragment.
 */
public abstract class PagerTab {
    String title;

    public PagerTab(String title) {
        this.title = title;
    }

    /**
     * Create a new fragment for the tab.
     */
    public abstract Fragment createFragment();

    /**
     * The title associated with this tab.
     */
    public String getTitle() {
        return title;
    }
}
