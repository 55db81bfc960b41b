/*
 * Binds a fun item's text into text_view using the theme's container color. A non-empty string
 * wins. Otherwise the int is used as a string resource id, unless it is 0 or -1, and in that case
 * no text is set.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funitem;

import android.text.TextUtils;
import android.widget.TextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.keyboardtheme.ThemeManager;

public class PlainTextPresenter extends FunItemPresenter {

    @Override
    protected void bind(FunItemModel model) {
        TextView textView = viewHelper.select(R.id.text_view).asTextView();
        textView.setTextColor(ThemeManager.getInstance().getResourceId("emojiBaseContainerColor"));
        String text = model.dataItem.getString();
        int res = model.dataItem.getInt();
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else if (res != 0 && res != -1) {
            textView.setText(res);
        }
    }
}
