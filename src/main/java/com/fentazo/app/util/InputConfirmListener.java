/*
 * Positive-button handler for the edit-text dialog that reads the EditText when clicked and
 * completes the dialog's Single with either the text or an error.
 */
package com.fentazo.app.util;

import android.content.DialogInterface;
import android.widget.EditText;

import rx.SingleSubscriber;

final class InputConfirmListener implements DialogInterface.OnClickListener {
    private final EditText input;
    private final SingleSubscriber subscriber;

    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only empty text fails; whitespace counts as input.
        if (!this.input.getText().toString().equals("")) {
            this.subscriber.onSuccess(this.input.getText().toString());
        } else {
            this.subscriber.onError(new Exception("No input"));
        }
    }

    InputConfirmListener(EditText input, SingleSubscriber subscriber) {
        this.input = input;
        this.subscriber = subscriber;
    }
}
