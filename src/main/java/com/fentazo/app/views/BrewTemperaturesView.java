/*
 * Fills three labels with the current, target and ambient temperatures of a brew, converting
 * tenths of a degree to locale text. Child labels are found through a lazily built per-view cache.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentazo.app.R;
import com.fentazo.app.util.LocaleSettings;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BrewTemperaturesView extends FrameLayout  {
    // Temperatures are given in tenths of a degree; missing or zero values show "-"
    public final void updateTemperatures(boolean testing, Double nowTemp, Double targetTemp, Double ambientTemp) {
        TextView temperatureView = (TextView)this.findCachedViewById(R.id.nowTemp);

        Intrinsics.checkNotNullExpressionValue(temperatureView, "nowTemp");

        // In testing mode the current label shows a fixed string whatever nowTemp holds. Otherwise
        // 215 becomes 21.5 through roundTemperature, with a degree sign appended; the other two
        // labels use formatTemperature instead.
        String nowText = testing ? this.getContext().getString(R.string.brew_testing_eof) : (nowTemp != null && !Intrinsics.areEqual(nowTemp, 0.0D) ? LocaleSettings.roundTemperature(nowTemp.doubleValue() / 10.0D, this.getContext()) + "\u00b0" : "-");
        temperatureView.setText((CharSequence)nowText);
        temperatureView = (TextView)this.findCachedViewById(R.id.targetTemp);

        Intrinsics.checkNotNullExpressionValue(temperatureView, "targetTemp");

        // Unlike the current reading, target and ambient ignore the testing flag.
        CharSequence text = (CharSequence)(targetTemp == null || Intrinsics.areEqual(targetTemp, 0.0D) ? "-" : LocaleSettings.formatTemperature(targetTemp.doubleValue() / 10.0D, this.getContext()));
        temperatureView.setText(text);
        temperatureView = (TextView)this.findCachedViewById(R.id.ambientTemp);

        Intrinsics.checkNotNullExpressionValue(temperatureView, "ambientTemp");

        text = (CharSequence)(ambientTemp != null && !Intrinsics.areEqual(ambientTemp, 0.0D) ? LocaleSettings.formatTemperature(ambientTemp.doubleValue() / 10.0D, this.getContext()) : "-");
        temperatureView.setText(text);
    }

    /**
     * A stored null is looked up again on the next call, since get returns null for it too.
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

    public BrewTemperaturesView(Context context, AttributeSet attr) {
        super(context, attr);
        FrameLayout.inflate(this.getContext(), R.layout.view_brew_temperatures, this);
    }


    private HashMap viewCache;
}
