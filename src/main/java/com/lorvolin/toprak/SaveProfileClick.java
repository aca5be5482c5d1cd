package com.lorvolin.toprak;

import android.content.DialogInterface;
import android.widget.EditText;

import lorvolin.lorvolin_2;

/**
 * Dialog-button handler holding the name field. The text is read at click time, not at
 * construction.
 */
public final class SaveProfileClick implements DialogInterface.OnClickListener {
    public final PadSettingsDialog dialog;
    public final EditText text;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(80, SaveProfileClick.class);
    }

    public SaveProfileClick(PadSettingsDialog dialog, EditText text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        dialog.saveProfileName(text, d, which);
    }
}
