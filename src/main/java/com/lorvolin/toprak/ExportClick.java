package com.lorvolin.toprak;

import android.view.View;

import lorvolin.lorvolin_2;

/**
 * Click handler bound to one dialog, fixed at construction.
 */
public final class ExportClick implements View.OnClickListener {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(83, ExportClick.class);
    }

    public ExportClick(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.onExportClick(v);
    }
}
