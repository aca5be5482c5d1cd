package com.lorvolin.toprak;

import android.view.View;
import android.widget.TextView;

import lorvolin.lorvolin_2;

/**
 * Every segment of one group shares the same views array and sink. Only index differs, and it must
 * lie within views.
 */
public final class SegmentClick implements View.OnClickListener {
    public final PadSettingsDialog dialog;
    public final TextView[] views;
    public final int index;
    public final PadSettingsDialog.IntSink sink;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(120, SegmentClick.class);
    }

    public SegmentClick(PadSettingsDialog dialog, TextView[] views, int index, PadSettingsDialog.IntSink sink) {
        this.dialog = dialog;
        this.views = views;
        this.index = index;
        this.sink = sink;
    }

    @Override
    public final void onClick(View v) {
        dialog.onSegmentClick(views, index, sink, v);
    }
}
