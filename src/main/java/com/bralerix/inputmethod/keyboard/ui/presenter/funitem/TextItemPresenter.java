/*
 * Shows a fun item's text centered in text_view at 14sp, on multiple lines, in the theme container
 * color. A non-empty string is preferred, then the int as a string resource id. An item with
 * neither logs an error and leaves the text unset.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.funitem;

import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.keyboardtheme.ThemeManager;

public class TextItemPresenter extends FunItemPresenter {
    private static final String TAG = "b";

    @Override
    protected void bind(FunItemModel model) {
        TextView textView = viewHelper.select(R.id.text_view).asTextView();
        textView.setTextColor(ThemeManager.getInstance().getResourceId("emojiBaseContainerColor"));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        textView.setSingleLine(false);
        if (!TextUtils.isEmpty(model.dataItem.getString())) {
            textView.setText(model.dataItem.getString());
        } else if (model.dataItem.getInt() != 0 && model.dataItem.getInt() != -1) {
            textView.setText(model.dataItem.getInt());
        } else {
            Log.e(TAG, "bind error model");
        }
    }
}
