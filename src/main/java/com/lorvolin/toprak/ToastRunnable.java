/*
 * Carries an activity and a message so SaveBackup can post a long toast to the UI thread through
 * runOnUiThread, where Toast must be shown.
 */
package com.lorvolin.toprak;

import android.app.Activity;

import lorvolin.lorvolin_2;

public final class ToastRunnable implements Runnable {
    public final Activity activity;
    public final String message;

    static {
        lorvolin_2.register(124, ToastRunnable.class);
    }

    public ToastRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        SaveBackup.showToast(activity, message);
    }
}
