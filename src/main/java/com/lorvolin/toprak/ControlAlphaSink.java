package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

/**
 * Alpha sink for one control, fixed at construction.
 */
public final class ControlAlphaSink implements PadSettingsDialog.FloatSink {
    public final PadSettingsDialog dialog;
    public final PadSettings.Control control;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(115, ControlAlphaSink.class);
    }

    public ControlAlphaSink(PadSettingsDialog dialog, PadSettings.Control control) {
        this.dialog = dialog;
        this.control = control;
    }

    @Override
    public final void set(float v) {
        dialog.setControlAlpha(control, v);
    }
}
