/*
 * Drives the text-color slider of the theme creator, mapping a 0–10000 seek bar onto a fixed ramp
 * of ten colors. bind sizes a rounded gradient drawable to the bar's expected width and installs
 * it as the track, so the color under the thumb matches what ColorRamp computes. setProgressValue
 * converts a color to a ramp position, and getValue converts the current position back to a color.
 * Both use the ramp that bind creates, so bind must run first. When a drag ends, the chosen color
 * goes to the shared Listener through onTextColorChanged.
 */
package com.bralerix.themecreator.panels;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.SeekBar;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.util2.NetworkUtils2;

public class TextColorController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View root;
    private ThemeCreatorPanel.Listener listener;

    private SeekBar seekBar;
    private View iconView;
    private View hideKeyboardButton;

    private ColorRamp colorRamp;
    private int lastProgress;

    public TextColorController(View root, ThemeCreatorPanel.Listener listener) {
        this.root = root;
        this.listener = listener;

        seekBar = root.findViewById(R.id.seek_bar_text_color);
        iconView = root.findViewById(R.id.seek_bar_text_color_icon);
        iconView.setOnClickListener(this);
        hideKeyboardButton = root.findViewById(R.id.seek_bar_text_color_hide_keyboard);
        // 10000 steps give ramp positions from 0 to 1 in steps of 0.0001.
        seekBar.setMax(10000);
        hideKeyboardButton.setOnClickListener(this);
    }

    private void dispatchChange() {
        if (listener == null) return;
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void bind(int value) {
        seekBar.setOnSeekBarChangeListener(this);
        final int screenWidth = NetworkUtils2.getScreenWidth(seekBar.getContext());
        final int seekBarIconSize = seekBar.getContext().getResources().getDimensionPixelSize(R.dimen.theme_creator_seek_bar_icon_size);
        final int hideIconSize = seekBar.getContext().getResources().getDimensionPixelSize(R.dimen.theme_creator_hide_keyboard_icon_size);
        final int paddingHorizontal = seekBar.getContext().getResources().getDimensionPixelSize(R.dimen.theme_creator_seek_bar_padding_horizontal);
        // This is the width left for the track once side padding, the two icons and the bar's own
        // padding are removed. For example, a 1080 px screen with 40 px padding, two 48 px icons
        // and no bar padding gives 1080 - 80 - 96 = 904 px.
        final int totalPadding = paddingHorizontal * 2 + seekBarIconSize + hideIconSize
                + seekBar.getPaddingLeft() + seekBar.getPaddingRight();
        final int seekBarWidth = screenWidth - totalPadding;
        final float radius = seekBar.getContext().getResources().getDimensionPixelSize(R.dimen.theme_creator_seek_bar_radius);
        colorRamp = new ColorRamp();
        // The gradient spans the computed width with the ramp's colors and stops. CLAMP repeats
        // the end colors past either edge, so a track wider than the estimate stays white at its
        // right end.
        LinearGradient shader = new LinearGradient(0, 0, seekBarWidth, 1,
                ColorRamp.DEFAULT_COLORS, ColorRamp.DEFAULT_POSITIONS, Shader.TileMode.CLAMP);
        RoundRectShape rr = new RoundRectShape(new float[]{radius, radius, radius, radius,
                radius, radius,radius, radius}, null, null);
        ShapeDrawable d = new ShapeDrawable(rr);
        d.getPaint().setShader(shader);
        seekBar.setProgressDrawable(d);
        hide();
        setProgressValue(value);
        dispatchChange();
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void setProgressValue(int value) {
        // The cast truncates: a ramp position of 0.14975 becomes progress 1497.
        seekBar.setProgress((int) (colorRamp.colorToProgress(value) * 10000));
    }

    public int getValue() {
        // Progress 1500 gives p = 0.15, which falls between the second and third ramp colors.
        float p = (float) seekBar.getProgress() / 10000;
        return colorRamp.progressToColor(p);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.seek_bar_text_color_hide_keyboard) {
            if (listener == null) return;
            listener.onHideKeyboardRequested();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dispatchChange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        lastProgress = getValue();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dispatchChange();
        lastProgress = getValue();

        listener.onTextColorChanged(lastProgress);
    }

    private static class ColorRamp {
        /**
         * Ten opaque colors, paired index by index with DEFAULT_POSITIONS. The track gradient and
         * both converters depend on the two arrays having the same length.
         */
        public static final int[] DEFAULT_COLORS = new int[]{
                0xFF000000,
                0xFF002BFF,
                0xFFE900FF,
                0xFFFF0000,
                0xFFFF8F00,
                0xFFF8FF00,
                0xFF00FF44,
                0xFF00FFDD,
                0xFF00D8FF,
                0xFFFFFFFF,
        };

        /**
         * The stops are strictly increasing and the last is 0.9, so every position from 0.9 up to
         * 1 resolves to the final color.
         */
        public static final float[] DEFAULT_POSITIONS = new float[]{
                0, 0.1f, 0.2f, 0.3f, 0.4f,
                0.5f, 0.6f, 0.7f, 0.8f, 0.9f};

        private int[] colors = DEFAULT_COLORS;
        private float[] positions = DEFAULT_POSITIONS;

        public float inverseLerp(float x, float a, float b) {
            // Returns where x falls between a and b as a fraction. progressToColor passes
            // consecutive distinct stops, so b - a is never zero there.
            return (x - a) / (b - a);
        }

        // Position of the color on the whole ramp, from its two enclosing ramp colors; 0 if no pair
        // encloses it.
        public float colorToProgress(int color) {
            int r = Color.red(color);
            int b = Color.blue(color);
            int g = Color.green(color);
            int c0 = -1;
            int c1 = c0;
            int idx = 0;
            // Only adjacent pairs are tested and the first enclosing pair wins, so a color inside
            // two pairs' ranges maps to the earlier segment.
            for (int i = 0; i < colors.length - 1; i++) {
                int r0 = Color.red(colors[i]);
                int b0 = Color.blue(colors[i]);
                int g0 = Color.green(colors[i]);
                int r1 = Color.red(colors[i + 1]);
                int b1 = Color.blue(colors[i + 1]);
                int g1 = Color.green(colors[i + 1]);

                // A channel matches if it lies between the values of colors[i] and colors[i + 1],
                // whichever of the two is larger.
                if (Math.min(r0, r1) <= r && r <= Math.max(r0, r1)
                        && Math.min(b0, b1) <= b && b <= Math.max(b0, b1)
                        && Math.min(g0, g1) <= g && g <= Math.max(g0, g1)) {
                    c0 = colors[i];
                    c1 = colors[i + 1];
                    idx = i;
                    break;
                }
            }
            if (c0 == -1 && c1 == -1) {
                return 0;
            }
            int r0 = Color.red(c0);
            int b0 = Color.blue(c0);
            int g0 = Color.green(c0);
            int r1 = Color.red(c1);
            int b1 = Color.blue(c1);
            int g1 = Color.green(c1);
            float t;
            // t comes from the first channel that differs between the two ramp colors, checked
            // red, then blue, then green. For example, r0 = 0, r1 = 200 and r = 100 give t = (100
            // - 0 - 0.5) / 200 = 0.4975, and at idx 1 the result is 0.1 + 0.4975 * 0.1 ≈ 0.14975.
            if (r0 != r1) {
                t = (r - r0 - 0.5f) / (r1 - r0);
            } else if (b0 != b1) {
                t = (b - b0 - 0.5f) / (b1 - b0);
            } else {
                t = (g - g0 - 0.5f) / (g1 - g0);
            }
            return positions[idx] + t * (positions[idx + 1] - positions[idx]);
        }

        public int progressToColor(float position) {
            if (position >= 1) {
                return colors[colors.length - 1];
            }
            for (int i = 0; i < positions.length; i++) {
                float start = positions[i];
                // The first stop not below the position marks the end of the segment. A position
                // of 0 or less stops at i = 0 and returns the first color unchanged.
                if (position <= start) {
                    if (i == 0) {
                        return colors[0];
                    }
                    int c0 = colors[i - 1];
                    int c1 = colors[i];
                    // For example, position 0.15 stops at i = 2 with t = (0.15 - 0.1) / 0.1 = 0.5,
                    // halfway between colors[1] and colors[2].
                    float t = inverseLerp(position, positions[i - 1], start);
                    return blendColors(c0, c1, t);
                }
            }
            // Reached for positions between the last stop, 0.9, and 1.
            return 0xFFFFFFFF;
        }

        /**
         * Blends channel by channel and always returns full alpha. For example, red going from 0
         * to 200 at t = 0.25 gives (int) (0 + 50 + 0.5) = 50.
         */
        public int blendColors(int c0, int c1, float t) {
            int r = Color.red(c0);
            int b = Color.blue(c0);
            int g = Color.green(c0);
            int r1 = Color.red(c1);
            int b1 = Color.blue(c1);
            int g1 = Color.green(c1);
            // The +0.5 rounds each channel to the nearest integer.
            return Color.argb(0xFF,
                    (int) (r + ((r1 - r) * t + 0.5)),
                    (int) (g + ((g1 - g) * t + 0.5)),
                    (int) (b + ((b1 - b) * t + 0.5))
            );
        }
    }
}
