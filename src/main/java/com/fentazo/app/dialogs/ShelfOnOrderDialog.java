/*
 * Dialog for a shelf item on order with a single action: MoveToInStock goes to the caller's
 * callback, after which the dialog closes. Cancel closes it without calling the callback. Buttons
 * are looked up after the layout is set, and any that are absent get no handler.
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

public final class ShelfOnOrderDialog extends AlertDialog {

    public ShelfOnOrderDialog(Context context, Function1<? super ShelfOnOrderOption, Unit> listener)
    {
        super(context);
        // Narrowing cast so invoke accepts a ShelfOnOrderOption.
        this.optionListener = (Function1<ShelfOnOrderOption, Unit>) listener;
    }

    private final Function1<ShelfOnOrderOption, Unit> optionListener ;

    public final Function1<ShelfOnOrderOption, Unit> getOptionListener() {return optionListener;}

    public static enum ShelfOnOrderOption {
        MoveToInStock }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shelf_on_order_item_selected_dialog);

        Button moveToInStockBtn = (Button)findViewById(R.id.shelf_move_to_in_stock_button);
        if (moveToInStockBtn != null) {
            moveToInStockBtn.setOnClickListener((View v) -> {
                optionListener.invoke(ShelfOnOrderOption.MoveToInStock);
                dismiss();
            });}

        Button cancelBtn = (Button)findViewById(R.id.shelf_cancel_button);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener((View v) -> {
                dismiss();
            });}
    }
}
