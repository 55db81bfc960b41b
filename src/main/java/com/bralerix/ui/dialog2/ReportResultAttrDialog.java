/*
 * Variant of the report result dialog that treats iconRes as a theme attribute rather than a
 * drawable id and resolves it through ThemeInflater. When iconRes is 0 it uses a default
 * attribute; the text handling and the 2000 ms auto-dismiss are inherited unchanged.
 */
package com.bralerix.ui.dialog2;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.drarino.appkit.R;
import com.bralerix.theme.ThemeInflater;

public class ReportResultAttrDialog extends ReportResultDialog {

    public static ReportResultAttrDialog newInstance() {
        return new ReportResultAttrDialog();
    }

    @Override
    protected void onContentCreated(View content) {
        // The view ids come from com.drarino.appkit.R, imported here as R.
        AppCompatImageView icon = content.findViewById(R.id.icon);
        AppCompatTextView title = content.findViewById(R.id.title);

        if (iconRes == 0) {
            icon.setImageDrawable(ThemeInflater.getInstance(content.getContext())
                    .getDrawable(com.mittit.coolkeyboard.emoji.R.attr.sticker_2_shop_add_sucessful));
        } else {
            // If resolving a caller-supplied attribute throws, the exception is dropped and the
            // icon is left as inflated.
            try {
                icon.setImageDrawable(ThemeInflater.getInstance(content.getContext())
                        .getDrawable(iconRes));
            } catch (Exception e) {
            }
        }
        title.setText(resources.getString(textRes == 0
                ? com.mittit.coolkeyboard.emoji.R.string.sticker2_store_sticker_detail_report_result_successful : textRes));
    }
}
