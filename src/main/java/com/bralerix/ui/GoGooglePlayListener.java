/*
 * Dialog click handler that logs a download_directly_no_url_go_gp event, with the activity's
 * package name, to both TraceLogger and AnalyticsManager. It then hands control back to the
 * activity's main download handling and closes the dialog it was built with.
 */
package com.bralerix.ui;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.application.AppContext;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;

class GoGooglePlayListener implements View.OnClickListener {

    final ThemeDetailActivity activity;
    final MaterialDialog dialog;

    GoGooglePlayListener(ThemeDetailActivity activity, MaterialDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventTracker.EventExtras ext4 = EventTracker.newExtra();
        ext4.put("pkg", activity.pkgName);
        TraceLogger.trackEvent(AppContext.getContext(), "download_directly_no_url_go_gp", "vip", "event", ext4);
        AnalyticsManager.getInstance().logEventWithFlags("download_directly_no_url_go_gp", ext4.getBundle(), 2);

        // Passing downloadButton makes ThemeDetailActivity.onClick take its download branch,
        // exactly as a tap on that button would; the dialog is dismissed only after that call
        // returns.
        activity.onClick(activity.downloadButton);
        dialog.dismiss();
    }
}
