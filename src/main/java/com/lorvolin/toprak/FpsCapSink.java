package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

/**
 * Int sink bound to one dialog. It receives a segment position.
 */
public final class FpsCapSink implements PadSettingsDialog.IntSink {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(99, FpsCapSink.class);
    }

    public FpsCapSink(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void set(int i) {
        dialog.setFpsCap(i);
    }
}
