/*
 * Error callback for an Rx subscription that dismisses the given progress dialog and otherwise
 * ignores the throwable.
 */
package com.fentazo.app.activities;

import android.app.ProgressDialog;

import rx.functions.Action1;

final class DismissOnErrorListener implements Action1<Throwable> {
    final ProgressDialog dialog;

    @Override
    public final void call(Throwable error) {
        dialog.dismiss();
    }

    DismissOnErrorListener(ProgressDialog dialog) {
        this.dialog = dialog;
    }
}
