package com.android.inputmethod.latin.utils.ime;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Whether this app's keyboard is enabled in, and selected by, the system settings.
 */
public final class ImeStatusUtils {

    private ImeStatusUtils() {
    }

    public static boolean isImeEnabled(final Context context, final InputMethodManager imm) {
        if (imm == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (packageName.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImeCurrent(final Context context, final InputMethodManager imm) {
        final String currentId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (currentId == null) {
            return false;
        }
        final ComponentName component = ComponentName.unflattenFromString(currentId);
        return component != null && context.getPackageName().equals(component.getPackageName());
    }
}
