package com.bralerix.util2;

import android.content.Context;

/**
 * Named on/off triggers kept in the default preferences under "plaset_trigger_" + name. A
 * trigger that was never stored is off.
 */
public class EmPlasetTrigger {

    public static boolean isEnabled(Context context, String name) {
        if (context == null) {
            return false;
        }
        return PrefUtils.getBoolean(context, "plaset_trigger_" + name, false);
    }
}
