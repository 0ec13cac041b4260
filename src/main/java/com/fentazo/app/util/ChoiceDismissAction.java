/*
 * Unsubscribe action for the select dialog: ending the subscription dismisses the dialog it holds.
 */
package com.fentazo.app.util;

import androidx.appcompat.app.AlertDialog;

import rx.functions.Action0;

final class ChoiceDismissAction implements Action0 {
    final AlertDialog dialog;

    @Override
    public final void call() {
        dialog.dismiss();
    }

    ChoiceDismissAction(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
