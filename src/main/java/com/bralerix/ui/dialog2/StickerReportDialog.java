/*
 * Collects a free-text reason for reporting a sticker group. The submit button stays disabled
 * while the input is empty. On submit it logs the group key and the reason, opens a
 * ReportResultAttrDialog whose icon and message depend on network availability, and then notifies
 * the ActionListener through the inherited confirm path. setStickerGroup must be called before
 * submit, or submit does nothing.
 */
package com.bralerix.ui.dialog2;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.Sticker2;
import com.bralerix.util.FragmentDialogHelper;
import com.bralerix.util2.NetworkUtils2;

public class StickerReportDialog extends BaseDialogFragment {

    Sticker2.StickerGroup stickerGroup;
    AppCompatEditText input;

    public static StickerReportDialog newInstance() {
        return new StickerReportDialog();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialogfg_sticker2_detail_report;
    }

    @Override
    protected AlertDialog.Builder configurePositive(AlertDialog.Builder builder) {
        builder.setPositiveButton(resources.getString(R.string.sticker2_store_submit), new ConfirmClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a group the method returns before logging, before the result dialog and
                // before super.onClick, so onConfirm is not delivered.
                if (stickerGroup == null) {
                    return;
                }
                EventTracker.EventExtras extra = EventTracker.newExtra();
                extra.put("group_id", stickerGroup.key);
                extra.put("report_reason", input.getText().toString());
                TraceLogger.logClickEvent(activity, "sticker_store_sticker_detail", "click_report", "click", extra);
                boolean isNetworkAvailable = NetworkUtils2.isNetworkAvailable(activity);
                ReportResultAttrDialog reportResultDialog = ReportResultAttrDialog.newInstance();
                // Both branches pass theme attribute ids, which is why the attribute-resolving
                // result dialog is used instead of ReportResultDialog.
                reportResultDialog.setIconRes(isNetworkAvailable ?
                        R.attr.sticker_2_shop_add_sucessful :
                        R.attr.sticker_2_shop_error);
                reportResultDialog.setTextRes(isNetworkAvailable ?
                        R.string.sticker2_store_sticker_detail_report_result_successful :
                        R.string.sticker2_store_internet_error);

                FragmentDialogHelper.showDialog(getFragmentManager(), reportResultDialog, "notify_dialog_fragment");

                // Runs last, so by the time the listener's onConfirm runs, the result dialog has
                // already been requested.
                super.onClick(dialog, which);
            }
        });
        return builder;
    }

    @Override
    protected AlertDialog.Builder configureNegative(AlertDialog.Builder builder) {
        builder.setNegativeButton(resources.getString(R.string.sticker2_store_cancel), new CancelClickListener());
        return builder;
    }

    @Override
    protected void onContentCreated(View content) {
        input = content.findViewById(R.id.input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit enables submit when at least one character is present and disables it
                // again when the field is cleared.
                setPositiveEnabled(!TextUtils.isEmpty(s));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The text watcher fires only on edits, and the positive button exists only after the
        // dialog is shown, so the state is applied here once the dialog is visible, including
        // after a restore with text already present.
        setPositiveEnabled(!TextUtils.isEmpty(input.getText()));
    }

    public void setStickerGroup(Sticker2.StickerGroup stickerGroup) {
        this.stickerGroup = stickerGroup;
    }
}
