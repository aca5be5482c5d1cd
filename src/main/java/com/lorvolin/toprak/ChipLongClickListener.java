package com.lorvolin.toprak;

import android.view.View;

import lorvolin.lorvolin_2;

/**
 * Long-press handler bound to a single control and dialog, fixed at construction.
 */
public final class ChipLongClickListener implements View.OnLongClickListener {
    public final PadSettingsDialog dialog;
    public final PadSettings.Control control;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(108, ChipLongClickListener.class);
    }

    public ChipLongClickListener(PadSettingsDialog dialog, PadSettings.Control control) {
        this.dialog = dialog;
        this.control = control;
    }

    @Override
    public final boolean onLongClick(View v) {
        return dialog.onChipLongClick(control, v);
    }
}
