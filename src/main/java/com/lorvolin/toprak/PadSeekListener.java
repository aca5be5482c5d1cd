package com.lorvolin.toprak;

import android.widget.SeekBar;
import android.widget.TextView;

import lorvolin.lorvolin_2;

/**
 * One listener per slider. It keeps that slider's lo..hi range, its sink and its label.
 */
class PadSeekListener implements SeekBar.OnSeekBarChangeListener {
    final PadSettingsDialog owner;
    final PadSettingsDialog.FloatSink sink;
    /**
     * lo and hi are final, so a slider's range never changes after construction.
     */
    final float lo;
    final float hi;
    final TextView pct;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(122, PadSeekListener.class);
    }

    PadSeekListener(PadSettingsDialog owner, PadSettingsDialog.FloatSink sink, float lo, float hi, TextView pct) {
        this.owner = owner;
        this.sink = sink;
        this.lo = lo;
        this.hi = hi;
        this.pct = pct;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        float value = lo + (hi - lo) * progress / bar.getMax();
        pct.setText(Math.round(value * 100f) + "%");
        sink.set(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
