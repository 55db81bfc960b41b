package com.android.inputmethod.latin.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Reads which input method the system currently uses.
 */
public final class ImeUtils {

    private ImeUtils() {
    }

    /**
     * The id ("package/class") of the system's current input method, or null when none is set.
     * When the input method manager lists it, its own id is returned.
     */
    public static String getCurrentImeName(final Context context, final InputMethodManager imm) {
        final String currentId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (TextUtils.isEmpty(currentId)) {
            return null;
        }
        if (imm != null) {
            for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
                if (currentId.equals(info.getId())) {
                    return info.getId();
                }
            }
        }
        return currentId;
    }

    /**
     * True when the system's current input method belongs to this app's package.
     */
    public static boolean isImeActive(final Context context, final InputMethodManager imm) {
        final String currentId = getCurrentImeName(context, imm);
        if (currentId == null) {
            return false;
        }
        final ComponentName component = ComponentName.unflattenFromString(currentId);
        return component != null && context.getPackageName().equals(component.getPackageName());
    }
}
