package com.lorvolin.toprak;

import android.content.Context;

import lorvolin.lorvolin_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class PadSettings {
    static final String STICK_L = "stickL", STICK_R = "stickR", DPAD = "dpad";
    static final String A = "A", B = "B", X = "X", Y = "Y";
    static final String L = "L", R = "R", ZL = "ZL", ZR = "ZR";
    static final String PLUS = "plus", MINUS = "minus";
    /**
     * Holds each id constant above exactly once, in declaration order from the sticks through to
     * plus and minus.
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
     * Starts empty, so a new instance has no Control entries until something fills it.
     */
    final List<Control> controls = new ArrayList<Control>();
    /**
     * This initializer runs on every construction, so each new instance calls the native
     * currentTag once.
     */
    String layoutTag = currentTag();

    static final class Control {
        /**
         * Only id is final; position, size, visibility and alpha can all change after
         * construction.
         */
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

    static native String action(Context context, String id);

    static native String currentTag();

    native void copyFrom(PadSettings o);

    native Control get(String id);

    static native PadSettings defaults();

    static native PadSettings dsr();

    static native PadSettings fm26();

    static native PadSettings hades2();

    static native PadSettings stanley();

    native void resetLayout();

    static native float clamp(float v, float lo, float hi);

    static native PadSettings load(File file);

    native void save(File file);

    static native File profileDir(Context context);

    static native String[] profiles(Context context);

    // Accepts only saved profile files.
    static boolean isJsonFile(File dir, String name) {
        // Matches by suffix only and ignores dir; endsWith is case-sensitive, so "a.JSON" is
        // rejected.
        return name.endsWith(".json");
    }

    static native String safeName(String name);

    native boolean loadProfile(Context context, String name);

    native void saveProfile(Context context, String name);

    static native void deleteProfile(Context context, String name);
}
