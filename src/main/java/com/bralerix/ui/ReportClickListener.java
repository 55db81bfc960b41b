/*
 * Opens a report dialog for the detail screen's current sticker group when the view is clicked,
 * showing it through that activity's support fragment manager under a fixed tag.
 */
package com.bralerix.ui;

import android.view.View;

import com.bralerix.ui.dialog2.StickerReportDialog;
import com.bralerix.util.FragmentDialogHelper;

class ReportClickListener implements View.OnClickListener {

    final Sticker2DetailActivity activity;

    ReportClickListener(Sticker2DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final StickerReportDialog dialog = StickerReportDialog.newInstance();
        dialog.setStickerGroup(activity.group);
        FragmentDialogHelper.showDialog(activity.getSupportFragmentManager(), dialog, "sticker2_detail_report_dialog_fragment");
    }
}
