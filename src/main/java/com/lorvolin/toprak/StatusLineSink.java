package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

/**
 * Boolean sink bound to one dialog, fixed at construction.
 */
public final class StatusLineSink implements PadSettingsDialog.BoolSink {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(103, StatusLineSink.class);
    }

    public StatusLineSink(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void set(boolean b) {
        dialog.setStatusLine(b);
    }
}
