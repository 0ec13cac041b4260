/*
 * Highlights the brew zone a brewer is in by enabling one of four labels (propagate, ferment, keg
 * and storage) and disabling the rest. The zone comes from the page's current brew, and no brew or
 * no zone is treated as BrewZone.None. Labels are found through a per-view cache.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentazo.app.R;
import com.fentazo.app.data.BrewerInfoPage;
import com.fentazo.app.network.model.Brew;
import com.fentazo.app.network.model.BrewZone;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BrewZonesView extends FrameLayout {
    public final void updateZoneHighlight(BrewerInfoPage brewerInfoPage) {
        Intrinsics.checkNotNullParameter(brewerInfoPage, "brewerInfoPage");
        Brew currentBrew = brewerInfoPage.getCurrentBrew();
        BrewZone zone;
        if (currentBrew == null) {
            zone = null;
        } else {
            zone = currentBrew.getCurrentZone();
        }

        // With None, or any zone outside the four compared below, every label ends up disabled.
        if (zone == null) {
            zone = BrewZone.None;
        }

        TextView propagateView = (TextView)this.findCachedViewById(R.id.propagateView);

        Intrinsics.checkNotNullExpressionValue(propagateView, "propagateView");

        // Every label is set on each call, so a zone change clears the old highlight.
        propagateView.setEnabled(zone == BrewZone.Propagate);
        TextView fermentView = (TextView)this.findCachedViewById(R.id.fermentView);

        Intrinsics.checkNotNullExpressionValue(fermentView, "fermentView");

        fermentView.setEnabled(zone == BrewZone.Ferment);
        TextView kegView = (TextView)this.findCachedViewById(R.id.kegView);

        Intrinsics.checkNotNullExpressionValue(kegView, "kegView");

        kegView.setEnabled(zone == BrewZone.Kegging);
        TextView storageView = (TextView)this.findCachedViewById(R.id.storageView);

        Intrinsics.checkNotNullExpressionValue(storageView, "storageView");

        storageView.setEnabled(zone == BrewZone.Storage);
    }

    /**
     * Each id goes to findViewById once per view; a non-null result is reused afterwards.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View)viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * The layout is inflated into this view, so its children exist before updateZoneHighlight
     * runs.
     */
    public BrewZonesView(Context context, AttributeSet attr) {
        super(context, attr);
        FrameLayout.inflate(this.getContext(), R.layout.view_brew_zones, this);
    }

    private HashMap viewCache;
}
