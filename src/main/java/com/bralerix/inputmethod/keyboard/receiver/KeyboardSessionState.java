/*
 * Eagerly created singleton holding plain per-session values: timestamps, locale, orientation and
 * whether the input view is shown. Other listeners write and read these values; ImeStateListener,
 * for example, reads the resume time and the shown flag. Fields hold 0, "" or false until a setter
 * runs.
 */
package com.bralerix.inputmethod.keyboard.receiver;

import android.content.Context;

/**
 * Keyboard session state
 */

public class KeyboardSessionState {

    private static KeyboardSessionState instance = new KeyboardSessionState();

    public static KeyboardSessionState getInstance() {
        return instance;
    }

    /**
     * Timestamps are stored as given, with no clock or unit enforced here, so writers must use the
     * clock their readers assume; ImeStateListener subtracts resumeTime from
     * SystemClock.elapsedRealtime.
     */
    private long createTime = 0;
    private long resumeTime = 0;
    private long lastActiveTime = 0;
    private long touchTime = 0;
    private String locale = "";
    /**
     * Stays 0 until updateOrientation or setOrientation runs; KeyboardWindowListener compares it
     * with each new configuration's orientation.
     */
    private int orientation;
    private boolean inputViewShown;

    private KeyboardSessionState() {}

    public void updateOrientation(Context context) {
        orientation = context.getResources().getConfiguration().orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setTouchTime(long touchTime) {
        this.touchTime = touchTime;
    }

    public void setLastActiveTime(long time) {
        this.lastActiveTime = time;
    }

    public void setCreateTime(long time) {
        this.createTime = time;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setInputViewShown(boolean inputViewShown) {
        this.inputViewShown = inputViewShown;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public boolean isInputViewShown() {
        return inputViewShown;
    }

    public String getLocale() {
        return locale;
    }

}
