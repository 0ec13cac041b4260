/*
 * Click handler bound to one NumberPickerView: each click sets its value one lower, then sets it
 * again to whatever getValue reports afterwards.
 */
package com.fentazo.app.views;

import android.view.View;

final class DecrementClickListener implements View.OnClickListener {

    final NumberPickerView pickerView;

    @Override
    public final void onClick(View view) {
        NumberPickerView pickerView = this.pickerView;
        pickerView.setValue(pickerView.getValue() - 1L);
        this.pickerView.setValue(this.pickerView.getValue());
    }

    DecrementClickListener(NumberPickerView pickerView) {
        this.pickerView = pickerView;
    }
}
