/*
 * Shows a VirtualPad as the activity's whole content on a dark background, and passes each
 * activity result on to SaveBackup.onResult with its request code, result code and intent.
 */
package com.lorvolin.toprak;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The app's start: a full-screen on-screen pad over a plain background. */
public final class LauncherActivity extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VirtualPad pad = new VirtualPad(this);
        // The background is painted before the pad's onDraw, so it shows wherever no control, gear
        // or edit overlay is drawn.
        pad.setBackgroundColor(0xFF14181F);
        setContentView(pad);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SaveBackup.onResult(this, requestCode, resultCode, data);
    }
}
