package com.fentazo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.fentazo.app.R;

import java.util.HashMap;

/**
 * A day count shown in an inner NumberPicker between a decrement and an increment button. The
 * value is kept within the picker's range, 0 to MAX_VALUE.
 */
public final class NumberPickerView extends FrameLayout {

    private static final int MAX_VALUE = 999;

    private HashMap viewCache;

    private long value;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(this.getContext(), R.layout.view_number_picker, this);
        NumberPicker numberPicker = (NumberPicker) this.findCachedViewById(R.id.numberPicker);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(MAX_VALUE);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setOnValueChangedListener(new PickerValueListener(this));
        this.findCachedViewById(R.id.numberPickerIncrementButton).setOnClickListener(new IncrementClickListener(this));
        this.findCachedViewById(R.id.numberPickerDecrementButton).setOnClickListener(new DecrementClickListener(this));
    }

    public final long getValue() {
        return this.value;
    }

    public final void setValue(long value) {
        this.value = Math.max(0L, Math.min(MAX_VALUE, value));
        ((NumberPicker) this.findCachedViewById(R.id.numberPicker)).setValue((int) this.value);
    }

    /**
     * A picker that is not editable only shows its value: the buttons are hidden and the wheel
     * does not take input.
     */
    public final void setIsEditable(boolean editable) {
        this.findCachedViewById(R.id.numberPicker).setEnabled(editable);
        int buttonVisibility = editable ? View.VISIBLE : View.INVISIBLE;
        this.findCachedViewById(R.id.numberPickerIncrementButton).setVisibility(buttonVisibility);
        this.findCachedViewById(R.id.numberPickerDecrementButton).setVisibility(buttonVisibility);
    }

    public View findCachedViewById(int id) {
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
