/*
 * Links the inner Android NumberPicker to its NumberPickerView: on each value change it logs the
 * inner picker's current value under the tag "picker value", then copies the new value, widened to
 * long, into the view.
 */
package com.fentazo.app.views;

import android.util.Log;
import android.widget.NumberPicker;

import com.fentazo.app.R;

final class PickerValueListener implements NumberPicker.OnValueChangeListener {

    final NumberPickerView pickerView;

    @Override
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        Log.d("picker value", String.valueOf(((NumberPicker) this.pickerView
                .findCachedViewById(R.id.numberPicker)).getValue()));
        NumberPickerView pickerView = this.pickerView;
        pickerView.setValue(
                (long) numberPicker.getValue());
    }

    PickerValueListener(NumberPickerView pickerView) {
        this.pickerView = pickerView;
    }
}
