package com.bralerix.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.ui.RateActivity;
import com.bralerix.util2.PrefUtils;

/**
 * Decides when to ask the user to rate the app. The rate screen is offered only after the keyboard
 * has been shown at least once, and never again once the user has been through it.
 */
public class RateManager {

    private static final String PREF_KEYBOARD_SHOWN = "pref_rate_keyboard_shown";
    private static final String PREF_RATE_POPUP_SHOWN = "pref_rate_popup_shown";

    private static RateManager sInstance;

    private RateManager() {
    }

    public static synchronized RateManager getInstance() {
        if (sInstance == null) {
            sInstance = new RateManager();
        }
        return sInstance;
    }

    /** Records that the keyboard window has been shown, which makes the rate screen possible. */
    public void markKeyboardHasShown(Context context) {
        if (!PrefUtils.getBoolean(context, PREF_KEYBOARD_SHOWN, false)) {
            PrefUtils.putBoolean(context, PREF_KEYBOARD_SHOWN, true);
        }
    }

    /** Records that the user has acted on the rate screen, so it is not offered again. */
    public void markRatePopupShown(Context context) {
        PrefUtils.putBoolean(context, PREF_RATE_POPUP_SHOWN, true);
    }

    /**
     * Opens the rate screen over activity when the keyboard has been used and the user has not
     * yet acted on the screen. source names the trigger for the log.
     */
    public void tryShowRateDialog(Activity activity, String source) {
        Context context = activity.getApplicationContext();
        if (!PrefUtils.getBoolean(context, PREF_KEYBOARD_SHOWN, false)
                || PrefUtils.getBoolean(context, PREF_RATE_POPUP_SHOWN, false)) {
            return;
        }
        activity.startActivity(new Intent(activity, RateActivity.class));
        TraceLogger.logEvent(context, "rate_activity", source, "show");
    }
}
