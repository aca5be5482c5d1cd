package com.lorvolin.toprak;

import android.view.View;

import lorvolin.lorvolin_2;

/**
 * One instance per profile row. The cleaned name is fixed when the row is built.
 */
public final class DeleteProfileClick implements View.OnClickListener {
    public final PadSettingsDialog dialog;
    public final String cleanName;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(119, DeleteProfileClick.class);
    }

    public DeleteProfileClick(PadSettingsDialog dialog, String cleanName) {
        this.dialog = dialog;
        this.cleanName = cleanName;
    }

    @Override
    public final void onClick(View v) {
        dialog.confirmProfileDelete(cleanName, v);
    }
}
