/*
 * Carries one flash-popup action and an optional Intent as a mutable event object; the
 * one-argument constructor leaves intent null.
 */
package com.bralerix.inputmethod.keyboard.pop.flash;

import android.content.Intent;

public class FlashEvent {
    public enum Action {
        Open,
        Close,

        Show,
        Dismiss,

        ClickFlash,
        BtnVisible,
        BtnGone,
    }

    public FlashEvent(Action action) {
        this(action, null);
    }

    public FlashEvent(Action action, Intent intent) {
        this.action = action;
        this.intent = intent;
    }

    public Action action;
    public Intent intent;
}
