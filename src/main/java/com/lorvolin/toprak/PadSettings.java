/*
 * Holds the on-screen pad and display settings of one profile and moves them between memory and
 * JSON files. defaults() picks a preset by currentTag(), and every preset holds all thirteen IDS
 * controls with only some visible. load starts from those defaults and overwrites each field from
 * the file, clamping values into ranges, while save writes every field back. Any read or parse
 * error, including a single missing key, makes load return plain defaults. Named profiles are
 * stored as name.json in pad_profiles under the app's files directory, with each name passed
 * through safeName first.
 */
package com.lorvolin.toprak;

import android.content.Context;
import android.util.Log;

import lorvolin.lorvolin_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class PadSettings {
    static final String STICK_L = "stickL", STICK_R = "stickR", DPAD = "dpad";
    static final String A = "A", B = "B", X = "X", Y = "Y";
    static final String L = "L", R = "R", ZL = "ZL", ZR = "ZR";
    static final String PLUS = "plus", MINUS = "minus";
    /**
     * IDS order is also the row order of places in preset and the order controls are built and
     * saved in, so both must keep the same length.
     */
    static final String[] IDS = {
        STICK_L, STICK_R, DPAD, A, B, X, Y, L, R, ZL, ZR, PLUS, MINUS,
    };

    boolean show = true;
    boolean floatingStick = true;
    boolean passTouch = true;
    boolean haptic = true;
    boolean showFps = false;
    int fpsCap = 60;
    int displayHz = 60;
    boolean aspectKeep = false;
    boolean sharp = false;
    float brightness = -1f;
    boolean statusLine = false;
    float hapticStrength = 0.6f;
    float stickCurve = 1f;
    float opacity = 0.6f;
    float scale = 1f;
    float deadZone = 0.12f;
    /**
     * preset fills this with one Control per id in IDS order; copyFrom and resetLayout refill this
     * same list object rather than replacing it.
     */
    final List<Control> controls = new ArrayList<Control>();
    /**
     * This initializer runs on every construction, so each new instance calls
     * currentTag once.
     */
    String layoutTag = currentTag();

    /**
     * load keeps cx and cy within 0..1 and size within 0.05..0.4; alpha stays -1 unless a saved
     * value replaces it.
     */
    static final class Control {
        final String id;
        float cx, cy, size;
        boolean visible;
        float alpha = -1f;
        Control(String id, float cx, float cy, float size, boolean visible) {
            this.id = id;
            this.cx = cx;
            this.cy = cy;
            this.size = size;
            this.visible = visible;
        }
    }

    static {
        lorvolin_2.register(75, PadSettings.class);
    }

    // The field R above hides the class R here, so its strings are named in full.
    static String action(Context context, String id) {
        // Sticks and the d-pad have fixed labels; for buttons the key joins tag and id, so with
        // tag "stanley" id A becomes "stanley:A" (interact), while "stanley:B" matches no case and
        // gives the empty string.
        int res;
        if (id.equals(STICK_L)) res = com.lorvolin.toprak.R.string.pad_ctl_stick_l;
        else if (id.equals(STICK_R)) res = com.lorvolin.toprak.R.string.pad_ctl_stick_r;
        else if (id.equals(DPAD)) res = com.lorvolin.toprak.R.string.pad_ctl_dpad;
        else switch (currentTag() + ":" + id) {
            case "stanley:A": case "hades2:A": res = com.lorvolin.toprak.R.string.pad_act_interact; break;
            case "dsr:A": case "fm26:A": res = com.lorvolin.toprak.R.string.pad_act_action; break;
            case "dsr:B": res = com.lorvolin.toprak.R.string.pad_act_roll; break;
            case "dsr:X": res = com.lorvolin.toprak.R.string.pad_act_item; break;
            case "dsr:Y": res = com.lorvolin.toprak.R.string.pad_act_twohand; break;
            case "dsr:R": case "hades2:Y": res = com.lorvolin.toprak.R.string.pad_act_attack; break;
            case "dsr:ZR": res = com.lorvolin.toprak.R.string.pad_act_heavy; break;
            case "dsr:L": res = com.lorvolin.toprak.R.string.pad_act_block; break;
            case "dsr:ZL": res = com.lorvolin.toprak.R.string.pad_act_parry; break;
            case "hades2:X": res = com.lorvolin.toprak.R.string.pad_act_special; break;
            case "hades2:R": res = com.lorvolin.toprak.R.string.pad_act_cast; break;
            case "hades2:B": res = com.lorvolin.toprak.R.string.pad_act_dash; break;
            case "hades2:ZR": res = com.lorvolin.toprak.R.string.pad_act_hex; break;
            default: return "";
        }
        return context.getString(res);
    }

    // The game this build's pad is made for; its layout is defaults().
    static String currentTag() {
        return "stanley";
    }

    /**
     * Copies controls deeply, so later edits to either instance do not reach the other; alpha is
     * set after construction because the constructor does not take it.
     */
    void copyFrom(PadSettings o) {
        show = o.show;
        floatingStick = o.floatingStick;
        passTouch = o.passTouch;
        haptic = o.haptic;
        showFps = o.showFps;
        fpsCap = o.fpsCap;
        displayHz = o.displayHz;
        aspectKeep = o.aspectKeep;
        sharp = o.sharp;
        brightness = o.brightness;
        statusLine = o.statusLine;
        hapticStrength = o.hapticStrength;
        stickCurve = o.stickCurve;
        opacity = o.opacity;
        scale = o.scale;
        deadZone = o.deadZone;
        controls.clear();
        for (Control c : o.controls) {
            Control copy = new Control(c.id, c.cx, c.cy, c.size, c.visible);
            copy.alpha = c.alpha;
            controls.add(copy);
        }
        layoutTag = o.layoutTag;
    }

    /**
     * Linear search returning the first control with this id, or null; load relies on the null to
     * skip ids it does not know.
     */
    Control get(String id) {
        for (Control c : controls) if (c.id.equals(id)) return c;
        return null;
    }

    static PadSettings defaults() {
        // Any tag without its own case falls to the stanley preset.
        switch (currentTag()) {
            case "dsr": return dsr();
            case "fm26": return fm26();
            case "hades2": return hades2();
            default: return stanley();
        }
    }

    static PadSettings dsr() {
        return preset("dsr", IDS);
    }

    static PadSettings fm26() {
        return preset("fm26", STICK_L, DPAD, A, B, PLUS);
    }

    static PadSettings hades2() {
        return preset("hades2", STICK_L, DPAD, A, B, X, Y, R, ZR, PLUS);
    }

    static PadSettings stanley() {
        return preset("stanley", STICK_L, STICK_R, A, B, L, PLUS);
    }

    /** Every control at its place in IDS order; only the named ones are shown. */
    private static PadSettings preset(String tag, String... shown) {
        // Row i holds cx, cy and size for IDS[i]; a row missing here would make the loop below
        // fail with an index error.
        float[][] places = {
            {0.14f, 0.68f, 0.30f}, {0.70f, 0.76f, 0.22f}, {0.14f, 0.30f, 0.20f},
            {0.92f, 0.56f, 0.12f}, {0.84f, 0.72f, 0.12f}, {0.84f, 0.40f, 0.12f}, {0.76f, 0.56f, 0.12f},
            {0.08f, 0.08f, 0.12f}, {0.92f, 0.08f, 0.12f}, {0.22f, 0.08f, 0.12f}, {0.78f, 0.08f, 0.12f},
            {0.57f, 0.08f, 0.09f}, {0.43f, 0.08f, 0.09f},
        };
        PadSettings p = new PadSettings();
        p.layoutTag = tag;
        List<String> on = Arrays.asList(shown);
        for (int i = 0; i < IDS.length; i++) {
            // Hidden controls are still added, so a saved layout can move or show any of the
            // thirteen ids; for stanley, DPAD, X, Y, R, ZL, ZR and MINUS start hidden.
            p.controls.add(new Control(IDS[i], places[i][0], places[i][1], places[i][2], on.contains(IDS[i])));
        }
        return p;
    }

    /**
     * Replaces only the controls and layoutTag with the current preset and keeps every other
     * setting; the new controls come from a fresh instance, so none are shared.
     */
    void resetLayout() {
        PadSettings d = defaults();
        controls.clear();
        controls.addAll(d.controls);
        layoutTag = d.layoutTag;
    }

    static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    static PadSettings load(File file) {
        // Starting from the preset gives the controls list every id before saved entries are
        // matched onto it.
        PadSettings p = defaults();
        try {
            JSONObject j = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // Each getter throws JSONException for a missing key or a value it cannot read as that
            // type, which drops the whole file in favor of defaults() below.
            p.show = j.getBoolean("show");
            p.floatingStick = j.getBoolean("floatingStick");
            p.passTouch = j.getBoolean("passTouch");
            p.haptic = j.getBoolean("haptic");
            p.showFps = j.getBoolean("showFps");
            int fps = j.getInt("fpsCap");
            // Only 30 and 40 are kept as read; 45, for example, becomes 60.
            p.fpsCap = fps == 40 || fps == 30 ? fps : 60;
            // Any value other than 120, such as 90, becomes 60.
            p.displayHz = j.getInt("displayHz") == 120 ? 120 : 60;
            p.aspectKeep = j.getBoolean("aspectKeep");
            p.sharp = j.getBoolean("sharp");
            float bright = (float) j.getDouble("brightness");
            // Any negative value is stored as -1; others are held to 0.05..1, so 0.01 loads as
            // 0.05.
            p.brightness = bright < 0f ? -1f : clamp(bright, 0.05f, 1f);
            p.statusLine = j.getBoolean("statusLine");
            p.hapticStrength = clamp((float) j.getDouble("hapticStrength"), 0.1f, 1f);
            p.stickCurve = clamp((float) j.getDouble("stickCurve"), 0.5f, 2f);
            p.opacity = clamp((float) j.getDouble("opacity"), 0.1f, 1f);
            // clamp gives lo below the range and hi above it, so a saved scale of 2.0 loads as
            // 1.6.
            p.scale = clamp((float) j.getDouble("scale"), 0.5f, 1.6f);
            p.deadZone = clamp((float) j.getDouble("deadZone"), 0f, 0.4f);
            // A layout saved for another game is replaced by this game's.
            if (currentTag().equals(j.getString("layoutTag"))) {
                JSONArray saved = j.getJSONArray("controls");
                for (int i = 0; i < saved.length(); i++) {
                    JSONObject o = saved.getJSONObject(i);
                    // Entries are matched by id, so their order in the file does not matter, a
                    // repeated id ends with its last entry, and ids absent from the file keep
                    // their preset place.
                    Control c = p.get(o.getString("id"));
                    if (c == null) continue;
                    c.cx = clamp((float) o.getDouble("cx"), 0f, 1f);
                    c.cy = clamp((float) o.getDouble("cy"), 0f, 1f);
                    c.size = clamp((float) o.getDouble("size"), 0.05f, 0.4f);
                    c.visible = o.getBoolean("visible");
                    float alpha = (float) o.getDouble("alpha");
                    c.alpha = alpha < 0f ? -1f : clamp(alpha, 0.1f, 1f);
                }
            }
            return p;
        } catch (IOException | JSONException e) {
            // The partly filled p is dropped, and a fresh default profile is returned instead.
            return defaults();
        }
    }

    /**
     * Writes every field and all controls, hidden ones included, as JSON indented by two spaces; a
     * failure is only logged and the method returns normally.
     */
    void save(File file) {
        try {
            JSONObject j = new JSONObject()
                    .put("show", show).put("floatingStick", floatingStick).put("passTouch", passTouch)
                    .put("haptic", haptic).put("showFps", showFps).put("fpsCap", fpsCap)
                    .put("displayHz", displayHz).put("aspectKeep", aspectKeep).put("sharp", sharp)
                    .put("brightness", brightness).put("statusLine", statusLine)
                    .put("hapticStrength", hapticStrength).put("stickCurve", stickCurve)
                    .put("opacity", opacity).put("scale", scale).put("deadZone", deadZone)
                    .put("layoutTag", layoutTag);
            JSONArray list = new JSONArray();
            for (Control c : controls) {
                list.put(new JSONObject().put("id", c.id).put("cx", c.cx).put("cy", c.cy)
                        .put("size", c.size).put("visible", c.visible).put("alpha", c.alpha));
            }
            j.put("controls", list);
            // Creates pad_profiles before the write when it does not exist yet.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), j.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w("PadSettings", "Cannot save " + file, e);
        }
    }

    static File profileDir(Context context) {
        return new File(context.getFilesDir(), "pad_profiles");
    }

    /**
     * Names are sorted by full file name, then lose the five-character ".json" suffix, so
     * "Race.json" becomes "Race"; a missing or unreadable directory gives an empty array.
     */
    static String[] profiles(Context context) {
        String[] names = profileDir(context).list(new JsonFileFilter());
        if (names == null) return new String[0];
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) names[i] = names[i].substring(0, names[i].length() - 5);
        return names;
    }

    // Accepts only saved profile files.
    static boolean isJsonFile(File dir, String name) {
        return name.endsWith(".json");
    }

    static String safeName(String name) {
        // Keeps only letters, digits, spaces, '_' and '-', then normalize collapses spaces and
        // cuts to 32 characters; "My/Pad!" becomes "MyPad", so a name cannot carry a path
        // separator or dot.
        return TextInputRules.normalize(name == null ? "" : name.replaceAll("[^\\p{L}\\p{N} _-]", ""), 32, true, 1);
    }

    /**
     * Returns false and leaves this instance untouched when no such file exists; a file that
     * exists but fails to parse still returns true, after the defaults load fell back to are
     * copied in.
     */
    boolean loadProfile(Context context, String name) {
        File file = new File(profileDir(context), safeName(name) + ".json");
        if (!file.isFile()) return false;
        copyFrom(load(file));
        return true;
    }

    void saveProfile(Context context, String name) {
        save(new File(profileDir(context), safeName(name) + ".json"));
    }

    /**
     * The result of delete is ignored, so a missing profile goes unreported.
     */
    static void deleteProfile(Context context, String name) {
        new File(profileDir(context), safeName(name) + ".json").delete();
    }
}
