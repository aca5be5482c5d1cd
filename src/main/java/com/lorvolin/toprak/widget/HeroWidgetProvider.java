package com.lorvolin.toprak.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import lorvolin.lorvolin_2;

import com.lorvolin.toprak.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HeroWidgetProvider extends AppWidgetProvider {
    /**
     * Static, so every provider subclass shares this one worker thread, and queued work runs one
     * task at a time.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    /**
     * Index i in each of these arrays belongs to the same hero column, so all five arrays must
     * keep the same length and order.
     */
    private static final int[] NAMES = {R.id.widget_name_0, R.id.widget_name_1, R.id.widget_name_2};
    private static final int[] STATS = {R.id.widget_stats_0, R.id.widget_stats_1, R.id.widget_stats_2};
    private static final int[] EXP = {R.id.widget_exp_0, R.id.widget_exp_1, R.id.widget_exp_2};
    private static final int[] GOLD = {R.id.widget_gold_0, R.id.widget_gold_1, R.id.widget_gold_2};
    private static final int[] COLUMNS = {R.id.widget_hero_0, R.id.widget_hero_1, R.id.widget_hero_2};

    @Override public final native void onUpdate(Context context, AppWidgetManager manager, int[] ids);
    @Override public final native void onReceive(Context context, Intent intent);
    public static native void requestUpdate(Context context);
    protected abstract int layoutResource();
    protected abstract int maxHeroes();

    private native void updateAsync(Context context, int[] ids);

    /**
     * Reads the save once and renders every id from that one result.
     */
    private void updateWidgets(Context context, int[] ids, BroadcastReceiver.PendingResult pendingResult) {
        try {
            SaveSummaryReader.Result result = SaveSummaryReader.read(context.getFilesDir().toPath().resolve("save"));
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            for (int id : ids) {
                manager.updateAppWidget(id, render(context, id, result));
            }
        } finally {
            if (pendingResult != null) {
                pendingResult.finish();
            }
        }
    }

    private native RemoteViews render(Context context, int id, SaveSummaryReader.Result result);

    private static final String ACTION_REFRESH = "com.lorvolin.toprak.widget.REFRESH";

    /**
     * Lookup is by position, so reordering changes which name each class index maps to.
     */
    private static final int[] CLASS_NAMES = {
            R.string.dmAndroidWidgetClassAmazon,   R.string.dmAndroidWidgetClassSorceress,
            R.string.dmAndroidWidgetClassNecromancer, R.string.dmAndroidWidgetClassPaladin,
            R.string.dmAndroidWidgetClassBarbarian, R.string.dmAndroidWidgetClassDruid,
            R.string.dmAndroidWidgetClassAssassin, R.string.dmAndroidWidgetClassWarlock,
    };

    static { lorvolin_2.register(137, HeroWidgetProvider.class); }
}
