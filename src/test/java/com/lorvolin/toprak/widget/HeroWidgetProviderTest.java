/*
 * Places the 2x2 and 4x2 hero widgets through Robolectric's app widget shadow and checks what
 * their views show for a given "save" folder. Saves are built with SaveSummaryReaderTest's
 * helpers, each with a set modification time, so the order of heroes by age is fixed. The widget
 * views are filled after an IO worker reads the folder. So text polls: it idles the main looper,
 * reads the view and sleeps until the expected text appears or the tries run out.
 */
package com.lorvolin.toprak.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvolin.toprak.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The widgets as a user places them on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HeroWidgetProviderTest {
    final Context context = RuntimeEnvironment.getApplication();
    final Path saves = context.getFilesDir().toPath().resolve("save");
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    /**
     * The empty-state message and its hint, joined by a newline, as the message view shows them
     * when there are no heroes.
     */
    final String empty = context.getString(R.string.dmAndroidWidgetEmpty) + "\n" + context.getString(R.string.dmAndroidWidgetEmptyHint);

    /** Waits for the IO worker until the widget's view shows text in the view of id. */
    String text(int widget, int id, String expected) throws Exception {
        // Up to 250 rounds of 20 ms, about five seconds. Idling each round lets work posted to the
        // main thread reach the shadow's view.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String shown = ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
            if (shown.equals(expected)) return shown;
            Thread.sleep(20);
        }
        // On timeout it returns what is shown, so the caller's assertEquals reports the actual
        // text.
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    /**
     * Every hero is written at level 10; null stats means the save has no stats marker.
     */
    void hero(String file, int version, String name, int classIndex, long[][] stats, long modified) throws Exception {
        Files.createDirectories(saves);
        SaveSummaryReaderTest.write(saves.resolve(file), SaveSummaryReaderTest.save(version, name, classIndex, 10, stats), modified);
    }

    /**
     * Stats pairs are read as id 13 then experience 1500, id 14 then gold 42, then the 0x1FF end.
     * Cem has only one field and no end, so his experience and gold show as unknown and the footer
     * shows the partial note. Deniz is the oldest of four, so the three slots hold Ana (4000),
     * Bora (3000) and Cem (2000), and Bora's class 5 shows as "Druid, level 10".
     */
    @Test public void wideWidgetShowsThreeHeroesAndThePartialNote() throws Exception {
        long[][] stats = {{13, 9}, {1500, 32}, {14, 9}, {42, 25}, {0x1FF, 9}};
        hero("a.d2s", 0x60, "Ana", 0, stats, 4000);
        hero("b.d2s", 0x62, "Bora", 5, stats, 3000);
        hero("c.d2s", 0x62, "Cem", 7, new long[][] {{99, 9}}, 2000);
        hero("d.d2s", 0x62, "Deniz", 1, stats, 1000);
        int id = widgets.createWidgets(HeroWidget4x2Provider.class, R.layout.widget_4x2, 1)[0];
        // Waits until the third slot shows Cem, then reads the other slots from the same view.
        assertEquals("Cem", text(id, R.id.widget_name_2, "Cem"));
        View view = widgets.getViewFor(id);
        assertEquals("Ana", ((TextView) view.findViewById(R.id.widget_name_0)).getText().toString());
        assertEquals("Druid, level 10", ((TextView) view.findViewById(R.id.widget_stats_1)).getText().toString());
        assertEquals("Experience 1,500", ((TextView) view.findViewById(R.id.widget_exp_0)).getText().toString());
        assertEquals("Gold 42", ((TextView) view.findViewById(R.id.widget_gold_1)).getText().toString());
        assertEquals(context.getString(R.string.dmAndroidWidgetExpUnknown),
                ((TextView) view.findViewById(R.id.widget_exp_2)).getText().toString());
        assertEquals(context.getString(R.string.dmAndroidWidgetGoldUnknown),
                ((TextView) view.findViewById(R.id.widget_gold_2)).getText().toString());
        assertEquals(context.getString(R.string.dmAndroidWidgetPartial),
                ((TextView) view.findViewById(R.id.widget_footer)).getText().toString());
    }

    /**
     * With no folder the message shows the empty text and the content is hidden. After two saves
     * are written, the refresh tap reads again and the newer file (Yeni, 2000) takes the single
     * slot.
     */
    @Test public void smallWidgetShowsTheNewestHeroAndRefreshReadsAgain() throws Exception {
        int id = widgets.createWidgets(HeroWidget2x2Provider.class, R.layout.widget_2x2, 1)[0];
        assertEquals(empty, text(id, R.id.widget_message, empty));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_content).getVisibility());

        hero("old.d2s", 0x60, "Eski", 2, null, 1000);
        hero("new.d2s", 0x62, "Yeni", 3, null, 2000);
        widgets.getViewFor(id).findViewById(R.id.widget_refresh).performClick();
        assertEquals("Yeni", text(id, R.id.widget_name_0, "Yeni"));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_content).getVisibility());
    }

    /**
     * One requestUpdate call must reach widgets of both provider classes.
     */
    @Test public void requestUpdateUpdatesBothSizes() throws Exception {
        int small = widgets.createWidgets(HeroWidget2x2Provider.class, R.layout.widget_2x2, 1)[0];
        int wide = widgets.createWidgets(HeroWidget4x2Provider.class, R.layout.widget_4x2, 1)[0];
        assertEquals(empty, text(small, R.id.widget_message, empty));
        assertEquals(empty, text(wide, R.id.widget_message, empty));
        hero("a.d2s", 0x62, "Ayla", 6, null, 1000);
        HeroWidgetProvider.requestUpdate(context);
        assertEquals("Ayla", text(small, R.id.widget_name_0, "Ayla"));
        assertEquals("Ayla", text(wide, R.id.widget_name_0, "Ayla"));
    }

    /**
     * A plain file named "save" stands where the folder should be, which gives the error message
     * and its hint instead of the empty text.
     */
    @Test public void unreadableFolderShowsTheError() throws Exception {
        Files.createDirectories(saves.getParent());
        new File(saves.toString()).createNewFile();
        int id = widgets.createWidgets(HeroWidget4x2Provider.class, R.layout.widget_4x2, 1)[0];
        String error = context.getString(R.string.dmAndroidWidgetError) + "\n" + context.getString(R.string.dmAndroidWidgetErrorHint);
        assertEquals(error, text(id, R.id.widget_message, error));
    }
}
