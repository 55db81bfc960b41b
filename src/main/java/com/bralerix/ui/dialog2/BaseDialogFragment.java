/*
 * Base class for alert-style dialog fragments whose content comes from a layout id that each
 * subclass supplies. onCreate caches the activity and resources. onCreateDialog then inflates the
 * layout, lets the subclass wire it up in onContentCreated, builds the AlertDialog through the
 * overridable positive and negative button hooks, and can dismiss it after a delay. Button clicks
 * reach an ActionListener through the ConfirmClickListener and CancelClickListener inner classes,
 * and an automatic dismissal is reported to a DismissListener.
 */
package com.bralerix.ui.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {

    private ActionListener listener;
    private DismissListener dismissListener;
    protected Activity activity;
    protected Resources resources;
    protected AlertDialog dialog;

    public abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, 0);
        activity = getActivity();
        resources = getResources();
    }

    /**
     * The hooks run positive first, then negative; each receives and returns the same builder, and
     * the defaults add no buttons.
     */
    protected AlertDialog.Builder createBuilder(View content) {
        return configureNegative(configurePositive(new AlertDialog.Builder(getActivity())
                .setView(content)));
    }

    protected AlertDialog.Builder configurePositive(AlertDialog.Builder builder) {
        return builder;
    }

    protected AlertDialog.Builder configureNegative(AlertDialog.Builder builder) {
        return builder;
    }

    protected void onContentCreated(View content) {

    }

    /**
     * auto dismiss dialog delay
     *
     * @return dismiss delay (milliseconds)
     */
    public int getAutoDismissDelay() {
        return 0;
    }

    /**
     * dialog will be auto dismissed or not
     *
     * @return boolean
     */
    public boolean shouldAutoDismiss() {
        return false;
    }

    public void setActionListener(ActionListener l) {
        this.listener = l;
    }

    public void setDismissListener(DismissListener l) {
        this.dismissListener = l;
    }

    protected void setPositiveEnabled(boolean enable) {
        // AlertDialog buttons exist only once the dialog has been shown, so a call made earlier
        // does nothing instead of failing.
        if (dialog != null && dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enable);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With a null root, the layout's own root layout params are not applied. onContentCreated
        // runs before the builder hooks, so views it stores are ready when the hooks read them.
        View contentView = LayoutInflater.from(activity).inflate(getLayoutResId(), null, false);
        onContentCreated(contentView);
        dialog = createBuilder(contentView).create();
        dialog.setCanceledOnTouchOutside(false);

        if (shouldAutoDismiss()) {
            // onShow fires on every show and posts a new timer each time; a Handler created here
            // uses the looper of the thread that runs onShow.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the user has already closed the dialog when the delay ends,
                            // nothing happens and the DismissListener is not called.
                            if (dialog.isShowing()) {
                                if (dismissListener != null) {
                                    dismissListener.onAutoDismiss();
                                }
                                dialog.dismiss();
                            }
                        }
                    }, getAutoDismissDelay());
                }
            });
        }
        return dialog;
    }

    protected class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    protected class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    public interface ActionListener {
        void onConfirm();

        void onCancel();
    }

    public interface DismissListener {
        void onAutoDismiss();
    }
}
