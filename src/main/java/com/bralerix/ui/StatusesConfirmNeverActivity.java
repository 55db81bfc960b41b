/*
 * Hosts a dialog that confirms stopping status notifications: on creation it cancels the
 * notification with id 5566, shows the dialog and logs that it was shown. OK stores
 * pref_never_hint_status_again as true, either button logs its choice, and any way the dialog
 * closes finishes the activity.
 */
package com.bralerix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.util2.PrefUtils;

public class StatusesConfirmNeverActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The notification is removed before the dialog shows, whatever answer follows.
            manager.cancel(5566);
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.whatsapp_status_notification_confirm_stop)
                .setOnCancelListener(this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtils.putBoolean(StatusesConfirmNeverActivity.this, "pref_never_hint_status_again", true);
                        dialog.dismiss();
                        TraceLogger.logEvent(AppContext.getContext(), "status_notify", "notify_stop_ok", "click");
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TraceLogger.logEvent(AppContext.getContext(), "status_notify", "notify_stop_cancel", "click");
                    }
                })
                .create();
        // A touch outside cancels the dialog, which fires onCancel and then onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);
        dialog.show();

        TraceLogger.logEvent(AppContext.getContext(), "status_notify", "notify_stop", "show");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel and dismiss can both fire for one close; the isFinishing check stops finish from
        // being called twice.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both buttons call dismiss, so this is the path that finishes the activity after OK or
        // Cancel.
        if (!isFinishing()) {
            finish();
        }
    }
}
