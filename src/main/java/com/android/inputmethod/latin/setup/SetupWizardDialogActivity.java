package com.android.inputmethod.latin.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.ime.ImeStatusUtils;
import com.bralerix.manager.InputMethodSetupManager;
import com.mittit.coolkeyboard.emoji.R;

/**
 * Dialog screen of the keyboard set-up wizard. Step 1 asks to enable the keyboard in the system
 * settings, step 2 to pick it as the current input method, and step 3 asks for whichever of the
 * two is still missing.
 */
public class SetupWizardDialogActivity extends Activity {
    private static final String EXTRA_STEP = "setup_wizard_step";
    private static final int STEP_ENABLE = 1;
    private static final int STEP_SWITCH = 2;
    private static final int STEP_ANY = 3;
    /** Request code InputMethodSetupManager.openInputMethodSettings starts the settings with. */
    private static final int REQUEST_IME_SETTINGS = 1001;

    private AlertDialog dialog;

    public static void showDialog(Context context, int step) {
        final Intent intent = new Intent(context, SetupWizardDialogActivity.class);
        intent.putExtra(EXTRA_STEP, step);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Activity activity, int step) {
        showDialog(activity, step);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InputMethodSetupManager.markSetupWizardEntered(this);
        showStep(getIntent().getIntExtra(EXTRA_STEP, STEP_ANY));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IME_SETTINGS) {
            return;
        }
        // Back from the system settings: go on to picking the keyboard if it is enabled now.
        if (ImeStatusUtils.isImeEnabled(this, getInputMethodManager())
                && !ImeStatusUtils.isImeCurrent(this, getInputMethodManager())) {
            showStep(STEP_SWITCH);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void showStep(int step) {
        if (step == STEP_ANY) {
            step = ImeStatusUtils.isImeEnabled(this, getInputMethodManager())
                    ? STEP_SWITCH : STEP_ENABLE;
        }
        final String appName = getString(R.string.app_name);
        final InputMethodSetupManager manager = InputMethodSetupManager.getInstance();
        final String message;
        final String action;
        final DialogInterface.OnClickListener onAction;
        if (step == STEP_ENABLE) {
            manager.firstStepShown = true;
            message = "Enable " + appName + " in your keyboard settings to start typing with it.";
            action = "Enable";
            onAction = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    InputMethodSetupManager.openInputMethodSettings(SetupWizardDialogActivity.this);
                }
            };
        } else {
            manager.secondStepShown = true;
            message = "Switch your current keyboard to " + appName + ".";
            action = "Switch";
            onAction = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    final InputMethodManager imm = getInputMethodManager();
                    if (imm != null) {
                        imm.showInputMethodPicker();
                    }
                    finish();
                }
            };
        }
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this)
                .setTitle(appName)
                .setMessage(message)
                .setPositiveButton(action, onAction)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        finish();
                    }
                })
                .create();
        dialog.show();
    }
}
