/*
 * Unsubscribe action for the edit-text dialog: when the subscription ends it dismisses the dialog
 * it holds.
 */
package com.fentazo.app.util;

import androidx.appcompat.app.AlertDialog;

import rx.functions.Action0;

final class InputDismissAction implements Action0 {
    private final AlertDialog dialog;

    public final void call() {
        this.dialog.dismiss();
    }

    InputDismissAction(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
