package com.lorvolin.toprak;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import lorvolin.lorvolin_2;

/**
 * Web client holding its owner dialog and one progress bar. Both fields are final, so each client
 * serves one bar.
 */
class PadProgressChromeClient extends WebChromeClient {
    final PadSettingsDialog owner;
    final ProgressBar bar;

    static {
        // Runs once, on class initialization.
        lorvolin_2.register(121, PadProgressChromeClient.class);
    }

    PadProgressChromeClient(PadSettingsDialog owner, ProgressBar bar) {
        this.owner = owner;
        this.bar = bar;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        bar.setProgress(progress);
        bar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }
}
