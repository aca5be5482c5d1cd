package com.lorvolin.toprak;

import android.view.View;

import lorvolin.lorvolin_2;

/**
 * Holds the control to flip and the runnable that restyles its chip. Both are fixed per chip.
 */
public final class ChipToggleClick implements View.OnClickListener {
    public final PadSettingsDialog dialog;
    public final PadSettings.Control control;
    public final Runnable runnable;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(107, ChipToggleClick.class);
    }

    public ChipToggleClick(PadSettingsDialog dialog, PadSettings.Control control, Runnable runnable) {
        this.dialog = dialog;
        this.control = control;
        this.runnable = runnable;
    }

    @Override
    public final void onClick(View v) {
        dialog.toggleChip(control, runnable, v);
    }
}
