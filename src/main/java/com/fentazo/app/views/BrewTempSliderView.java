/*
 * Wraps a SeekBar and a temperature label. The bar works on an offset range, while callers see
 * absolute values in tenths of a degree. minValue and maxValue are kept alongside the bar: its own
 * max is set to their difference, and progress read or written here adds or removes minValue. A
 * seek listener snaps user drags to whole or half degrees by locale unit and refreshes the label.
 * Editing is expressed through the bar's visibility, and new instances start read-only.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentazo.app.R;
import com.fentazo.app.util.LocaleSettings;
import com.fentazo.app.util.TemperatureUnit;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BrewTempSliderView extends FrameLayout  {
    private int maxValue;
    private int minValue;

    public final boolean getEditable() {
        SeekBar slider = (SeekBar)this.findCachedViewById(R.id.slider);

        Intrinsics.checkNotNullExpressionValue(slider, "slider");

        // Editable state lives only in the SeekBar's visibility; there is no separate flag.
        return slider.getVisibility() == View.VISIBLE;
    }

    public final void setEditable(boolean value) {
        SeekBar slider = (SeekBar)this.findCachedViewById(R.id.slider);

        Intrinsics.checkNotNullExpressionValue(slider, "slider");

        // GONE rather than INVISIBLE, so a read-only slider takes no layout space.
        slider.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public final int getMax() {
        return this.maxValue;
    }

    public final void setMax(int value) {
        SeekBar slider = (SeekBar)this.findCachedViewById(R.id.slider);

        Intrinsics.checkNotNullExpressionValue(slider, "slider");

        // The bar counts from zero, so its max is the span: with min 50, setMax(300) gives 250
        // steps.
        slider.setMax(value - this.minValue);
        this.maxValue = value;
    }

    public final int getMin() {
        return this.minValue;
    }

    public final void setMin(int value) {
        SeekBar slider = (SeekBar)this.findCachedViewById(R.id.slider);

        Intrinsics.checkNotNullExpressionValue(slider, "slider");

        // Recomputes the span from the current maxValue: with max 100, setMin(30) gives 70 steps.
        slider.setMax(this.maxValue - value);
        this.minValue = value;
    }

    public final int getProgress() {
        SeekBar slider = (SeekBar)this.findCachedViewById(R.id.slider);

        Intrinsics.checkNotNullExpressionValue(slider, "slider");

        // A bar at 12 with min 50 reports 62, that is 6.2 degrees.
        return slider.getProgress() + this.minValue;
    }

    public final void setProgress(int value) {
        SeekBar slider = (SeekBar)this.findCachedViewById(R.id.slider);

        Intrinsics.checkNotNullExpressionValue(slider, "slider");

        // The bar holds the offset, but the label is formatted from the given value itself, not
        // from the bar's position.
        slider.setProgress(value - this.minValue);
        TextView temperatureView = (TextView)this.findCachedViewById(R.id.temperature);

        Intrinsics.checkNotNullExpressionValue(temperatureView, "temperature");
        Context context = this.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // Values are kept in tenths of a degree
        temperatureView.setText((CharSequence)LocaleSettings.formatTemperature((double)value / 10.0D, context));
    }

    private final void setupSeekBarListener() {
        ((SeekBar)this.findCachedViewById(R.id.slider)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                // Programmatic setProgress calls, including the snap below, arrive with fromUser
                // false, so this branch does not re-enter itself.
                if (fromUser) {
                    int currentProgress = seekBar.getProgress();
                    Context context = BrewTempSliderView.this.getContext();

                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    TemperatureUnit unit = LocaleSettings.getTemperatureUnit(context);
                    // Snap to whole degrees in Celsius, half degrees otherwise
                    if (unit == TemperatureUnit.CELSIUS) {
                        // The snap applies to the offset from min. With min 50, a drag to 37 drops
                        // to 30, giving 80, or 8.0. Absolute values land on whole degrees only
                        // when min is a multiple of 10.
                        seekBar.setProgress(seekBar.getProgress() - seekBar.getProgress() % 10);
                    } else {
                        // Rounds the offset down to a multiple of 5, so 37 becomes 35.
                        seekBar.setProgress((int)((double)currentProgress - (double)currentProgress % 5));
                    }
                    TextView temperatureView = (TextView)BrewTempSliderView.this.findCachedViewById(R.id.temperature);
                    Intrinsics.checkNotNullExpressionValue(temperatureView, "temperature");
                    // Re-reads the bar after snapping and adds min back before converting tenths
                    // to degrees.
                    double temperature = (double)(seekBar.getProgress() + BrewTempSliderView.this.getMin()) / (double)10;
                    Context context1 = BrewTempSliderView.this.getContext();
                    Intrinsics.checkNotNullExpressionValue(context1, "context");
                    temperatureView.setText(LocaleSettings.formatTemperature(temperature, context1));
                }
            }
        });
    }

    /**
     * Each slider has its own cache, so ids shared between sliders resolve to that slider's own
     * children.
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

    public BrewTempSliderView(Context context, AttributeSet attr) {
        super(context, attr);
        FrameLayout.inflate(this.getContext(), R.layout.view_brew_temp_slider, this);

        SeekBar slider = (SeekBar)this.findCachedViewById(R.id.slider);

        Intrinsics.checkNotNullExpressionValue(slider, "slider");
        
        // Runs with the initializer's defaults, giving the bar 100 steps until min and max are
        // set.
        slider.setMax(this.maxValue - this.minValue);
        this.setupSeekBarListener();
        this.setEditable(false);
    }


    private HashMap viewCache;

    {
        // Instance initializers run after super() and before each constructor body, so both
        // constructors see max 100 with min still 0.
        this.maxValue = 100;
    }

    public BrewTempSliderView(Context context) {
        super(context);
        FrameLayout.inflate(this.getContext(), R.layout.view_brew_temp_slider, this);
        SeekBar slider = (SeekBar)this.findCachedViewById(R.id.slider);

        Intrinsics.checkNotNullExpressionValue(slider, "slider");
        slider.setMax(this.maxValue - this.minValue);
        this.setupSeekBarListener();
        this.setEditable(false);
    }
}
