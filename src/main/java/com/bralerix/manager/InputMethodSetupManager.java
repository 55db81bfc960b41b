/*
 * Tracks and drives a three-step setup flow for the keyboard input method. Public flags record
 * which step dialogs are pending and which have been shown, and the show methods open
 * SetupWizardDialogActivity with step 1, 2 or 3. Whether setup is still needed is checked live
 * through ImeStatusUtils, while a preference records that the wizard was entered. Static helpers
 * open the system input method settings, launch activities and read a remote-config switch.
 */
package com.bralerix.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.android.inputmethod.latin.utils.ime.ImeStatusUtils;
import com.kikatech.config.RemoteConfig;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PrefUtils;

public class InputMethodSetupManager {

    private static final String KEY_ENTERED_SETUP_WIZARD = "sp_has_entered_setup_wizard";

    private static InputMethodSetupManager instance;

    /**
     * Callers set these flags; reset clears all five together, and the shown flags block a repeat
     * display of steps 1 and 2.
     */
    public boolean firstStepPending = false;
    public boolean secondStepPending = false;
    public boolean firstStepShown = false;
    public boolean secondStepShown = false;
    public boolean thirdStepPending = false;

    private InputMethodSetupManager() {

    }

    /**
     * Lazily creates the single instance, checking again inside the class lock so that concurrent
     * first calls create one.
     */
    public static InputMethodSetupManager getInstance() {
        if (instance == null) {
            synchronized (InputMethodSetupManager.class) {
                if (instance == null) {
                    instance = new InputMethodSetupManager();
                }
            }
        }
        return instance;
    }

    public static void openInputMethodSettings(Activity activity) {
        try {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Request code 1001 lets the calling activity recognize this result; on devices
            // without the settings screen the failure is logged with sampling instead of crashing.
            activity.startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            LogUtil.logErrorSampled(e, 10);
        }
    }

    public static void markSetupWizardEntered(Context context) {
        PrefUtils.putBoolean(context, KEY_ENTERED_SETUP_WIZARD, true);
    }

    public static void launchActivity(Context context, Class cls) {
        final Intent intent = new Intent();
        intent.setClass(context, cls);
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the activity and drops the
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public static boolean hasEnteredSetupWizard(Context context) {
        return PrefUtils.getBoolean(context, KEY_ENTERED_SETUP_WIZARD, false);
    }

    public static boolean isDownloadButtonActive() {
        // Only the exact string "1" turns the switch on; a missing key defaults to "0".
        return "1".equals(RemoteConfig.getInstance().getString("download_button_activate_window", "0"));
    }

    public static boolean needsInputMethodSetup(Context context) {
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            // Setup is needed when the keyboard is not enabled or is not the current one; if the
            // status check throws, the result is false, so no setup is requested.
            return !ImeStatusUtils.isImeEnabled(context, imm) ||
                    !ImeStatusUtils.isImeCurrent(context, imm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void reset() {
        firstStepPending = false;
        secondStepPending = false;
        firstStepShown = false;
        secondStepShown = false;
        thirdStepPending = false;
    }

    public boolean checkSecondStepPending(Context context) {
        // Refreshes secondStepPending as a side effect before answering; the result is true only
        // when setup is still needed and step 2 has not been shown.
        secondStepPending = needsInputMethodSetup(context);
        return secondStepPending && (!secondStepShown);
    }

    public boolean isInputMethodSetupNeeded(Context context) {
        return needsInputMethodSetup(context);
    }

    public void showFirstStepDialog(Context context) {
        if (context != null && firstStepPending && !firstStepShown) {
            SetupWizardDialogActivity.showDialog(context, 1);
        }
    }

    public void showSecondStepDialog(Context context) {
        if (context != null && secondStepPending && !secondStepShown) {
            SetupWizardDialogActivity.showDialog(context, 2);
        }
    }

    public void showThirdStepDialog(Context context) {
        if (context == null) {
            return;
        }
        // Step 3 ignores the pending and shown flags and is shown whenever a context is given.
        SetupWizardDialogActivity.showDialog(context, 3);
    }

}
