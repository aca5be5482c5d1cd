package com.lorvolin.toprak;

import android.view.View;

import lorvolin.lorvolin_2;

/**
 * Click handler holding one dialog instance, fixed at construction.
 */
public final class DismissClick implements View.OnClickListener {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(112, DismissClick.class);
    }

    public DismissClick(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismissDialog(v);
    }
}
