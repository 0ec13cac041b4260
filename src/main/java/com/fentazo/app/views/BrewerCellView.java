/*
 * Shows one brewer's name: the constructor inflates the cell layout into this frame, and setBrewer
 * stores the brewer and, when it is non-null, writes its name into the layout's name view.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentazo.app.R;
import com.fentazo.app.network.model.Brewer;

import java.util.HashMap;

public final class BrewerCellView extends FrameLayout {

    private Brewer brewer;

    private HashMap viewCache;

    /**
     * The name is read without a null check, so callers must pass a non-null brewer, as setBrewer
     * does.
     */
    public final void bindBrewer(Brewer brewer) {
        TextView nameView = (TextView) this.findCachedView(R.id.nameView);
        nameView.setText(brewer.getName());
    }

    public final Brewer getBrewer() {
        return this.brewer;
    }

    public final void setBrewer(Brewer value) {
        this.brewer = value;
        // A null value clears the stored brewer but leaves the last shown name in place.
        if (value != null) {
            this.bindBrewer(value);
        }

    }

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

    public BrewerCellView(Context context) {
        super(context);
        inflate(this.getContext(), R.layout.view_my_beerdroid_cell, this);
    }
}
