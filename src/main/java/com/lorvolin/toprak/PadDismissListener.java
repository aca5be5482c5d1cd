package com.lorvolin.toprak;

import android.content.DialogInterface;

import lorvolin.lorvolin_2;

/**
 * Dismiss listener bound to one dialog. It fires on every dismissal path.
 */
public final class PadDismissListener implements DialogInterface.OnDismissListener {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(105, PadDismissListener.class);
    }

    public PadDismissListener(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        dialog.onDialogDismissed(d);
    }
}
