/*
 * Shows a short result message with an icon and closes itself 2000 ms after it appears. iconRes
 * and textRes hold a drawable id and a string id, and 0 in either selects the default
 * successful-report icon or text. Both must be set before the dialog is created, because
 * onContentCreated reads them only once.
 */
package com.bralerix.ui.dialog2;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.mittit.coolkeyboard.emoji.R;

public class ReportResultDialog extends BaseDialogFragment {

    protected int iconRes = 0;
    protected int textRes = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.dialogfg_sticker2_detail_report_result;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
    }

    @Override
    protected void onContentCreated(View content) {
        AppCompatImageView icon = content.findViewById(com.drarino.appkit.R.id.icon);
        AppCompatTextView title = content.findViewById(com.drarino.appkit.R.id.title);

        icon.setImageResource(iconRes == 0 ? R.drawable.sticker_2_shop_add_sucessful : iconRes);
        title.setText(resources.getString(textRes == 0 ? R.string.sticker2_store_sticker_detail_report_result_successful : textRes));
    }

    @Override
    public int getAutoDismissDelay() {
        // In milliseconds; the base class passes it to postDelayed once the dialog shows.
        return 2000;
    }

    @Override
    public boolean shouldAutoDismiss() {
        return true;
    }
}
