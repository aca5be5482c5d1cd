package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

/**
 * Int sink bound to one dialog. It receives a segment position.
 */
public final class DisplayHzSink implements PadSettingsDialog.IntSink {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(100, DisplayHzSink.class);
    }

    public DisplayHzSink(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void set(int i) {
        dialog.setDisplayHz(i);
    }
}
