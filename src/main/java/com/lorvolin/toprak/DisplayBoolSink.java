package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

/**
 * Boolean sink bound to one dialog, fixed at construction.
 */
public final class DisplayBoolSink implements PadSettingsDialog.BoolSink {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(102, DisplayBoolSink.class);
    }

    public DisplayBoolSink(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void set(boolean b) {
        dialog.setBrightnessAuto(b);
    }
}
