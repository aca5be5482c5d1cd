package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

/**
 * Alpha toggle sink for one control. Dialog and control are fixed at construction.
 */
public final class ControlAlphaToggleSink implements PadSettingsDialog.BoolSink {
    public final PadSettingsDialog dialog;
    public final PadSettings.Control control;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(114, ControlAlphaToggleSink.class);
    }

    public ControlAlphaToggleSink(PadSettingsDialog dialog, PadSettings.Control control) {
        this.dialog = dialog;
        this.control = control;
    }

    @Override
    public final void set(boolean b) {
        dialog.setControlAlphaToggled(control, b);
    }
}
