package com.fentazo.app.activities;

import android.app.ProgressDialog;

import rx.l.b_2;

/**
 * Only dismisses the dialog; the error itself is neither logged nor shown.
 */
final class DismissOnErrorListener implements b_2<Throwable> {
    final ProgressDialog dialog;

    @Override
    public final void call(Throwable error) {
        dialog.dismiss();
    }

    DismissOnErrorListener(ProgressDialog dialog) {
        this.dialog = dialog;
    }
}
