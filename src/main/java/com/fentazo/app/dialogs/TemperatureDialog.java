/*
 * Lets the user pick a target temperature on an editable slider and hands the choice back as an
 * Integer in tenths of a degree. The slider, title, message and both buttons are set up before
 * super.onCreate, so the alert layout is built with them in place. Only the confirm button calls
 * the listener; the negative button just lets the dialog close.
 */
package com.fentazo.app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentazo.app.R;
import com.fentazo.app.views.BrewTempSliderView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TemperatureDialog extends AlertDialog {

    private final double temperature;
    private final Function1<Integer, Unit> temperatureListener;

    public TemperatureDialog(
            Context context,
            double temperature,
            Function1<? super Integer, Unit> onTemperatureSelected
    ) {
        super(context);
        this.temperature = temperature;
        this.temperatureListener = (Function1<Integer, Unit>) onTemperatureSelected;
    }

    public final Function1<Integer, Unit> getTemperatureListener() {
        return temperatureListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The slider is created here rather than inflated, so every setting below has to be
        // applied in code.
        BrewTempSliderView sliderView = new BrewTempSliderView(getContext());
        sliderView.setEditable(true);
        sliderView.setMin(50);
        sliderView.setMax(300);
        // Scaled to tenths and rounded, so 18.5 becomes 185. The slider's 50–300 range
        // matches temperatures 5 to 30.
        sliderView.setProgress(
                (int) Math.round(this.temperature * 10)
        );
        // The slider's heading text is replaced with this dialog's own title string.
        TextView heading = (TextView) sliderView.findCachedViewById(R.id.heading);
        heading.setText(getContext().getString(R.string.change_target_temp_dialog_slider_title));

        Context context = getContext();
        // Converts the medium margin resource to pixels, so the slider is padded equally on all
        // four sides.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.default_margin_medium);
        sliderView.setPadding(margin, margin, margin, margin);

        setView(sliderView);

        setButton(
                DialogInterface.BUTTON_POSITIVE,
                getContext().getString(R.string.change_target_temp_dialog_confirm_button),
                (d, w) -> temperatureListener.invoke(sliderView.getProgress())
        );
        setButton(
                DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.dialog_negative_button),
                NoOpClickListener.INSTANCE
        );

        setTitle(getContext().getString(R.string.change_target_temp_dialog_title));
        setMessage(getContext().getString(R.string.change_target_temp_dialog_msg));
        // Called last, because the alert layout is assembled here from the view, buttons, title
        // and message set above.
        super.onCreate(savedInstanceState);
    }
}
