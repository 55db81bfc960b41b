/*
 * Builds a toast-style overlay from the transient_notification layout and keeps the window
 * parameters ready for adding it to the WindowManager. The constructor does all setup: it inflates
 * the view, looks up its message TextView, and fills a LayoutParams for a bottom-centred
 * toast-type window. removeView, reached through dismiss or hideTask, takes the view off the
 * window manager and ignores any failure.
 */
package com.bralerix.inputmethod.keyboard.ui.module;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.util2.DensityUtils;

public class FloatToast {

    private View          view;
    private Handler       handler  = new Handler();
    /**
     * Calls the same removeView path as dismiss when run, so a timed hide and a manual dismiss
     * behave alike.
     */
    private Runnable      hideTask = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };

    private WindowManager         windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TextView messageView;

    public FloatToast() {
        Context context = AppContext.getContext();
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.transient_notification, null);
        // The message TextView is found with an id from a different R class than the layout's own.
        messageView = (TextView) view.findViewById(com.drarino.appkit.R.id.message);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.setTitle("Toast");
        // Not focusable and not touchable, so keys and taps pass to the windows below; the screen
        // stays on while the view is attached.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.x = 0;
        // Because gravity includes BOTTOM, y is an upward offset from the bottom edge, 64dp
        // converted to pixels.
        layoutParams.y = DensityUtils.dpToPx(context, 64.0F);
        layoutParams.verticalMargin = 0;
        layoutParams.horizontalMargin = 0;
    }

    private void removeView() {
        // WindowManager.removeView throws if the view is not attached, and the catch lets dismiss
        // run safely at any time, even twice.
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        removeView();
    }
}
