package com.lorvolin.toprak;

import android.widget.TextView;

import lorvolin.lorvolin_2;

/**
 * Ties one chip view to one control. The view and control never change after construction.
 */
public final class ChipRefreshRunnable implements Runnable {
    public final PadSettingsDialog dialog;
    public final TextView view;
    public final PadSettings.Control control;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(106, ChipRefreshRunnable.class);
    }

    public ChipRefreshRunnable(PadSettingsDialog dialog, TextView view, PadSettings.Control control) {
        this.dialog = dialog;
        this.view = view;
        this.control = control;
    }

    @Override
    public final void run() {
        dialog.refreshChipStyle(view, control);
    }
}
