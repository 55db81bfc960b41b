package com.bralerix.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.manager.MauiManager;
import com.bralerix.popup.BasePopup;
import com.bralerix.popup.DismissablePopupWindow;

/**
 * A small popup over the keyboard showing the partner (Maui) app's icon and name; a tap opens the
 * given page of that app and closes the popup, a tap outside closes it.
 */
public class PopupWidget extends BasePopup {

    private final int page;

    /** page is the number of the partner app's page to open. */
    public PopupWidget(int page) {
        this.page = page;
    }

    @Override
    protected void initContent(final Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(MauiManager.getInstance().getMoreThemeIcon(context));
        content.addView(icon);
        TextView name = new TextView(context);
        name.setText(MauiManager.getInstance().getAppName(context));
        content.addView(name);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MauiManager.getInstance().openPage(context, String.valueOf(page));
                hide();
            }
        });
        popupWindow = new DismissablePopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xF0FFFFFF));
        popupWindow.setOutsideTouchable(true);
    }

    @Override
    protected void showAt(View anchor) {
        if (popupWindow == null || popupWindow.isShowing() || anchor == null) {
            return;
        }
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
