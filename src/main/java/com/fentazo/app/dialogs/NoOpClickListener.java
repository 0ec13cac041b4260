/*
 * Shared click listener that does nothing, for dialog buttons whose only effect should be the
 * dialog closing itself.
 */
package com.fentazo.app.dialogs;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface d, int i) { }
}
