/*
 * Shows a dialog built from the dialog_select_program layout with four clickable rows, each mapped
 * to one ProgramOption. The caller's callback comes in through the constructor and is wired to the
 * rows in onCreate. A tapped row passes its option to the callback and then closes the dialog. A
 * row missing from the layout is skipped, leaving that option without a handler.
 */
package com.fentazo.app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.fentazo.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SelectProgramDialog extends AlertDialog {

    public SelectProgramDialog(Context context, Function1<? super ProgramOption, Unit> listener)
    {
        super(context);
        // The cast narrows the wildcard type so invoke can take a ProgramOption; a function
        // accepting any supertype of ProgramOption behaves the same.
        this.optionListener = (Function1<ProgramOption, Unit>) listener;
    }

    private final Function1<ProgramOption, Unit> optionListener;

    public final Function1<ProgramOption, Unit> getOptionListener() { return optionListener; }

    public static enum ProgramOption {
        LagerBrew,
        AleBrew,
        CustomBrew,
        GoToShelf
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which find nothing until a content view is set.
        setContentView(R.layout.dialog_select_program);

        LinearLayout startLagerBrew = (LinearLayout) findViewById(R.id.select_program_start_lager_brew);
        if (startLagerBrew != null) {
            // The callback runs before dismiss, so it is called while the dialog is still showing.
            startLagerBrew.setOnClickListener((View v) -> {
                optionListener.invoke(ProgramOption.LagerBrew);
                dismiss();
            });
        }

        LinearLayout startAleBrew = (LinearLayout) findViewById(R.id.select_program_start_ale_brew);
        if (startAleBrew != null) {
            startAleBrew.setOnClickListener((View v) -> {
                optionListener.invoke(ProgramOption.AleBrew);
                dismiss();
            });
        }

        LinearLayout startCustomBrew = (LinearLayout) findViewById(R.id.select_program_start_custom_brew);
        if (startCustomBrew != null) {
            startCustomBrew.setOnClickListener((View v) -> {
                optionListener.invoke(ProgramOption.CustomBrew);
                dismiss();
            });
        }

        LinearLayout gotoShelf = (LinearLayout) findViewById(R.id.select_program_gotoshelf);
        if (gotoShelf != null) {
            gotoShelf.setOnClickListener((View v) -> {
                optionListener.invoke(ProgramOption.GoToShelf);
                dismiss();
            });
        }
    }
}
