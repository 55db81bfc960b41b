/*
 * Full-screen prompt that offers to download a supported app. It shows the app's icon, title and
 * description, logs a show event, and reports the choice through a Listener. Any tap other than
 * the download button, including the dimmed background, counts as cancel. Either choice then
 * closes and unregisters the popup.
 */
package com.bralerix.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.keyboard.SupportAppItem;

public class DownloadPopup extends BasePopup implements View.OnClickListener {
    /**
     * The views are bound in initContent and used by showAt and onClick, so showAt must follow
     * initContent.
     */
    LinearLayout background;
    AppCompatTextView cancelView;
    AppCompatTextView downloadButton;
    AppCompatTextView titleView;
    AppCompatTextView contentView;
    AppCompatImageView iconView;

    private View rootView;
    private SupportAppItem item;
    private Listener listener;

    public DownloadPopup(SupportAppItem item, Listener listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    protected void initContent(Context context) {
        // Builds the window only once. If a window already exists, the earlier views are kept.
        if (this.popupWindow != null) return;
        rootView = View.inflate(context, R.layout.view_download_from_play_store, null);
        background = (LinearLayout) rootView.findViewById(R.id.background);
        cancelView = (AppCompatTextView) rootView.findViewById(R.id.cancel);
        downloadButton = (AppCompatTextView) rootView.findViewById(R.id.action_download);
        // These ids come from com.drarino.appkit.R, not from the app's own R.
        titleView = (AppCompatTextView) rootView.findViewById(com.drarino.appkit.R.id.title);
        contentView = (AppCompatTextView) rootView.findViewById(com.drarino.appkit.R.id.content);
        iconView = (AppCompatImageView) rootView.findViewById(com.drarino.appkit.R.id.image);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The window is sized to the whole display, in pixels, so the background layout covers the
        // screen and can catch dismissing taps.
        this.popupWindow = new DismissablePopupWindow(rootView, metrics.widthPixels, metrics.heightPixels);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        // Input-method mode is set to not needed, so the popup opens without bringing up a soft
        // keyboard of its own.
        this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        cancelView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        background.setOnClickListener(this);

        this.popupWindow.setAnimationStyle(R.style.DialogAnimation);
    }

    @Override
    protected void showAt(View anchor) {
        // Returns without doing anything if the window was never built or is already open, so the
        // show event is logged only once per display.
        if (this.popupWindow == null || this.popupWindow.isShowing()) return;
        Glide.with(iconView.getContext())
                .load(item.icon)
                .into(iconView);
        titleView.setText(item.getTitle());
        contentView.setText(item.description);
        // Logs the show event with the item's short name as the tab.
        TraceLogger.logEventWithExtra(rootView.getContext().getApplicationContext(), "keyboard_sticker", "download_popup", "show", EventTracker.newExtra().put("tab", item.shortName));
        this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);

    }

    @Override
    public void onClick(View v) {
        // Only the download button reports a download. The cancel label and the background both
        // fall through to onCancel.
        if (v == downloadButton) {
            if (this.listener != null) {
                this.listener.onDownload(item);
            }
        } else {
            if (this.listener != null) {
                this.listener.onCancel(item);
            }
        }
        // Closing through hide also unregisters the popup, so showing it again rebuilds the
        // window.
        this.hide();
    }

    public interface Listener {
        void onDownload(SupportAppItem supportAppItem);

        void onCancel(SupportAppItem supportAppItem);
    }
}
