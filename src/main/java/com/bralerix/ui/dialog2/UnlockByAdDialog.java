/*
 * Dialog that offers to unlock a theme-creator button item by watching a rewarded ad. The item
 * travels in the fragment arguments under the "button_item" key: createArguments writes it, and
 * loadArguments, run first in onCreateDialog, reads it back and hands it to the base class as the
 * payload. onCreateDialog builds a plain Dialog from a custom layout, hides the progress view,
 * loads the item's icon and wires the close and unlock controls to onClick. The unlock control
 * asks the base class to show or load the rewarded ad, and onResume animates that control into
 * view.
 */
package com.bralerix.ui.dialog2;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.nativead.BaseAdDialogFragment;
import com.bralerix.themecreator.ThemeCreatorAnalytics;
import com.bralerix.themecreator.model.ButtonItem;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.ViewAnimUtils;

public class UnlockByAdDialog extends BaseAdDialogFragment<ButtonItem> implements View.OnClickListener {
    private ButtonItem buttonItem;

    private View unlockButton;

    public static Bundle createArguments(ButtonItem buttonItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("button_item", buttonItem);
        return bundle;
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave buttonItem null, and the icon block and the load-time
            // analytics event are then skipped.
            buttonItem = (ButtonItem) bundle.get("button_item");
            setPayload(buttonItem);
        }
    }

    @Override
    protected String getAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // super runs first, and the page-open event is logged only when an item was supplied.
        super.onRewardedVideoAdLoaded();

        if (buttonItem != null) {
            ThemeCreatorAnalytics.logLocalPageOpen((android.app.Application) AppContext.getInstance());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loadArguments();

        final Dialog dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setContentView(R.layout.dialog_sticker2_store_stickergroup_unlock_by_ad);
        // The back key cancels the dialog, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.play_progress).setVisibility(View.GONE);

        dialog.findViewById(R.id.dialog_custom_theme_background_unlock_close_button).setOnClickListener(this);

        ((TextView) dialog.findViewById(R.id.dialog_custom_theme_background_unlock_button_text)).setText(R.string.sticker2_ad_unlock);
        if (buttonItem != null) {
            final ImageView icon = dialog.findViewById(R.id.dialog_custom_theme_background_unlock_icon);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            Glide.with(icon.getContext())
                    .load(buttonItem.getIcon())
                    .apply(new RequestOptions().override(DensityUtils.dpToPx(getContext(), 34.0F), DensityUtils.dpToPx(getContext(), 56.0F)).centerInside())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The background colour is set only after a successful load, so a
                            // failed load leaves the background as it was. The colour string must
                            // be in a form Color.parseColor accepts, such as #RRGGBB. Returning
                            // false lets Glide still put the drawable into the view.
                            icon.setBackgroundColor(Color.parseColor(buttonItem.getIconBackgroundColor()));
                            return false;
                        }
                    })
                    .into(icon);
        }

        unlockButton = dialog.findViewById(R.id.dialog_custom_theme_background_unlock_button);
        unlockButton.setOnClickListener(this);

        setUnlockEnabled(false);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_custom_theme_background_unlock_button:
                showOrLoadRewardedAd();
                ThemeCreatorAnalytics.logButtonUnlockClick(getContext());
                break;
            case R.id.dialog_custom_theme_background_unlock_close_button:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // unlockButton is assigned in onCreateDialog, which DialogFragment runs before onResume,
        // so it is set here, and it is animated to visible on every resume.
        ViewAnimUtils.animateVisible(unlockButton, true);
    }
}
