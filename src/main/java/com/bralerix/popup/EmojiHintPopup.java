/*
 * Small hint bubble pinned to the bottom centre of the screen with a single close button. Each
 * getInstance call builds a new object, so PopupManager always treats it as a new popup and runs
 * initContent. Closing logs an event, dismisses the window and drops the static reference.
 */
package com.bralerix.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.log.TraceLogger;

public class EmojiHintPopup extends BasePopup implements View.OnClickListener {
    /**
     * Holds the most recently created popup until it is hidden.
     */
    private static EmojiHintPopup instance;

    private View contentView;


    private EmojiHintPopup() {
    }

    // Creates a fresh popup on every call
    public static EmojiHintPopup getInstance() {
        instance = new EmojiHintPopup();
        return instance;
    }

    @Override
    protected void initContent(Context context) {
        contentView = createView(context);
        // Sized to wrap its content, on a transparent background.
        popupWindow = new DismissablePopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    @Override
    protected void showAt(View anchor) {
        // Also skips a null anchor, which PopupManager already filters out, so direct callers are
        // covered too.
        if (popupWindow == null || popupWindow.isShowing() || anchor == null) return;
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    protected void hide() {
        // Runs the base dismissal and unregistration before dropping the static reference.
        super.hide();
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Also stores the inflated view in contentView. It is inflated with no parent, so the layout
     * root's own params are not applied.
     */
    public View createView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.emoji_hint_popup, null);
        contentView.findViewById(R.id.popup3_close).setOnClickListener(this);
        return contentView;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup3_close) {
            TraceLogger.logEvent(v.getContext(), "emoji_popup_compatible_apology", "close", "item");
            hide();
        }
    }
}
