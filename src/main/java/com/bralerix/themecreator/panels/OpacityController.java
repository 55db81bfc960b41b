/*
 * Drives the opacity slider row of the theme creator. It looks up a 0–255 seek bar, an icon, a
 * hide-keyboard button and a cover view from the given root. bind attaches the seek-bar listener
 * and sets the starting value, and show and hide toggle the root. setEnabledState recolors the bar
 * and shows the cover when disabled. A finished drag reports the final progress to the shared
 * Listener through onOpacityChanged, and the hide-keyboard button forwards to
 * onHideKeyboardRequested.
 */
package com.bralerix.themecreator.panels;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mittit.coolkeyboard.emoji.R;

public class OpacityController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View root;
    private ThemeCreatorPanel.Listener listener;

    private SeekBar seekBar;
    private ImageView iconView;
    private View hideKeyboardButton;
    private View coverView;

    private int lastProgress;

    public OpacityController(View root, ThemeCreatorPanel.Listener listener) {
        this.root = root;
        this.listener = listener;

        seekBar = root.findViewById(R.id.seek_bar_opacity);
        iconView = root.findViewById(R.id.seek_bar_opacity_icon);
        iconView.setOnClickListener(this);
        hideKeyboardButton = root.findViewById(R.id.seek_bar_opacity_hide_keyboard);
        // Progress is used as the opacity value itself, so it ranges from 0 to 255.
        seekBar.setMax(255);
        hideKeyboardButton.setOnClickListener(this);
        coverView = root.findViewById(R.id.seek_bar_opacity_cover);
        coverView.setOnClickListener(this);
    }

    private void dispatchChange() {
        if (listener == null) return;
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void bind(int value) {
        // The listener is attached before the progress writes below, so each write that changes
        // the value reaches onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);
        // The bar is reset to 48 first. setProgressValue then writes value only when it differs,
        // so a value of 48 leaves the second write out.
        seekBar.setProgress(48);
        hide();
        setProgressValue(value);
        dispatchChange();
    }

    public void setEnabledState(boolean enabled) {
        int color = root.getResources().getColor(
                enabled ? R.color.opacity_seek_bar_color_enable : R.color.opacity_seek_bar_color_disable);
        int iconRes = enabled ? R.drawable.ic_theme_creator_change_opacity : R.drawable.ic_theme_creator_change_opacity_disable;
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        iconView.setImageResource(iconRes);
        // The cover is visible only while the row is disabled.
        coverView.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void setProgressValue(int value) {
        if (getProgress() != value) {
            seekBar.setProgress(value);
        }
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.seek_bar_opacity_hide_keyboard) {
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
        lastProgress = getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dispatchChange();
        // Progress is read after the drag ends, so the listener gets the value the thumb stopped
        // at, not the one captured when the touch began.
        lastProgress = getProgress();

        listener.onOpacityChanged(lastProgress);
    }
}
