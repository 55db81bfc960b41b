/*
 * A non-cancelable dialog pop that asks the user to grant a set of permissions. setData takes the
 * permission array, message and title from PopData. The positive button opens
 * PermissionRequestActivity with those permissions, and both buttons then dismiss the pop. While
 * it is up, the Santa popup module is taken down, and on dismissal it is shown again if the Santa
 * menu feature is on and the menu board is showing.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.drarino.appkit.R;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.manager.SantaFeatureFlags;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.ui.PermissionRequestActivity;

public class PermissionRequestPop extends KeyboardPopBase implements
        View.OnClickListener {


    private String[] permissions;

    private TextView positiveButton;

    private TextView negativeButton;

    private TextView contentText;

    private TextView titleText;


    @Override
    protected void onShow(ViewGroup parent, View contentView, PopData data) {
        super.onShow(parent, contentView, data);
        if (KeyboardUiUtil.isModuleShowing(ModuleType.POPUP_SANTA_CLAUS)) {
            KeyboardUiUtil.dismissModule(ModuleType.POPUP_SANTA_CLAUS);
        }
    }

    @Override
    protected void onDismissed(Bundle resultData) {
        super.onDismissed(resultData);
        if (SantaFeatureFlags.isMenuSantaEnabled()
                && KeyboardUiUtil.isModuleShowing(ModuleType.BOARD_MENU)) {
            KeyboardUiUtil.showModuleDefault(ModuleType.POPUP_SANTA_CLAUS);
        }
    }

    @Override
    protected void onViewCreated(Context context) {
        super.onViewCreated(context);
        contentText = (TextView) contentView.findViewById(R.id.content);
        positiveButton = (TextView) contentView.findViewById(com.mittit.coolkeyboard.emoji.R.id.positive_button);
        negativeButton = (TextView) contentView.findViewById(com.mittit.coolkeyboard.emoji.R.id.negative_button);
        titleText = (TextView) contentView.findViewById(R.id.title);

        // Both buttons use the theme's accent colour, resolved through the running LatinIME
        // instance.
        positiveButton.setTextColor(ThemeInflater.getInstance(LatinIME.getInstance()).getColor(com.mittit.coolkeyboard.emoji.R.attr.accent_color));
        negativeButton.setTextColor(ThemeInflater.getInstance(LatinIME.getInstance()).getColor(com.mittit.coolkeyboard.emoji.R.attr.accent_color));

        // Set non-cancelable here, so KeyboardPopManager.isCancelable reports false while this pop
        // is current.
        setCancelable(false);
    }

    @Override
    protected int getLayoutResId() {
        return com.mittit.coolkeyboard.emoji.R.layout.view_popup_permission_request;
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void setData(PopData data) {
        // PopData layout: index 0 must be a String[] of permissions, else
        // IllegalArgumentException. Index 1 is the message and index 2 the title, each cast to
        // String, so a non-string value there throws ClassCastException.
        if (data == null) {
            throw new IllegalArgumentException("data can NOT be null");
        }

        Object value1 = data.get(0);
        if (!(value1 instanceof String[])) {
            throw new IllegalArgumentException("data.getData(0) must be String[]");
        }

        permissions = (String[]) value1;

        String content = (String) data.get(1);
        contentText.setText(content);

        String title = (String) data.get(2);
        titleText.setText(title);
    }


    @Override
    public void onClick(View v) {
        // The positive button launches the request activity and falls through to dismissNow, the
        // negative button only dismisses, and clicks on any other view are ignored.
        if (v == positiveButton) {
            Intent intent = PermissionRequestActivity.newIntent(v.getContext(), permissions);
            v.getContext().startActivity(intent);
        } else if (v != negativeButton) {
            return;
        }
        dismissNow();
    }
}
