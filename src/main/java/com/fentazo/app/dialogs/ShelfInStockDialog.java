/*
 * Dialog for a shelf item that is in stock: the caller's callback gets StartBrew or BrewDetails
 * from the matching button, and the dialog then closes. The layout is set in onCreate before the
 * buttons are looked up, and a button missing from the layout gets no handler.
 */
package com.fentazo.app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.fentazo.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ShelfInStockDialog extends AlertDialog {
    public ShelfInStockDialog(Context context, Function1<? super ShelfInStockOption, Unit> listener)
    {
        super(context);
        // Narrowing cast so invoke accepts a ShelfInStockOption; any function taking a supertype
        // of it works.
        this.optionListener = (Function1<ShelfInStockOption, Unit>) listener;
    }

    private final Function1<ShelfInStockOption, Unit> optionListener ;

    public final Function1<ShelfInStockOption, Unit> getOptionListener() {return optionListener;}

    public static enum ShelfInStockOption {
        StartBrew,
        BrewDetails }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shelf_in_stock_item_selected_dialog);

        Button startBrewBtn = (Button)findViewById(R.id.shelf_start_brew_button);
        if (startBrewBtn != null) {
            startBrewBtn.setOnClickListener((View v) -> {
                optionListener.invoke(ShelfInStockOption.StartBrew);
                dismiss();
            });}

        Button brewPrintDetailsBtn = (Button)findViewById(R.id.shelf_brewprint_details_button);
        if (brewPrintDetailsBtn != null) {
            brewPrintDetailsBtn.setOnClickListener((View v) -> {
                optionListener.invoke(ShelfInStockOption.BrewDetails);
                dismiss();
            });}

        // Cancel only closes the dialog; the callback is not called, so the caller sees no option
        // at all.
        Button cancelBtn = (Button)findViewById(R.id.shelf_cancel_button);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener((View v) -> {
                dismiss();
            });}
    }
}
