package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

/**
 * Visibility sink for one control. Dialog and control are fixed at construction.
 */
public final class ControlVisibilitySink implements PadSettingsDialog.BoolSink {
    public final PadSettingsDialog dialog;
    public final PadSettings.Control control;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(111, ControlVisibilitySink.class);
    }

    public ControlVisibilitySink(PadSettingsDialog dialog, PadSettings.Control control) {
        this.dialog = dialog;
        this.control = control;
    }

    @Override
    public final void set(boolean b) {
        dialog.setControlVisible(control, b);
    }
}
