/*
 * Shows the create-sticker guide layout with a single positive button whose click goes to the
 * ActionListener's onConfirm; no negative button is added, so this dialog never calls onCancel.
 */
package com.bralerix.ui.dialog2;

import androidx.appcompat.app.AlertDialog;

import com.mittit.coolkeyboard.emoji.R;

public class StickerGuideDialog extends BaseDialogFragment {

    public static StickerGuideDialog newInstance() {
        return new StickerGuideDialog();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialogfg_sticker2_create_sticker_guide;
    }

    @Override
    protected AlertDialog.Builder configurePositive(AlertDialog.Builder builder) {
        builder.setPositiveButton(resources.getString(R.string.sticker2_store_create_stickers_guide_btn), new ConfirmClickListener());
        return builder;
    }
}
