package com.lorvolin.toprak;

import android.view.View;

import lorvolin.lorvolin_2;

/**
 * Click handler bound to one dialog for its whole life.
 */
public final class AskProfileClick implements View.OnClickListener {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(82, AskProfileClick.class);
    }

    public AskProfileClick(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.onAskProfileName(v);
    }
}
