/*
 * Shows the brewer's temperature control state as three labels: heating, in limits and cooling. It
 * enables the label that matches the given flag and disables the others. Child labels are found
 * through a per-view cache filled on first lookup.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentazo.app.R;
import com.fentazo.app.network.model.BrewerFlag;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BrewTempControlView extends FrameLayout  {
    /**
     * Each label is set on every call, so a previous state never lingers. A flag matching none of
     * the three, or null, leaves all three disabled.
     */
    public final void setTempControlState(BrewerFlag state) {
        TextView stateView = (TextView)this.findCachedViewById(R.id.heatingView);

        Intrinsics.checkNotNullExpressionValue(stateView, "heatingView");

        boolean enabled = state == BrewerFlag.Heating;
        stateView.setEnabled(enabled);

        stateView = (TextView)this.findCachedViewById(R.id.inlimitsView);

        Intrinsics.checkNotNullExpressionValue(stateView, "inlimitsView");

        enabled = state == BrewerFlag.InLimits;
        stateView.setEnabled(enabled);

        stateView = (TextView)this.findCachedViewById(R.id.coolingView);

        Intrinsics.checkNotNullExpressionValue(stateView, "coolingView");

        enabled = state == BrewerFlag.Cooling;
        stateView.setEnabled(enabled);
    }

    /**
     * Misses go to findViewById and are stored, so later calls reuse the same child.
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

    public BrewTempControlView(Context context, AttributeSet attr) {
        super(context, attr);
        FrameLayout.inflate(this.getContext(), R.layout.view_brew_temp_control, this);
    }

    private HashMap viewCache;
}
