package com.lorvolin.toprak;

import android.view.View;

import lorvolin.lorvolin_2;

/**
 * Carries a fixed index for its dialog. Each instance is bound to one position.
 */
public final class IndexClick implements View.OnClickListener {
    public final PadSettingsDialog dialog;
    public final int index;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(93, IndexClick.class);
    }

    public IndexClick(PadSettingsDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        dialog.selectTab(index, v);
    }
}
