package com.lorvolin.toprak;

import android.view.View;

import lorvolin.lorvolin_2;

/**
 * Click handler holding the dialog it acts on, fixed at construction.
 */
public final class EditLayoutClick implements View.OnClickListener {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(117, EditLayoutClick.class);
    }

    public EditLayoutClick(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.closeAndEditLayout(v);
    }
}
