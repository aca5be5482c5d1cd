package com.lorvolin.toprak;

import android.view.View;

import lorvolin.lorvolin_2;

/**
 * Click handler tied to one dialog instance for its whole life.
 */
public final class ButtonsTabClick implements View.OnClickListener {
    public final PadSettingsDialog dialog;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(116, ButtonsTabClick.class);
    }

    public ButtonsTabClick(PadSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.openButtonsTab(v);
    }
}
