/*
 * Loads the pad's settings from pad.json in the app's files folder when built, puts their
 * brightness and refresh rate on the window, and keeps that one settings object live while the pad
 * is shown. onDraw paints the visible controls (all controls whenever editing), a gear at the top
 * centre and, in edit mode, a hint and a Done button. onTouchEvent records, by pointer id, which
 * control each finger landed on and where it is now. drawControl reads those records to choose
 * pressed art and to offset a stick's knob. In edit mode, moving a finger moves its control, and
 * Done leaves edit mode and writes the file, while the gear opens PadSettingsDialog with this
 * view.
 */
package com.lorvolin.toprak;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

/** The on-screen pad: draws the controls of pad.json, its settings gear and the layout editor. */
final class VirtualPad extends View {
    /**
     * Read once by the constructor and written by save(); nothing else touches the file.
     */
    private final File file;
    /**
     * The one live settings object: the dialog changes it through settings() and edit-mode drags
     * write into its controls, so save() stores whatever they left in it.
     */
    private final PadSettings settings;
    /**
     * Shared by all drawing: drawControl sets its alpha and drawImage then reads it, so a
     * control's alpha must be set before its images are drawn.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The control each finger holds, and where that finger is, by pointer id. */
    private final SparseArray<PadSettings.Control> held = new SparseArray<>();
    /**
     * Points are changed in place on move and are not removed when a finger lifts; drawControl
     * reads them only through keys still in held.
     */
    private final SparseArray<PointF> points = new SparseArray<>();
    /** Each image loaded once, with an alpha of its own. */
    private final SparseArray<Drawable> images = new SparseArray<>();
    /**
     * While true, hidden controls are drawn and can be grabbed, touches move controls instead of
     * pressing them, and the Done button replaces the gear as a target.
     */
    private boolean editing;

    VirtualPad(Context context) {
        super(context);
        file = new File(context.getFilesDir(), "pad.json");
        // Loading happens only here, so a pad built later sees the file as it was last saved.
        settings = PadSettings.load(file);
        // Centres every label horizontally on the x that drawImage passes to drawText.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(3f, 0f, 1f, Color.BLACK);
        // Runs at construction so a saved brightness and refresh rate apply as soon as the pad
        // exists.
        applyDisplay();
    }

    /**
     * Returns the live object itself, so a change made through it shows at the next draw and is
     * stored by the next save().
     */
    PadSettings settings() {
        return settings;
    }

    void save() {
        settings.save(file);
    }

    /**
     * Clearing held drops every finger's control, so a finger already down when the mode changes
     * presses or moves nothing until it is lifted and put down again.
     */
    void setEditing(boolean on) {
        editing = on;
        held.clear();
        invalidate();
    }

    /** Puts the brightness (-1: the system's) and refresh rate of the settings on the window. */
    void applyDisplay() {
        // Only a view inside an Activity has a window to change; in any other context the call
        // does nothing.
        if (!(getContext() instanceof Activity)) return;
        WindowManager.LayoutParams params = ((Activity) getContext()).getWindow().getAttributes();
        params.screenBrightness = settings.brightness;
        params.preferredRefreshRate = settings.displayHz;
        ((Activity) getContext()).getWindow().setAttributes(params);
    }

    private float unit() {
        // The shorter side sets every size, so controls keep their proportions in either
        // orientation; on a 640 by 360 view it is 360.
        return Math.min(getWidth(), getHeight());
    }

    private float radius(PadSettings.Control c) {
        // size is a diameter as a fraction of the shorter side, times the global scale, halved
        // into a radius; size 0.2 at scale 1 on a 360 px side gives 0.2 * 1 * 360 / 2 = 36 px.
        return c.size * settings.scale * unit() / 2f;
    }

    @Override protected void onDraw(Canvas canvas) {
        // With show off, the controls are drawn only in edit mode, so hidden layouts can still be
        // arranged.
        if (settings.show || editing) {
            for (PadSettings.Control c : settings.controls) {
                if (c.visible) drawControl(canvas, c);
            }
        }
        // Resets the alpha that the last control left in paint, so the gear is always fully
        // opaque.
        paint.setAlpha(255);
        // The gear sits at half the width and 8% of the height with a half side of 5% of unit();
        // on 640 by 360 that is (320, 28.8) with radius 18. onTouchEvent tests the same circle, so
        // both must change together.
        drawImage(canvas, R.drawable.hpad_icon_settings_gear, getWidth() / 2f, getHeight() * 0.08f, unit() * 0.05f,
                getContext().getString(R.string.pad_settings_title));
        if (editing) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(unit() * 0.045f);
            canvas.drawText(getContext().getString(R.string.pad_edit_hint), getWidth() / 2f, getHeight() * 0.36f, paint);
            paint.setColor(0xFF3F7FD9);
            // The Done box has half sizes of 0.14 and 0.06 of unit() around the view's centre,
            // which on 640 by 360 is x 269.6 to 370.4 and y 158.4 to 201.6. onTouchEvent tests the
            // same rectangle.
            canvas.drawRoundRect(getWidth() / 2f - unit() * 0.14f, getHeight() / 2f - unit() * 0.06f,
                    getWidth() / 2f + unit() * 0.14f, getHeight() / 2f + unit() * 0.06f, 16f, 16f, paint);
            paint.setColor(Color.WHITE);
            // The baseline is pushed a little below the centre so the text looks vertically
            // centred in the box.
            canvas.drawText(getContext().getString(R.string.pad_done), getWidth() / 2f, getHeight() / 2f + unit() * 0.016f, paint);
        }
    }

    private void drawControl(Canvas canvas, PadSettings.Control c) {
        // cx and cy are fractions of the view's width and height, so a layout stretches with the
        // view; (0.92, 0.56) on 640 by 360 is (588.8, 201.6).
        float x = c.cx * getWidth(), y = c.cy * getHeight(), r = radius(c);
        // An alpha of 0 or more is the control's own; a negative one follows the global opacity.
        // Opacity 0.6 gives round(153) = 153.
        paint.setAlpha(Math.round(255 * (c.alpha >= 0f ? c.alpha : settings.opacity)));
        PointF touch = null;
        // Finds the point of a finger holding this control; if several fingers hold it, the last
        // one in held's order wins.
        for (int i = 0; i < held.size(); i++) if (held.valueAt(i) == c) touch = points.get(held.keyAt(i));
        // The offset is zero when no finger holds the control, so the knob then rests at the
        // centre.
        float dx = touch == null ? 0f : touch.x - x, dy = touch == null ? 0f : touch.y - y;
        switch (c.id) {
            case PadSettings.STICK_L:
            case PadSettings.STICK_R:
                drawImage(canvas, R.drawable.hpad_stick_base, x, y, r, PadSettings.action(getContext(), c.id));
                // Divides the offset so the knob never travels more than half the radius. With r =
                // 40 and a finger 60 px right, reach is 60 / 20 = 3 and the knob sits 20 px right;
                // a finger 10 px away gives reach 1 and the knob follows it exactly.
                float reach = (float) Math.max(1.0, Math.hypot(dx, dy) / (r * 0.5));
                drawImage(canvas, touch == null ? R.drawable.hpad_stick_knob : R.drawable.hpad_stick_knob_pressed,
                        x + dx / reach, y + dy / reach, r * 0.5f, null);
                return;
            case PadSettings.DPAD:
                drawImage(canvas, R.drawable.hpad_dpad_base, x, y, r, PadSettings.action(getContext(), c.id));
                if (touch != null) {
                    // The axis with the larger offset picks the arrow; a tie goes to the vertical
                    // axis, and a finger exactly on the centre lights the down arrow.
                    int arrow = Math.abs(dx) > Math.abs(dy)
                            ? (dx < 0 ? R.drawable.hpad_dpad_left_pressed : R.drawable.hpad_dpad_right_pressed)
                            : (dy < 0 ? R.drawable.hpad_dpad_up_pressed : R.drawable.hpad_dpad_down_pressed);
                    // The arrow image shares the base's bounds and is drawn over it.
                    drawImage(canvas, arrow, x, y, r, null);
                }
                return;
            default:
                int[] art = buttonArt(c.id);
                // PLUS and MINUS are labelled with signs, MINUS with the typographic minus; every
                // other control shows its id as its label.
                String word = c.id.equals(PadSettings.PLUS) ? "+" : c.id.equals(PadSettings.MINUS) ? "\u2212" : c.id;
                drawImage(canvas, touch == null ? art[0] : art[1], x, y, r, word);
        }
    }

    /**
     * Index 0 is the idle image and index 1 the pressed one; MINUS and any id not listed fall
     * through to the minus art.
     */
    private static int[] buttonArt(String id) {
        switch (id) {
            case PadSettings.A: return new int[] {R.drawable.hpad_btn_a_interact, R.drawable.hpad_btn_a_interact_pressed};
            case PadSettings.B: return new int[] {R.drawable.hpad_btn_b_back, R.drawable.hpad_btn_b_back_pressed};
            case PadSettings.X: return new int[] {R.drawable.hpad_btn_x, R.drawable.hpad_btn_x_pressed};
            case PadSettings.Y: return new int[] {R.drawable.hpad_btn_y, R.drawable.hpad_btn_y_pressed};
            case PadSettings.L: return new int[] {R.drawable.hpad_btn_l_crouch, R.drawable.hpad_btn_l_crouch_pressed};
            case PadSettings.R: return new int[] {R.drawable.hpad_btn_r, R.drawable.hpad_btn_r_pressed};
            case PadSettings.ZL: return new int[] {R.drawable.hpad_btn_zl, R.drawable.hpad_btn_zl_pressed};
            case PadSettings.ZR: return new int[] {R.drawable.hpad_btn_zr, R.drawable.hpad_btn_zr_pressed};
            case PadSettings.PLUS: return new int[] {R.drawable.hpad_btn_plus_pause, R.drawable.hpad_btn_plus_pause_pressed};
            default: return new int[] {R.drawable.hpad_btn_minus, R.drawable.hpad_btn_minus_pressed};
        }
    }

    /** Draws an image in the square of half side r around (x, y), with paint's alpha and an optional word on it. */
    private void drawImage(Canvas canvas, int res, float x, float y, float r, String word) {
        Drawable image = images.get(res);
        // Each resource is loaded once and cached by its id; mutate() gives the cached drawable
        // its own state, so setting its alpha does not affect others loaded from the same
        // resource.
        if (image == null) images.put(res, image = getContext().getDrawable(res).mutate());
        image.setBounds(Math.round(x - r), Math.round(y - r), Math.round(x + r), Math.round(y + r));
        image.setAlpha(paint.getAlpha());
        image.draw(canvas);
        if (word == null || word.isEmpty()) return;
        // setColor also resets the alpha, so the caller's alpha is saved first and put back
        // afterwards.
        int alpha = paint.getAlpha();
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        // A letter fills the middle; a longer word runs along the lower edge, clear of a knob.
        boolean letter = word.length() <= 2;
        paint.setTextSize(r * (letter ? 0.7f : 0.32f));
        float width = paint.measureText(word);
        // Shrinks the text to fit within 1.6 r; with r = 40 and a measured width of 80, the size
        // is scaled by 64 / 80 = 0.8.
        if (width > r * 1.6f) paint.setTextSize(paint.getTextSize() * r * 1.6f / width);
        // A letter's baseline sits 0.35 of the text size below the centre, which roughly centres
        // it; a longer word's baseline sits at 0.8 r, near the lower edge.
        canvas.drawText(word, x, y + (letter ? paint.getTextSize() * 0.35f : r * 0.8f), paint);
    }

    /** The topmost visible control under (x, y), or null. */
    private PadSettings.Control hit(float x, float y) {
        // With show off, controls take no touches except in edit mode, which matches what onDraw
        // shows.
        if (!settings.show && !editing) return null;
        // Walks the list from its end because later controls are drawn on top, so the one the user
        // sees is found first.
        for (int i = settings.controls.size() - 1; i >= 0; i--) {
            PadSettings.Control c = settings.controls.get(i);
            if (c.visible && Math.hypot(x - c.cx * getWidth(), y - c.cy * getHeight()) <= radius(c)) return c;
        }
        return null;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // The action index names the finger that went down or up; for a move it is not meaningful,
        // which is why that case loops over every pointer instead.
        int index = event.getActionIndex(), id = event.getPointerId(index);
        float x = event.getX(index), y = event.getY(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The rectangle is the same one onDraw fills for Done, and while editing it takes
                // precedence over any control beneath it.
                if (editing && Math.abs(x - getWidth() / 2f) <= unit() * 0.14f && Math.abs(y - getHeight() / 2f) <= unit() * 0.06f) {
                    setEditing(false);
                    save();
                } else if (!editing && Math.hypot(x - getWidth() / 2f, y - getHeight() * 0.08f) <= unit() * 0.05f) {
                    new PadSettingsDialog(getContext(), this).show();
                } else {
                    PadSettings.Control c = hit(x, y);
                    // A touch on empty space is still consumed, but it returns here without a
                    // redraw.
                    if (c == null) return true;
                    held.put(id, c);
                    points.put(id, new PointF(x, y));
                    // Only a press in play vibrates; grabbing a control to move it does not.
                    if (!editing && settings.haptic) vibrate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event carries every pointer, so each held finger is updated, not only the
                // one at the action index.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    PadSettings.Control c = held.get(event.getPointerId(i));
                    if (c == null) continue;
                    points.get(event.getPointerId(i)).set(event.getX(i), event.getY(i));
                    if (editing) {
                        // The position is clamped to 0 to 1, so a control dragged off the edge
                        // stays on the view's border; a drop at (160, 90) on 640 by 360 gives
                        // (0.25, 0.25).
                        c.cx = PadSettings.clamp(event.getX(i) / getWidth(), 0f, 1f);
                        c.cy = PadSettings.clamp(event.getY(i) / getHeight(), 0f, 1f);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel releases every finger at once.
                held.clear();
                break;
            default:
                // An up, a pointer up or any other action releases only that finger's control.
                held.remove(id);
        }
        // Any handled event redraws, so pressed art and knob positions follow the fingers.
        invalidate();
        return true;
    }

    private void vibrate() {
        Vibrator vibrator = getContext().getSystemService(Vibrator.class);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // Gives a 20 ms pulse whose strength maps 0 to 1 onto 1 to 255. For example, 0.5 gives
        // round(127.5) = 128. The floor of 1 keeps the amplitude in the range createOneShot
        // accepts, even at zero strength.
        vibrator.vibrate(VibrationEffect.createOneShot(20, Math.max(1, Math.round(settings.hapticStrength * 255))));
    }
}
