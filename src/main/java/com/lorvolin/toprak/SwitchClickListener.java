package com.lorvolin.toprak;

import android.view.View;
import android.widget.Switch;

import lorvolin.lorvolin_2;

/**
 * Click handler bound to one switch, fixed at construction.
 */
public final class SwitchClickListener implements View.OnClickListener {
    public final Switch s;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(101, SwitchClickListener.class);
    }

    public SwitchClickListener(Switch s) {
        this.s = s;
    }

    @Override
    public final void onClick(View v) {
        PadSettingsDialog.onSwitchClick(s, v);
    }
}
