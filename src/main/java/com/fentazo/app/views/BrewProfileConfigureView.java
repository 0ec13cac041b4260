/*
 * Groups four temperature sliders and a dry-hop switch that together edit one brew profile.
 * applyProfile pushes a profile's four zone values into the sliders, each with its own range. It
 * shows the switch when editing, or when the profile has dry hop enabled. getProfile reads the
 * same controls back into a new Profile. Child views come from findCachedViewById, whose lazily
 * built map lets repeated lookups skip findViewById, and the constructor inflates the layout and
 * labels each slider's heading.
 */
package com.fentazo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fentazo.app.R;
import com.fentazo.app.network.model.Profile;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BrewProfileConfigureView extends LinearLayout {
    private char degreeSymbol = (char)176;

    /**
     * Reports only the propagate slider's state; setEditable keeps all four in step, so that one
     * slider stands for the group.
     */
    public final boolean getEditable() {
        return ((BrewTempSliderView)this.findCachedViewById(R.id.propagate)).getEditable();
    }

    public final void setEditable(boolean value) {
        ((BrewTempSliderView)this.findCachedViewById(R.id.propagate)).setEditable(value);
        ((BrewTempSliderView)this.findCachedViewById(R.id.ferment)).setEditable(value);
        ((BrewTempSliderView)this.findCachedViewById(R.id.kegging)).setEditable(value);
        ((BrewTempSliderView)this.findCachedViewById(R.id.storage)).setEditable(value);
    }

    public final char getDegreeSymbol() {
        return this.degreeSymbol;
    }

    public final void setDegreeSymbol(char value) {
        this.degreeSymbol = value;
    }

    public final void applyProfile(Profile profile, boolean editable) {
        BrewTempSliderView slider = (BrewTempSliderView)this.findCachedViewById(R.id.propagate);
        // Min is set before max here. With the slider's starting max of 100, setMin(50) makes the
        // SeekBar span 50 steps, and setMax(300) then widens it to 250 steps, one per tenth of a
        // degree.
        slider.setMin(50);
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.propagate);
        slider.setMax(300);
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.propagate);
        // A null profile feeds 0 to every slider, then throws a NullPointerException at the null
        // check below, after the sliders have already changed.
        double zoneTemp = profile != null ? profile.getZone1() : 0.0;
        // The cast truncates before the division by 1, so 185.7 becomes 185 tenths, shown as 18.5.
        slider.setProgress((int)zoneTemp / 1);
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.ferment);
        slider.setMin(50);
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.ferment);
        slider.setMax(300);
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.ferment);
        zoneTemp = profile != null ? profile.getZone2() : 0.0;
        slider.setProgress((int)zoneTemp / 1);
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.kegging);
        slider.setMin(50);
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.kegging);
        slider.setMax(300);
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.kegging);
        zoneTemp = profile != null ? profile.getZone3() : 0.0;
        slider.setProgress((int)zoneTemp / 1);
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.storage);
        // Storage uses a narrower range. On the first call, min 30 leaves a 70-step SeekBar, and
        // max 70 cuts it to 40 steps covering 3.0 to 7.0.
        slider.setMin(30);
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.storage);
        slider.setMax(70);
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.storage);
        zoneTemp = profile != null ? profile.getZone4() : 0.0;
        slider.setProgress((int)zoneTemp / 1);
        // In read-only mode the switch is left untouched unless the profile has dry hop set; in
        // editable mode it is always shown. Nothing here hides it again.
        if (!editable) {
            Intrinsics.checkNotNull(profile);
            if (!profile.getDryHop()) {
                return;
            }
        }

        SwitchCompat dryHopSwitch = (SwitchCompat)this.findCachedViewById(R.id.dryHop);
        dryHopSwitch.setVisibility(View.VISIBLE);
        dryHopSwitch = (SwitchCompat)this.findCachedViewById(R.id.dryHop);
        Intrinsics.checkNotNull(profile);
        dryHopSwitch.setChecked(profile.getDryHop());
    }

    // Bit 2 of the mask selects the default value for editable
    public static void applyProfile$default(BrewProfileConfigureView view, Profile profile, boolean editable, int defaultsMask, Object marker) {
        // Mask bit 2 marks editable as defaulted, which forces false whatever value was passed.
        boolean editableValue = (defaultsMask & 2) != 0 ? false : editable;
        view.applyProfile(profile, editableValue);
    }

    // applyProfile(profile) with editable left at its default, false
    public final void applyProfile(Profile profile) {
        applyProfile$default(this, profile, false, 2, null);
    }

    public final Profile getProfile() {
        // Each value is the slider's absolute progress in tenths, minimum included. The switch
        // state is read even if the switch was never made visible.
        double propagateTemp = ((BrewTempSliderView)this.findCachedViewById(R.id.propagate)).getProgress();
        double fermentTemp = ((BrewTempSliderView)this.findCachedViewById(R.id.ferment)).getProgress();
        double keggingTemp = ((BrewTempSliderView)this.findCachedViewById(R.id.kegging)).getProgress();
        double storageTemp = ((BrewTempSliderView)this.findCachedViewById(R.id.storage)).getProgress();
        SwitchCompat dryHopSwitch = (SwitchCompat)this.findCachedViewById(R.id.dryHop);
        return new Profile(propagateTemp, fermentTemp, keggingTemp, storageTemp, dryHopSwitch.isChecked());
    }

    /**
     * Checks this view's own cache first. A miss calls findViewById and stores the result, so
     * later calls return the same child without walking the tree.
     */
    public View findCachedViewById(int id) {
        // The map is created on first use, which lets the constructor call this method.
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

    public BrewProfileConfigureView(final Context context, AttributeSet attr) {
        super(context, attr);
        // Inflating into this view must come first, because every lookup below needs the inflated
        // children.
        LinearLayout.inflate(this.getContext(), R.layout.view_brew_profile_configure, this);
        // Each slider resolves R.id.heading in its own cache, so the same id reaches a
        // different heading per slider.
        BrewTempSliderView slider = (BrewTempSliderView)this.findCachedViewById(R.id.propagate);

        // Throws if the layout lacks this child, so a missing id fails at construction rather than
        // on first use.
        Intrinsics.checkNotNullExpressionValue(slider, "propagate");

        TextView heading = (TextView)slider.findCachedViewById(R.id.heading);

        Intrinsics.checkNotNullExpressionValue(heading, "propagate.heading");

        heading.setText((CharSequence)this.getContext().getString(R.string.brew_profile_configure_propagate_heading));
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.ferment);

        Intrinsics.checkNotNullExpressionValue(slider, "ferment");

        heading = (TextView)slider.findCachedViewById(R.id.heading);

        Intrinsics.checkNotNullExpressionValue(heading, "ferment.heading");

        heading.setText((CharSequence)this.getContext().getString(R.string.brew_profile_configure_ferment_heading));
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.kegging);

        Intrinsics.checkNotNullExpressionValue(slider, "kegging");

        heading = (TextView)slider.findCachedViewById(R.id.heading);

        Intrinsics.checkNotNullExpressionValue(heading, "kegging.heading");

        heading.setText((CharSequence)this.getContext().getString(R.string.brew_profile_configure_kegging_heading));
        slider = (BrewTempSliderView)this.findCachedViewById(R.id.storage);

        Intrinsics.checkNotNullExpressionValue(slider, "storage");

        heading = (TextView)slider.findCachedViewById(R.id.heading);

        Intrinsics.checkNotNullExpressionValue(heading, "storage.heading");

        heading.setText((CharSequence)this.getContext().getString(R.string.brew_profile_configure_storage_heading));
    }

    private HashMap viewCache;
}
