/*
 * Shows one keyboard button style in a recycler list and decides what a tap on it does. bind draws
 * the icon (a built-in flat or normal drawable, or an image loaded by Glide), colors it, and sets
 * the selection ring, lock, progress and retry overlays from the item's status. It also hands the
 * status listener to ButtonManager and starts a pulsing placeholder that runs until release. Each
 * tap reports the holder to the select listener. On API 23+ it then passes a storage-permission
 * check before onLockClicked. A visible lock opens an unlock-by-ad dialog; its reward or failure
 * callback clears the button's lock preference and applies the button.
 */
package com.bralerix.themecreator.panels;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.manager.AdManager;
import com.bralerix.nativead.BaseAdDialogFragment;
import com.bralerix.themecreator.ButtonManager;
import com.bralerix.themecreator.ThemeCreatorAnalytics;
import com.bralerix.themecreator.model.ButtonItem;
import com.bralerix.themecreator.unlock.ThemeCreatorFragment;
import com.bralerix.ui.BaseActivity;
import com.bralerix.ui.dialog2.UnlockByAdDialog;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util2.PrefUtils;

public class CustomThemeButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener, BaseAdDialogFragment.RewardCallback<ButtonItem> {
    /**
     * Checked and requested only on API 23 and above, through requestStoragePermission, with
     * request code 4.
     */
    private static final String STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    private ValueAnimator animator;
    private ImageView background;
    private View layout;
    private AppCompatImageButton button;
    private View selectedCircle;
    private View lockView;
    private View progressLayout;
    private View retryLayout;

    private ButtonStatusListener statusListener;
    private ButtonDownloadListener downloadListener;
    private ButtonSelectListener clickListener;
    private ButtonItem buttonItem;
    private boolean selected;
    /**
     * Fragment that holds the unlock-enabled flag, receives permission requests and supplies the
     * context for the unlock dialog.
     */
    private ThemeCreatorFragment host;

    public CustomThemeButtonHolder(View itemView,
                            ButtonDownloadListener downloadListener,
                            ButtonStatusListener statusListener,
                            ThemeCreatorFragment host,
                            ButtonSelectListener clickListener) {
        super(itemView);
        this.downloadListener = downloadListener;
        this.statusListener = statusListener;
        background = itemView.findViewById(R.id.view_custom_theme_button_item_background);
        layout = itemView.findViewById(R.id.view_custom_theme_button_item_button_layout);
        button = itemView.findViewById(R.id.view_custom_theme_button_item_button);
        button.setOnClickListener(this);
        selectedCircle = itemView.findViewById(R.id.view_custom_theme_button_item_selected_circle);
        selectedCircle.setOnClickListener(this);
        lockView = itemView.findViewById(R.id.view_custom_theme_button_lock);
        lockView.setOnClickListener(this);
        progressLayout = itemView.findViewById(R.id.view_custom_theme_button_item_progress_layout);
        retryLayout = itemView.findViewById(R.id.view_custom_theme_button_item_retry_layout);
        retryLayout.setOnClickListener(this);
        this.host = host;
        this.clickListener = clickListener;
    }

    /**
     * If the host already has unlock enabled, the button is applied at once. Otherwise an
     * UnlockByAdDialog for this item is shown with this holder as its reward callback. That needs
     * a FragmentActivity context; with any other context nothing happens.
     */
    private void unlockButton(Context context) {
        if (host != null && host.isUnlockEnabled()) {
            host.setUnlockEnabled(true);
            applyButtonAction();
        } else {
            if (!(context instanceof FragmentActivity)) return;
            androidx.fragment.app.FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
            UnlockByAdDialog dialog = new UnlockByAdDialog();
            dialog.setArguments(UnlockByAdDialog.createArguments(buttonItem));
            dialog.setListener(this);
            dialog.show(fm, "DIYBtnUnlockDialogFragment");
            ThemeCreatorAnalytics.logButtonClick(AppContext.getContext(), buttonItem, "show_unlock_dialog",
                    !buttonItem.isFlat() && !buttonItem.isNormal() ? "custom" : "default");
        }
    }

    /**
     * The view's context must be a BaseActivity for the cast. The method goes on to onLockClicked
     * only when the permission is not required or already granted. Otherwise it requests the
     * permission with code 4; if the fragment says a rationale is due, a message dialog is shown
     * first and its button fires the request. In that case the tap is not acted on further here.
     */
    private void requestStoragePermission(View view) {
        BaseActivity activity = (BaseActivity) view.getContext();
        if (!PermissionUtils.requiresPermission(activity, STORAGE_PERMISSION) ||
                PermissionUtils.hasPermission(activity, STORAGE_PERMISSION)) {
            onLockClicked();
        } else {
            if (host.shouldShowRequestPermissionRationale(STORAGE_PERMISSION)) {
                String text = activity.getString(R.string.permission_rationale_write_external_storage_content, activity.getString(R.string.english_ime_name));
                activity.showMessageDialog(text, null, new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        host.requestPermissions(new String[] { STORAGE_PERMISSION }, 4);
                    }
                });
            } else {
                host.requestPermissions(new String[]{STORAGE_PERMISSION}, 4);
            }
            ThemeCreatorAnalytics.logButtonClick(AppContext.getContext(), buttonItem, "check_permission",
                    !buttonItem.isFlat() && !buttonItem.isNormal() ? "custom" : "default");
        }
    }

    // The lock shows only while ads apply and this button has not been unlocked yet.
    private boolean shouldShowLock(boolean lockEnabled) {
        // True only when lockEnabled is set, shouldShowAds() is false and the DIY_BUTTON_
        // preference for this id still holds its default true. The reward and failure callbacks
        // set that preference to false, so the lock is gone on the next bind.
        AdManager adManager = AdManager.getInstance();
        boolean showAds = adManager.shouldShowAds();
        return lockEnabled && !showAds &&
                PrefUtils.getBoolean(AppContext.getContext(), "DIY_BUTTON_".concat(buttonItem.getId()), true);
    }

    /**
     * Replaces any running pulse with a new one that fades the placeholder between half and full
     * alpha of one color. Each pass takes 1.2 s, it reverses, and it never ends, so only release
     * or the next bind stops it.
     */
    private void startAnimation() {
        stopAnimation();
        int startColor = Color.parseColor("#8023262B");
        int endColor = Color.parseColor("#FF23262B");
        if ("clavier".equals("emojiPro")) {
            startColor = Color.parseColor("#80FFFFFF");
            endColor = Color.parseColor("#FFFFFFFF");
        }
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        animator.setDuration(1200);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer)animation.getAnimatedValue();
                // Only shape, gradient and color drawables are tinted; any other background type
                // is left unchanged.
                Drawable d = background.getBackground();
                if (d instanceof ShapeDrawable) {
                    ((ShapeDrawable) d).getPaint().setColor(color);
                } else if (d instanceof GradientDrawable) {
                    ((GradientDrawable) d).setColor(color);
                } else if (d instanceof ColorDrawable) {
                    ((ColorDrawable) d).setColor(color);
                }
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Does nothing without a bound item. Status 1 is ignored, status 2 goes to the download
     * listener, and any other status starts a ButtonManager download that reports to the listener
     * given to the constructor. The set_button event is logged for every status, 1 included.
     */
    private void applyButtonAction() {
        if (buttonItem == null) return;
        switch (buttonItem.getStatus()) {
            case 1:
                break;
            case 2: {
                downloadListener.onDownloadRequested(buttonItem);
                break;
            }
            default: {
                ButtonManager.getInstance().download(buttonItem, statusListener);
                break;
            }
        }
        ThemeCreatorAnalytics.logButtonClick(AppContext.getContext(), buttonItem, "set_button",
                !buttonItem.isFlat() && !buttonItem.isNormal() ? "custom" : "default");
    }

    /**
     * Stops the endless pulse; without this the animator keeps running and keeps updating this
     * holder's background.
     */
    public void release() {
        stopAnimation();
    }

    /**
     * The statusListener passed here goes only to ButtonManager.replaceCallback; downloads started
     * by a tap report to the one given to the constructor.
     */
    public void bind(ButtonStatusListener statusListener,
              ButtonItem buttonItem,
              boolean selected,
              boolean lockEnabled) {
        this.buttonItem = buttonItem;
        this.selected = selected;
        // Status is refreshed first, so every overlay choice below reads the current value.
        this.buttonItem.updateStatus();

        // The icon layout starts hidden over the visible placeholder. Built-in styles show it at
        // once, while a remote icon shows it only once Glide has the image.
        layout.setVisibility(View.INVISIBLE);
        background.setVisibility(View.VISIBLE);
        Context context = button.getContext();

        if (buttonItem.isFlat()) {
            int padding = context.getResources().getDimensionPixelOffset(
                    R.dimen.custom_theme_background_button_old_icon_padding);
            button.setImageResource(R.drawable.ic_generic_key_border_flat);
            layout.setVisibility(View.VISIBLE);
            button.setPadding(padding, padding, padding, padding);
        } else if (buttonItem.isNormal()) {
            int padding = context.getResources().getDimensionPixelOffset(
                    R.dimen.custom_theme_background_button_old_icon_padding);
            button.setImageResource(R.drawable.ic_generic_key_border_normal);
            layout.setVisibility(View.VISIBLE);
            button.setPadding(padding, padding, padding, padding);
        } else {
            int padding = context.getResources().getDimensionPixelOffset(
                    R.dimen.custom_theme_background_button_icon_padding);
            button.setPadding(padding, padding, padding, padding);
            Uri uri = Uri.parse(buttonItem.getIcon());
            Glide.with(context).load(uri).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    layout.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // On failure the layout stays invisible and the placeholder keeps pulsing.
                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target.
                    return false;
                }
            }).into(button);
        }

        // Unselected items, and selected items whose status is not 2, get the plain background,
        // and the flat and normal styles never show a lock here. The ring appears only when the
        // item is selected and its status is 2; in that case the lock also needs the host's unlock
        // flag.
        if (!selected || buttonItem.getStatus() != 2) {
            selectedCircle.setVisibility(View.GONE);
            button.setBackgroundResource(R.drawable.bg_theme_creator_button_item);
            if (buttonItem.isNormal() || buttonItem.isFlat() || !shouldShowLock(lockEnabled)) {
                lockView.setVisibility(View.GONE);
            } else {
                lockView.setVisibility(View.VISIBLE);
            }
        } else {
            selectedCircle.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.bg_theme_creator_button_item_selected);
            if (!host.isUnlockEnabled() || !shouldShowLock(lockEnabled)) {
                lockView.setVisibility(View.GONE);
            } else {
                lockView.setVisibility(View.VISIBLE);
            }
        }

        Drawable background = button.getBackground();
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, such as
        // one lacking the #RRGGBB or #AARRGGBB form.
        int buttonColor = Color.parseColor(buttonItem.getIconBackgroundColor());
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(buttonColor);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(buttonColor);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(buttonColor);
        }

        // Status 1 shows the progress overlay and status 3 the retry overlay; every other status
        // hides both.
        if (buttonItem.getStatus() == 1) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }

        if (buttonItem.getStatus() == 3) {
            retryLayout.setVisibility(View.VISIBLE);
        } else {
            retryLayout.setVisibility(View.GONE);
        }

        // Registers this bind's listener with ButtonManager for the item, so status changes reach
        // the listener of the latest bind.
        ButtonManager.getInstance().replaceCallback(buttonItem, statusListener);
        // The placeholder stays visible in every branch above, so the pulse runs behind the icon
        // after it appears too.
        startAnimation();
    }

    @Override
    public boolean shouldDismissOnReward(ButtonItem data) {
        PrefUtils.putBoolean(AppContext.getContext(),
                "DIY_BUTTON_".concat(buttonItem.getId()), false);
        applyButtonAction();
        return true;
    }

    /**
     * A visible lock leads to the unlock path using the host's context. Otherwise the host's
     * unlock flag is cleared and the button is applied.
     */
    public void onLockClicked() {
        if (lockView != null && lockView.getVisibility() == View.VISIBLE) {
            unlockButton(host.getContext());
        } else if (button != null) {
            if (host != null) {
                host.setUnlockEnabled(false);
            }
            applyButtonAction();
        }
    }

    @Override
    public boolean shouldDismissOnFailure(ButtonItem data) {
        Toast.makeText(AppContext.getContext(), "Network failed.", Toast.LENGTH_LONG).show();
        PrefUtils.putBoolean(AppContext.getContext(),
                "DIY_BUTTON_".concat(buttonItem.getId()), false);
        applyButtonAction();
        return true;
    }

    @Override
    public void onClick(View view) {
        ThemeCreatorAnalytics.logButtonInfoClick(view.getContext(), buttonItem.getId());
        clickListener.onButtonSelected(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission(view);
        } else {
            if (view.getId() == lockView.getId()) {
                unlockButton(view.getContext());
            } else {
                if (host != null) {
                    host.setUnlockEnabled(false);
                }
                applyButtonAction();
            }
        }
    }

    /**
     * Receives status changes for an item; it is passed to ButtonManager for both downloads and
     * callback replacement.
     */
    public interface ButtonStatusListener {
        void onStatusChanged(int status, ButtonItem buttonItem);
    }

    /**
     * Called when a tapped item has status 2.
     */
    public interface ButtonDownloadListener {
        void onDownloadRequested(ButtonItem buttonItem);
    }

    /**
     * Told about every tap before any other handling.
     */
    public interface ButtonSelectListener {
        void onButtonSelected(CustomThemeButtonHolder holder);
    }
}
