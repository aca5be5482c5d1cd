/*
 * Carries one widget update from HeroWidgetProvider.updateAsync onto the shared background thread;
 * run calls updateWidgets with the stored context, ids and pending broadcast result, and
 * updateWidgets finishes that result when it is done.
 */
package com.lorvolin.toprak.widget;

import android.content.BroadcastReceiver;
import android.content.Context;

import lorvolin.lorvolin_2;

public final class HeroWidgetUpdateTask implements Runnable {
    public final HeroWidgetProvider provider;
    public final Context context;
    public final int[] ids;
    public final BroadcastReceiver.PendingResult result;

    public HeroWidgetUpdateTask(HeroWidgetProvider provider, Context context, int[] ids, BroadcastReceiver.PendingResult result) {
        this.provider = provider;
        this.context = context;
        this.ids = ids;
        this.result = result;
    }

    @Override public final void run() {
        provider.updateWidgets(context, ids, result);
    }
    static { lorvolin_2.register(138, HeroWidgetUpdateTask.class); }
}
