package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

/**
 * Float sink bound to one dialog, fixed at construction.
 */
public final class DeadZoneSink implements PadSettingsDialog.FloatSink {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(91, DeadZoneSink.class);
    }

    public DeadZoneSink(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void set(float v) {
        dialog.setDeadZone(v);
    }
}
