/*
 * Dialog fragment for a VIP-expired prompt. Building the dialog logs a show event. The check-now
 * button opens Vip2Activity, logs a click and then dismisses, while the close button only
 * dismisses. The window is stretched to fill the screen on each resume, and show falls back to a
 * state-loss commit when the normal show throws.
 */
package com.bralerix.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.vip.Vip2Activity;

public class VipExpiredDialog extends DialogFragment implements View.OnClickListener {

    private void applyFullWidth() {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Fills the parent in both directions, not only the width. It runs from onResume, by which
        // point the dialog and its window have been built.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void trackShowEvent() {
        EventTracker.EventExtras extra = EventTracker.newExtra();
        extra.put("source", "theme_manager");
        // Each event goes to both TraceLogger and AnalyticsManager. AnalyticsManager receives it
        // under the name vip_invalid_tip_show, with the same extras as a bundle.
        TraceLogger.logTraceEvent(AppContext.getContext(), "vip_invalid_tip",
                "show", "show", extra);
        AnalyticsManager.getInstance()
                .logEventWithFlags("vip_invalid_tip" + "_" + "show",
                        extra.getBundle(), 2);
    }

    private void trackClickEvent() {
        EventTracker.EventExtras extra = EventTracker.newExtra();
        extra.put("source", "theme_manager");
        TraceLogger.logTraceEvent(AppContext.getContext(), "vip_invalid_tip",
                "click", "click", extra);
        AnalyticsManager.getInstance()
                .logEventWithFlags("vip_invalid_tip" + "_" + "click",
                        extra.getBundle(), 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_vip_expired_check_now:
                // There is no break here: after opening the VIP screen and logging the click,
                // control falls through and dismisses the dialog.
                startActivity(Vip2Activity.createSquareIntent(getContext(), 2,
                        "Dialog_Download_Management_VIP_Expired"));
                trackClickEvent();
            case R.id.iv_vip_expired_close_button:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setContentView(R.layout.dialog_vip_expired);
        // The back press cancels the dialog, but taps outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.tv_vip_expired_check_now).setOnClickListener(this);
        dialog.findViewById(R.id.iv_vip_expired_close_button).setOnClickListener(this);
        // Logged each time a dialog is built, so a recreated fragment logs the show again.
        trackShowEvent();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyFullWidth();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            // Fall back to adding the dialog through a transaction when state is already saved
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

}
