/*
 * Robolectric tests of PadSettings and TextInputRules. They cover JSON save and load round trips,
 * defaults for a missing or broken pad.json, clamping on load and replacement of a layout whose
 * tag differs from the current one. They also cover named profiles in their own folder, deep
 * copying, per-control action names, and the cleaning and checking of names.
 */
package com.lorvolin.toprak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PadSettingsTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same pad.json that VirtualPad reads and writes.
     */
    final File file = new File(context.getFilesDir(), "pad.json");

    @Test public void saveThenLoadGivesTheSameSettings() {
        PadSettings settings = PadSettings.defaults();
        // Each field is set away from its default, so a load that ignored it would fail.
        settings.haptic = false;
        settings.fpsCap = 40;
        settings.displayHz = 120;
        settings.brightness = 0.3f;
        settings.deadZone = 0.2f;
        settings.get(PadSettings.ZR).visible = true;
        settings.get(PadSettings.ZR).cx = 0.5f;
        settings.get(PadSettings.ZR).alpha = 0.4f;
        settings.save(file);
        PadSettings loaded = PadSettings.load(file);
        assertFalse(loaded.haptic);
        assertEquals(40, loaded.fpsCap);
        assertEquals(120, loaded.displayHz);
        assertEquals(0.3f, loaded.brightness, 0f);
        assertEquals(0.2f, loaded.deadZone, 0f);
        PadSettings.Control zr = loaded.get(PadSettings.ZR);
        assertTrue(zr.visible);
        assertEquals(0.5f, zr.cx, 0f);
        assertEquals(0.4f, zr.alpha, 0f);
    }

    @Test public void missingOrBrokenFileGivesTheDefaults() throws Exception {
        PadSettings defaults = PadSettings.defaults();
        // Nothing has been written yet, so this is the missing-file case.
        assertEquals(defaults.opacity, PadSettings.load(file).opacity, 0f);
        // Unparsable JSON must also give the defaults, tagged with the current layout.
        Files.write(file.toPath(), "{not json".getBytes());
        PadSettings broken = PadSettings.load(file);
        assertEquals(defaults.controls.size(), broken.controls.size());
        assertEquals(PadSettings.currentTag(), broken.layoutTag);
    }

    @Test public void loadClampsAndReplacesALayoutOfAnotherGame() throws Exception {
        // dsr() carries another layout tag, so on load its controls are thrown away and replaced.
        PadSettings other = PadSettings.dsr();
        other.opacity = 7f;
        other.fpsCap = 45;
        other.get(PadSettings.X).cx = 0.33f;
        other.save(file);
        PadSettings loaded = PadSettings.load(file);
        // Global settings survive the replacement but are clamped: opacity 7 becomes 1, and an fps
        // cap of 45 is not kept, so it becomes 60.
        assertEquals(1f, loaded.opacity, 0f);
        assertEquals(60, loaded.fpsCap);
        assertEquals(PadSettings.currentTag(), loaded.layoutTag);
        // X returns to its default hidden state and place, even though the other layout moved it.
        assertFalse(loaded.get(PadSettings.X).visible);
        assertEquals(PadSettings.defaults().get(PadSettings.X).cx, loaded.get(PadSettings.X).cx, 0f);

        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        // With the current tag, the controls are kept this time, so the out-of-range values reach
        // the clamp.
        json.put("layoutTag", PadSettings.currentTag());
        json.getJSONArray("controls").getJSONObject(0).put("size", 9).put("cy", -2);
        Files.write(file.toPath(), json.toString().getBytes());
        PadSettings.Control first = PadSettings.load(file).controls.get(0);
        // A size of 9 is clamped to 0.4, and a cy of -2 is clamped to 0.
        assertEquals(0.4f, first.size, 0f);
        assertEquals(0f, first.cy, 0f);
    }

    @Test public void profilesSaveListLoadAndDelete() throws Exception {
        PadSettings settings = PadSettings.defaults();
        settings.scale = 1.5f;
        // The slash is dropped when the name is cleaned, so this profile is stored and listed as
        // "bside".
        settings.saveProfile(context, "b/side");
        settings.scale = 0.7f;
        settings.saveProfile(context, "Alpha");
        // A file that is not a profile shares the folder but must not be listed.
        Files.write(new File(PadSettings.profileDir(context), "notes.txt").toPath(), new byte[1]);
        assertArrayEquals(new String[] {"Alpha", "bside"}, PadSettings.profiles(context));

        PadSettings target = PadSettings.defaults();
        // A missing profile returns false.
        assertFalse(target.loadProfile(context, "nobody"));
        assertTrue(target.loadProfile(context, "bside"));
        assertEquals(1.5f, target.scale, 0f);
        PadSettings.deleteProfile(context, "Alpha");
        assertArrayEquals(new String[] {"bside"}, PadSettings.profiles(context));
    }

    @Test public void copyFromIsDeep() {
        PadSettings copy = PadSettings.defaults();
        PadSettings source = PadSettings.dsr();
        copy.copyFrom(source);
        // Changing the source after the copy must not reach the copy, so copyFrom must have built
        // new control objects.
        source.get(PadSettings.A).cx = 0.01f;
        assertEquals("dsr", copy.layoutTag);
        assertTrue(copy.get(PadSettings.ZL).visible);
        assertEquals(PadSettings.dsr().get(PadSettings.A).cx, copy.get(PadSettings.A).cx, 0f);
    }

    @Test public void actionNamesWhatAControlDoesInThisGame() {
        assertEquals(context.getString(R.string.pad_act_interact), PadSettings.action(context, PadSettings.A));
        assertEquals(context.getString(R.string.pad_ctl_stick_r), PadSettings.action(context, PadSettings.STICK_R));
        // ZR has no action in this game, so its name is empty.
        assertEquals("", PadSettings.action(context, PadSettings.ZR));
    }

    @Test public void namesAreCleanedByTheRules() {
        // Runs of spaces shrink to one, ends are trimmed, and characters such as ? and ! are
        // dropped.
        assertEquals("My pad_1-x", PadSettings.safeName("  My  pad_1-x?!  "));
        assertEquals("", PadSettings.safeName("?!/"));
        // Names are cut to 32 characters.
        assertEquals(32, PadSettings.safeName("x".repeat(40)).length());
        // With these arguments, all whitespace is removed, not just trimmed.
        assertEquals("abc", TextInputRules.normalize(" a b\tc ", 10, false, 1));
        assertEquals("", TextInputRules.normalize("ab", 10, true, 3));
        assertEquals("A name needs at least two letters.", context.getString(TextInputRules.nameError("a")));
        assertEquals("A name cannot start or end with - or _.", context.getString(TextInputRules.nameError("_abc")));
        assertEquals("A name is letters only, with at most one - or _ between them.", context.getString(TextInputRules.nameError("a-b-c")));
        assertEquals("A name is letters only, with at most one - or _ between them.", context.getString(TextInputRules.nameError("ab1")));
        // 0 means no error; one hyphen between letters is allowed.
        assertEquals(0, TextInputRules.nameError("Ka-ra"));
    }
}
