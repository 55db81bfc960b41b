/*
 * Waiting dialog shown during a sticker upload, supplying its layout and a cancel button to the
 * base dialog fragment.
 */
package com.bralerix.ui.dialog2;

import com.mittit.coolkeyboard.emoji.R;

public class StickerUploadWaitingDialog extends BaseDialogFragment {
    public static StickerUploadWaitingDialog newInstance() {
        StickerUploadWaitingDialog dialog = new StickerUploadWaitingDialog();
        return dialog;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialogfg_sticker2_upload_sticker_waiting;
    }

    @Override
    protected androidx.appcompat.app.AlertDialog.Builder configureNegative(androidx.appcompat.app.AlertDialog.Builder builder) {
        // The label comes from the hosting activity's resources, and the base class's
        // CancelClickListener handles the press.
        builder.setNegativeButton(activity.getResources().getString(R.string.sticker2_store_cancel), new CancelClickListener());
        return builder;
    }
}
