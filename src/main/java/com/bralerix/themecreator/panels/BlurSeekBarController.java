/*
 * Drives a 0 to 100 seek bar that edits a blur value in steps of 0.25, from 1.0 up to 26.0, and
 * reports it to a ThemeCreatorPanel.Listener. bind must run before dragging reports anything,
 * because it makes this object the seek bar's change listener; it then pushes the starting value
 * once. While dragging, live updates are held back until the value moves far enough from the last
 * one reported. Releasing the thumb always sends a final update flagged true.
 */
package com.bralerix.themecreator.panels;

import android.view.View;
import android.widget.SeekBar;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.themecreator.ThemeCreatorAnalytics;

public class BlurSeekBarController implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private View root;
    private ThemeCreatorPanel.Listener listener;
    private SeekBar seekBar;
    private View blurIcon;
    private View hideKeyboardView;

    /**
     * Last blur value sent to the listener, or the value when the current drag began;
     * onProgressChanged measures movement against it.
     */
    private float progress;

    public BlurSeekBarController(View root, ThemeCreatorPanel.Listener     listener) {
        this.root = root;
        this.listener = listener;
        this.seekBar = (SeekBar) root.findViewById(R.id.seek_bar_blur);
        this.blurIcon = root.findViewById(R.id.seek_bar_blur_icon);
        this.blurIcon.setOnClickListener(this);
        this.hideKeyboardView = root.findViewById(R.id.seek_bar_blur_hide_keyboard);
        this.hideKeyboardView.setOnClickListener(this);
    }

    private void dispatchBlurChange() {
        if (listener == null) return;
        progress = getBlurValue();
        listener.onBlurChanged(progress, false);
    }

    private void dispatchBlurCommit() {
        if (listener == null) return;
        progress = getBlurValue();
        listener.onBlurChanged(progress, true);
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void bind(float blurValue) {
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        setBlurValue(blurValue);
        dispatchBlurChange();
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void setBlurValue(float value) {
        if (getBlurValue() == value) {
            return;
        }
        // Inverse of getBlurValue, truncated toward zero: 3.6 gives 2.6 * 4 = 10.4, stored as
        // progress 10, which reads back as 3.5.
        seekBar.setProgress((int) ((value - 1.0f) * 4.0f));
    }

    public float getBlurValue() {
        // Progress 0 maps to 1.0, 10 to 3.5 and 100 to 26.0.
        return seekBar.getProgress() / 4.0f + 1.0f;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.seek_bar_blur_hide_keyboard) {
            if (listener == null) return;
            listener.onHideKeyboardRequested();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float value = getBlurValue();
        // Only a change of more than 2.0 (over 8 progress steps) is sent, so a drag starting at
        // 3.0 first reports at 5.25; smaller moves wait for the commit on release.
        if (Math.abs(this.progress - value) > 2.0f) {
            dispatchBlurChange();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Resets the baseline to where the drag starts, so throttling is measured from the
        // touch-down value.
        progress = getBlurValue();
        ThemeCreatorAnalytics.logBlurSlide(seekBar.getContext());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dispatchBlurCommit();
    }
}
