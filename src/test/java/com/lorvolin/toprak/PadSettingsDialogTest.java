/*
 * Opens the settings dialog by tapping the pad's gear at (320, 28), then drives it by finding
 * views by their text and walking up the layout around them. The tests check that sliders,
 * toggles, segments and chips write straight into pad.settings(), that nothing is saved until
 * Close, that display choices reach the window's attributes, that profiles save, load and delete,
 * and that the site tab's back key goes back inside its WebView. toggle and slider depend on the
 * dialog's row layout: a title's grandparent is its row, and that row's third child is the slider.
 */
package com.lorvolin.toprak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings dialog, opened from the pad's gear as a user opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PadSettingsDialogTest {
    /**
     * The file the pad loads from; tests check that it stays absent until the dialog closes.
     */
    final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pad.json");
    VirtualPad pad;
    Dialog dialog;

    /**
     * screen() lays the pad out first so the gear's hit circle, centred at (320, 28.8) with radius
     * 18, has real coordinates.
     */
    @Before public void openFromTheGear() throws Exception {
        pad = LauncherActivityTest.start();
        LauncherActivityTest.screen(pad);
        LauncherActivityTest.touch(pad, MotionEvent.ACTION_DOWN, 320, 28);
        LauncherActivityTest.touch(pad, MotionEvent.ACTION_UP, 320, 28);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    /**
     * Searches depth first, testing the view itself before its children in order, and returns the
     * first match or null.
     */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    static TextView find(View view, String text) {
        // Matches on exact text and on any TextView, which includes buttons.
        return (TextView) find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    TextView find(int text) {
        return find(dialog.getWindow().getDecorView(), pad.getContext().getString(text));
    }

    void click(int text) {
        find(text).performClick();
        // Idling the main looper runs posted work, such as a tab switch, before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A toggle's row holds its texts; clicking the row flips its switch. */
    void toggle(int title) {
        ((View) find(title).getParent().getParent()).performClick();
    }

    SeekBar slider(int title) {
        // The slider sits in the third position of the row that holds the title.
        return (SeekBar) ((ViewGroup) find(title).getParent().getParent()).getChildAt(2);
    }

    @Test public void changesGoIntoTheLiveSettingsAndAreSavedOnClose() throws Exception {
        click(R.string.pad_tab_look);
        // The new value reaches the live settings and the percentage label while the dialog is
        // still open.
        slider(R.string.pad_opacity).setProgress(50);
        assertEquals(0.55f, pad.settings().opacity, 0.001f);
        assertNotNull(find(dialog.getWindow().getDecorView(), "55%"));
        slider(R.string.pad_size).setProgress(100);
        // Full progress gives the largest scale, 1.6.
        assertEquals(1.6f, pad.settings().scale, 0.001f);
        click(R.string.pad_tab_stick);
        slider(R.string.pad_deadzone).setProgress(0);
        toggle(R.string.pad_floating);
        click(R.string.pad_tab_general);
        toggle(R.string.pad_show);
        toggle(R.string.pad_haptic);
        // Nothing is written while the dialog is open.
        assertFalse(file.exists());
        click(R.string.pad_close);
        assertFalse(dialog.isShowing());
        PadSettings saved = PadSettings.load(file);
        assertFalse(saved.show);
        assertFalse(saved.haptic);
        assertFalse(saved.floatingStick);
        assertEquals(0f, saved.deadZone, 0f);
        assertEquals(0.55f, saved.opacity, 0.001f);

        // show is now off, yet the gear still opens the dialog, because VirtualPad tests the gear
        // before its controls and draws it regardless of show.
        openFromTheGear();
        assertNotNull(find(R.string.pad_show));
    }

    @Test public void displaySegmentsAndBrightnessReachTheWindow() {
        click(R.string.pad_tab_display);
        // The 40 fps note appears only once 40 is chosen.
        assertNull(find(R.string.pad_fps40_note));
        find(dialog.getWindow().getDecorView(), "40").performClick();
        assertEquals(40, pad.settings().fpsCap);
        assertNotNull(find(R.string.pad_fps40_note));
        find(dialog.getWindow().getDecorView(), "30").performClick();
        assertEquals(30, pad.settings().fpsCap);
        find(dialog.getWindow().getDecorView(), "120 Hz").performClick();
        assertEquals(120, pad.settings().displayHz);
        // The level slider appears only after the brightness toggle is turned on.
        assertNull(find(R.string.pad_bright_level));
        toggle(R.string.pad_bright_t);
        slider(R.string.pad_bright_level).setProgress(100);
        toggle(R.string.pad_status_t);
        assertTrue(pad.settings().statusLine);
        Activity activity = (Activity) pad.getContext();
        // Full progress gives brightness 1, and applyDisplay has put it and the 120 Hz rate on the
        // window.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(120f, activity.getWindow().getAttributes().preferredRefreshRate, 0f);
    }

    @Test public void chipsShowHideAndOpenTheirPage() throws Exception {
        click(R.string.pad_tab_buttons);
        // A chip's text is the control's id followed by its action.
        TextView chip = find(dialog.getWindow().getDecorView(), "A " + pad.getContext().getString(R.string.pad_act_interact));
        // A click toggles the control's visibility; a long click opens its page.
        chip.performClick();
        assertFalse(pad.settings().get(PadSettings.A).visible);
        chip.performLongClick();
        toggle(R.string.pad_btn_visible);
        assertTrue(pad.settings().get(PadSettings.A).visible);
        toggle(R.string.pad_btn_own_alpha);
        // Turning on an own alpha starts it at the current global opacity.
        assertEquals(pad.settings().opacity, pad.settings().get(PadSettings.A).alpha, 0f);
        slider(R.string.pad_btn_size).setProgress(100);
        // Full progress gives a size of 0.4.
        assertEquals(0.4f, pad.settings().get(PadSettings.A).size, 0.001f);
        click(R.string.pad_buttons);
        pad.settings().opacity = 0.2f;
        // Reset all brings back the defaults: opacity 0.6 and A at size 0.12.
        click(R.string.pad_reset_all);
        assertEquals(0.6f, pad.settings().opacity, 0f);
        assertEquals(0.12f, pad.settings().get(PadSettings.A).size, 0f);

        // Edit closes the dialog and puts the pad in edit mode; (275, 165) lies inside the Done
        // box, from x 269.6 to 370.4 and y 158.4 to 201.6, and shows its blue.
        click(R.string.pad_edit);
        assertFalse(dialog.isShowing());
        Bitmap screen = LauncherActivityTest.screen(pad);
        assertEquals(0xFF3F7FD9, screen.getPixel(275, 165));
    }

    void answerProfileName(String name) {
        click(R.string.pad_profile_save);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(name);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void profilesSaveLoadAndDelete() {
        click(R.string.pad_tab_buttons);
        assertNotNull(find(R.string.pad_profiles_empty));
        // A name that cleans down to nothing saves no profile.
        answerProfileName(" ?! ");
        assertEquals(0, PadSettings.profiles(pad.getContext()).length);
        pad.settings().opacity = 0.3f;
        answerProfileName("Race 1");
        assertEquals("Profile Race 1 saved", ShadowToast.getTextOfLatestToast());
        assertNull(find(R.string.pad_profiles_empty));
        pad.settings().opacity = 0.9f;
        click(R.string.pad_profile_load);
        assertEquals(0.3f, pad.settings().opacity, 0f);
        assertEquals("Profile Race 1 loaded", ShadowToast.getTextOfLatestToast());
        click(R.string.pad_profile_delete);
        // Delete asks first, and the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PadSettings.profiles(pad.getContext()).length);
        assertNotNull(find(R.string.pad_profiles_empty));
    }

    @Test public void siteTabShowsTheMakersPageAndBackGoesBackInsideIt() {
        click(R.string.pad_tab_site);
        WebView web = (WebView) find(dialog.getWindow().getDecorView(), v -> v instanceof WebView);
        assertEquals("https://vendor.example/", shadowOf(web).getLastLoadedUrl());
        // The web view's sibling, second in their parent, is the loading bar.
        View bar = ((ViewGroup) web.getParent()).getChildAt(1);
        // Loading at 100% hides the bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(web).setCanGoBack(true);
        // With history to go back to, the back key is handled by the page, which goes back once,
        // and the dialog stays open.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(dialog.isShowing());
    }
}
