package com.fentazo.app.util;

import android.content.DialogInterface;

import rx.SingleSubscriber;

// Negative button listener that does nothing; the subscriber gets no result
final class NoOpClickListener implements DialogInterface.OnClickListener {
    private final SingleSubscriber subscriber;

    /**
     * The button still closes the dialog. The Single stays pending until the subscriber
     * unsubscribes.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
    }

    NoOpClickListener(SingleSubscriber subscriber) {
        this.subscriber = subscriber;
    }
}
