/*
 * Runs LauncherActivity under Robolectric on a 640 by 360 landscape mdpi screen with native
 * graphics, draws its views into a bitmap and checks pixels where the pad's images should fall.
 * start, screen and touch are reused by PadSettingsDialogTest. The tests cover the default layout,
 * a saved layout, pressed art with vibration on touch, and moving a control in edit mode until
 * Done writes it to pad.json.
 */
package com.lorvolin.toprak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start. startDrawsThePad also writes target/launcher.png, the screen it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LauncherActivityTest {
    /**
     * The colour LauncherActivity paints behind the pad; a pixel equal to it means no control was
     * drawn there.
     */
    static final int BACKGROUND = 0xFF14181F;

    static VirtualPad start() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The pad is the content frame's only child.
        return (VirtualPad) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static Bitmap screen(View view) throws Exception {
        View root = view.getRootView();
        // The tree is measured and laid out by hand before drawing because every size and position
        // in the pad comes from its width and height.
        root.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 640, 360);
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each touch is a single pointer with id 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test public void startDrawsThePad() throws Exception {
        Bitmap screen = screen(start());
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No pad.json: the defaults, A at (0.92, 0.56) at opacity 0.6, X at (0.84, 0.40) hidden.
        assertEquals(Math.round(0x8B * 0.6f + 0x18 * 0.4f), Color.green(screen.getPixel(589 + 15, 202)), 2f);
        // X's default place is (0.84 * 640, 0.40 * 360) = (537.6, 144), and X is hidden, so the
        // pixel there is background.
        assertEquals(BACKGROUND, screen.getPixel(538 + 14, 144));

        PadSettings settings = PadSettings.defaults();
        settings.opacity = 1f;
        settings.get(PadSettings.B).visible = false;
        settings.get(PadSettings.X).visible = true;
        settings.get(PadSettings.X).alpha = 0.5f;
        settings.get(PadSettings.A).size = 0.2f;
        // The file is saved before a new activity starts because the pad reads it only when it is
        // built.
        settings.save(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pad.json"));
        screen = screen(start());
        // A's radius is now 0.1 * 360 = 36 px: the sample 30 px right of its centre lies past the
        // default size.
        assertEquals(0xFF2E8B4A, screen.getPixel(589 + 30, 202));
        // With B hidden, this point gives only background.
        assertEquals(BACKGROUND, screen.getPixel(538 + 14, 259));
        int pixel = screen.getPixel(538 + 14, 144);
        // X's own alpha of 0.5 overrides opacity 1, so each channel lands halfway between the
        // image and the background.
        assertEquals((0x2F + 0x14) / 2f, Color.red(pixel), 2f);
        assertEquals((0xB0 + 0x1F) / 2f, Color.blue(pixel), 2f);
    }

    @Test public void touchedControlShowsPressedAndVibrates() throws Exception {
        VirtualPad pad = start();
        screen(pad);
        // A's centre; default settings have haptics on.
        touch(pad, MotionEvent.ACTION_DOWN, 589, 202);
        // The pressed image's green, 0xD6, blended at the default opacity of 0.6.
        assertEquals(Math.round(0xD6 * 0.6f + 0x18 * 0.4f), Color.green(screen(pad).getPixel(589 + 15, 202)), 2f);
        assertTrue(shadowOf(pad.getContext().getSystemService(Vibrator.class)).isVibrating());
    }

    @Test public void editingMovesAControlAndDoneSavesIt() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pad.json");
        VirtualPad pad = start();
        screen(pad);
        // Edit mode is switched on directly, without going through the dialog.
        pad.setEditing(true);
        touch(pad, MotionEvent.ACTION_DOWN, 589, 202);
        // The drop at (160, 90) gives A a centre of 160 / 640 = 0.25 and 90 / 360 = 0.25.
        touch(pad, MotionEvent.ACTION_MOVE, 160, 90);
        touch(pad, MotionEvent.ACTION_UP, 160, 90);
        // Moving alone writes nothing; only Done saves.
        assertFalse(file.exists());
        // (320, 180) is the centre of the Done box.
        touch(pad, MotionEvent.ACTION_DOWN, 320, 180);
        touch(pad, MotionEvent.ACTION_UP, 320, 180);
        PadSettings.Control a = PadSettings.load(file).get(PadSettings.A);
        assertEquals(0.25f, a.cx, 0.001f);
        assertEquals(0.25f, a.cy, 0.001f);
        assertTrue(PadSettings.load(file).get(PadSettings.A).visible);
    }
}
