package com.lorvolin.toprak;

import android.view.View;

import lorvolin.lorvolin_2;

/**
 * Each profile row gets its own instance, carrying the dialog and the already-cleaned profile
 * name.
 */
public final class LoadProfileClick implements View.OnClickListener {
    public final PadSettingsDialog dialog;
    public final String cleanName;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(118, LoadProfileClick.class);
    }

    public LoadProfileClick(PadSettingsDialog dialog, String cleanName) {
        this.dialog = dialog;
        this.cleanName = cleanName;
    }

    @Override
    public final void onClick(View v) {
        dialog.onLoadProfile(cleanName, v);
    }
}
