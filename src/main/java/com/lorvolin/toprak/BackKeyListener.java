package com.lorvolin.toprak;

import android.content.DialogInterface;
import android.view.KeyEvent;

import lorvolin.lorvolin_2;

/**
 * Key listener bound to one dialog. It receives both down and up key events.
 */
public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(109, BackKeyListener.class);
    }

    public BackKeyListener(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        return dialog.onBackKey(d, keyCode, event);
    }
}
