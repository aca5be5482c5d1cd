package com.lorvolin.toprak;

import android.widget.CompoundButton;

import lorvolin.lorvolin_2;

/**
 * Forwards a switch's checked changes to the single sink it was built with.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final PadSettingsDialog.BoolSink sink;

    static {
        // Runs once, on class initialization, before any instance exists.
        lorvolin_2.register(90, CheckedChangeListener.class);
    }

    public CheckedChangeListener(PadSettingsDialog.BoolSink sink) {
        this.sink = sink;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean val) {
        PadSettingsDialog.onToggle(sink, b, val);
    }
}
