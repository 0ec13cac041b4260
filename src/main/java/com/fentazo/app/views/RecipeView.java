/*
 * Inflates the recipe layout into this frame in the constructor and gives access to its children
 * through a per-id view cache.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fentazo.app.R;

import java.util.HashMap;

public final class RecipeView extends FrameLayout {

    private HashMap viewCache;

    public RecipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout.inflate(this.getContext(), R.layout.view_recipe, this);
    }

    /**
     * Creates the map on first use and searches for each id only until a non-null view is stored
     * for it.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(id);
        View view = cached;
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
