/*
 * Fills home-screen hero widgets from the app's save directory. System updates, requestUpdate and
 * taps on the refresh button all reach updateAsync, which keeps the broadcast alive with goAsync
 * and hands a HeroWidgetUpdateTask to one shared background thread. That thread reads the save
 * summary once and builds a RemoteViews for each widget id. Subclasses choose only the layout and
 * how many hero columns it has.
 */
package com.lorvolin.toprak.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import lorvolin.lorvolin_2;

import com.lorvolin.toprak.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HeroWidgetProvider extends AppWidgetProvider {
    /**
     * A single thread shared by every subclass, so updates run one at a time in submission order
     * and save reads never overlap.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    /**
     * These per-column view ids are indexed by hero slot, so maxHeroes must not exceed their
     * length of three.
     */
    private static final int[] NAMES = {R.id.widget_name_0, R.id.widget_name_1, R.id.widget_name_2};
    private static final int[] STATS = {R.id.widget_stats_0, R.id.widget_stats_1, R.id.widget_stats_2};
    private static final int[] EXP = {R.id.widget_exp_0, R.id.widget_exp_1, R.id.widget_exp_2};
    private static final int[] GOLD = {R.id.widget_gold_0, R.id.widget_gold_1, R.id.widget_gold_2};
    private static final int[] COLUMNS = {R.id.widget_hero_0, R.id.widget_hero_1, R.id.widget_hero_2};

    @Override public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        updateAsync(context, ids);
    }

    /**
     * Catches the custom refresh action and updates every widget of this subclass; any other
     * broadcast goes to AppWidgetProvider, which dispatches standard updates to onUpdate.
     */
    @Override public final void onReceive(Context context, Intent intent) {
        if (ACTION_REFRESH.equals(intent.getAction())) {
            updateAsync(context, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass())));
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Sends a standard update broadcast to each of the two sizes with its current widget ids, so
     * each subclass re-renders through its own onUpdate.
     */
    public static void requestUpdate(Context context) {
        for (Class<?> size : new Class<?>[] {HeroWidget2x2Provider.class, HeroWidget4x2Provider.class}) {
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, size));
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, size)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        }
    }

    protected abstract int layoutResource();
    protected abstract int maxHeroes();

    /**
     * goAsync has to be called here, still inside the receiver callback; the PendingResult it
     * returns is finished by updateWidgets.
     */
    private void updateAsync(Context context, int[] ids) {
        IO.execute(new HeroWidgetUpdateTask(this, context, ids, goAsync()));
    }

    /**
     * The finally finishes the pending broadcast even if reading or rendering throws; a null
     * pendingResult lets callers run an update with no broadcast to finish.
     */
    void updateWidgets(Context context, int[] ids, BroadcastReceiver.PendingResult pendingResult) {
        try {
            // Read once and shared by every id in the batch.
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

    private RemoteViews render(Context context, int id, SaveSummaryReader.Result result) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutResource());
        views.setTextViewText(R.id.widget_title, context.getString(R.string.dmAndroidWidgetTitle));
        // Content shows only when the read succeeded and found at least one hero; otherwise the
        // message view shows either the error text or the empty text, each followed by its hint
        // line.
        boolean heroes = !result.error && !result.heroes.isEmpty();
        views.setViewVisibility(R.id.widget_content, heroes ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_message, heroes ? View.GONE : View.VISIBLE);
        if (!heroes) {
            views.setTextViewText(R.id.widget_message, result.error
                    ? context.getString(R.string.dmAndroidWidgetError) + "\n" + context.getString(R.string.dmAndroidWidgetErrorHint)
                    : context.getString(R.string.dmAndroidWidgetEmpty) + "\n" + context.getString(R.string.dmAndroidWidgetEmptyHint));
        }
        // With the 4x2 layout and two heroes, columns 0 and 1 are filled and column 2 becomes
        // INVISIBLE, which keeps its space in the layout, unlike GONE.
        for (int i = 0; i < maxHeroes(); i++) {
            boolean shown = heroes && i < result.heroes.size();
            views.setViewVisibility(COLUMNS[i], shown ? View.VISIBLE : View.INVISIBLE);
            if (!shown) continue;
            SaveSummaryReader.Hero hero = result.heroes.get(i);
            views.setTextViewText(NAMES[i], hero.name);
            // classIndex indexes CLASS_NAMES, so it must be between 0 and 7.
            views.setTextViewText(STATS[i], context.getString(R.string.dmAndroidWidgetStats,
                    context.getString(CLASS_NAMES[hero.classIndex]), hero.level));
            // A negative experience or gold value means unknown and shows placeholder text instead
            // of a number.
            views.setTextViewText(EXP[i], hero.experience < 0 ? context.getString(R.string.dmAndroidWidgetExpUnknown)
                    : context.getString(R.string.dmAndroidWidgetExp, hero.experience));
            views.setTextViewText(GOLD[i], hero.gold < 0 ? context.getString(R.string.dmAndroidWidgetGoldUnknown)
                    : context.getString(R.string.dmAndroidWidgetGold, hero.gold));
        }
        // The footer switches to the partial text when the reader marked the result as partial.
        views.setTextViewText(R.id.widget_footer, context.getString(result.partial
                ? R.string.dmAndroidWidgetPartial : R.string.dmAndroidWidgetFooter));
        // The refresh intent targets this concrete subclass, so a tap updates only widgets of the
        // same size; request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per class.
        Intent refresh = new Intent(context, getClass()).setAction(ACTION_REFRESH);
        views.setOnClickPendingIntent(R.id.widget_refresh, PendingIntent.getBroadcast(context, 0, refresh,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return views;
    }

    private static final String ACTION_REFRESH = "com.lorvolin.toprak.widget.REFRESH";

    /**
     * The array position is the hero's classIndex: 0 is Amazon and 7 is Warlock.
     */
    private static final int[] CLASS_NAMES = {
            R.string.dmAndroidWidgetClassAmazon,   R.string.dmAndroidWidgetClassSorceress,
            R.string.dmAndroidWidgetClassNecromancer, R.string.dmAndroidWidgetClassPaladin,
            R.string.dmAndroidWidgetClassBarbarian, R.string.dmAndroidWidgetClassDruid,
            R.string.dmAndroidWidgetClassAssassin, R.string.dmAndroidWidgetClassWarlock,
    };

    static { lorvolin_2.register(137, HeroWidgetProvider.class); }
}
