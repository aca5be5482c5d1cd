package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

/**
 * Size sink for one control, fixed at construction.
 */
public final class ControlSizeSink implements PadSettingsDialog.FloatSink {
    public final PadSettingsDialog dialog;
    public final PadSettings.Control control;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(113, ControlSizeSink.class);
    }

    public ControlSizeSink(PadSettingsDialog dialog, PadSettings.Control control) {
        this.dialog = dialog;
        this.control = control;
    }

    @Override
    public final void set(float v) {
        dialog.setControlSize(control, v);
    }
}
