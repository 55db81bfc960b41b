/*
 * Shows one sticker group in a bottom sheet that slides up over a transparent window, with the
 * group's info and action button above a grid of its stickers. onCreate reads the group from the
 * intent, builds the grid and the info holder, starts a background load of the saved groups and
 * logs a show event; onPostResume then moves the panel to its anchor once. Slide callbacks drive
 * applyPanelOffset and finish the activity when the panel collapses. The action button goes
 * through onGroupClick either to the unlock dialog, whose reward or failure callbacks unlock and
 * add the group, or to addStickerGroup, whose save callbacks update the button and set the
 * activity result.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.common.RoundCornerTransformation;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;
import com.bralerix.nativead.BaseAdDialogFragment;
import com.bralerix.ui.dialog2.StickerUnlockDialog;
import com.bralerix.ui.fragment.StickerUnlockStore;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.LayoutUtil;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;
import com.bralerix.widget.RatioImageView;
import com.bralerix.widget.RoundFrameLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

/**
 * The activity is its own reward, load, save and action listener, so every asynchronous result
 * comes back to these fields; both background tasks are cancelled in onDestroy.
 */
public class Sticker2DetailPopupActivity extends ToolBarActivity implements BaseAdDialogFragment.RewardCallback,
        StickerManager.StickerLoadListener, StickerManager.StickerSaveListener,
        StickerActionListener {

    /**
     * Panel corner radius in pixels, computed from 16 dp in onCreate; it is static, so all
     * instances share the value computed last.
     */
    private static int cornerRadius;

    private RecyclerView recyclerView;
    private Sticker2.StickerGroup stickerGroup;
    private SlidingUpPanelLayout slidingLayout;
    private View toolbarContainer;
    private Toolbar toolbar;
    private RoundFrameLayout panelFrame;
    private View dragLine;
    private StickerAdapter adapter;
    private GroupInfoHolder infoHolder;
    /**
     * At most one save is in flight from here: addStickerGroup cancels the previous task before
     * starting another, and onDestroy cancels whatever is left.
     */
    private StickerManager.SaveStickerGroupTask stickerTask;
    private StickerManager.LoadStickersTask groupLoadTask;
    /**
     * Fraction of the slide range, measured down from fully expanded, over which the corners,
     * toolbar and drag line cross-fade.
     */
    private final float fadeThreshold = 0.1f;
    /**
     * Distances from full expansion below this snap to zero, so the expanded panel ends with
     * exactly square corners, an opaque toolbar and a hidden drag line.
     */
    private final float epsilon = 0.002f;
    /**
     * Cleared on the first onPostResume so the panel is anchored only once, not on every resume.
     */
    private boolean pendingAnchor = true;
    /**
     * Read by finish to choose the fade transition; set true whenever the panel is collapsing or
     * has collapsed, false for a plain back press.
     */
    private boolean finishWithAnimation = false;

    /**
     * The "contains" extra tells onCreate whether the group is already added, which picks the
     * first button state before the background load corrects it.
     */
    public static Intent newIntent(Context context, Sticker2.StickerGroup stickerGroup, boolean contains) {
        Intent popup = new Intent(context, Sticker2DetailPopupActivity.class);
        popup.putExtra("group", stickerGroup);
        popup.putExtra("contains", contains);

        return popup;
    }

    /**
     * Turns the slide offset (0 collapsed, 1 expanded) into a corner radius and two alpha values,
     * animating only the top tenth of the range. Offset 0.95 gives fadeOffset 0.05 and ratio 0.5,
     * so corners are half of cornerRadius and toolbar and drag line both sit at alpha 0.5. At the
     * 0.7 anchor fadeOffset is 0.3, past the threshold, so the else branch keeps full corners, a
     * hidden toolbar and a visible drag line.
     */
    private void applyPanelOffset(float offset) {
        float fadeOffset = 1f - offset;
        if (fadeOffset <= fadeThreshold) {
            // Map [0, threshold] to [0, 1]
            if (fadeOffset < epsilon) {
                fadeOffset = 0f;
            }
            // Multiplying by 1/threshold stretches 0..0.1 onto 0..1, so a fadeOffset of 0.02
            // becomes a ratio of 0.2.
            float ratio = fadeOffset * (1f / fadeThreshold);
            if (panelFrame != null) {
                panelFrame.setAllDiagonal(ratio * cornerRadius);
            }
            if (toolbar != null) {
                toolbar.setAlpha(1f - ratio);
            }
            if (dragLine != null) {
                dragLine.setAlpha(ratio);
            }
        } else {
            // Comparing with the current values avoids setting the same radius and alpha again on
            // every slide frame.
            if (panelFrame != null && panelFrame.getRadius() != cornerRadius) {
                panelFrame.setAllDiagonal(cornerRadius);
            }
            if (toolbar != null && toolbar.getAlpha() != 0f) {
                toolbar.setAlpha(0f);
            }
            if (dragLine != null && dragLine.getAlpha() != 1f) {
                dragLine.setAlpha(1f);
            }
        }
    }

    /**
     * Only a FragmentActivity has a support fragment manager to host the dialog, so any other
     * context does nothing. The activity registers itself as the listener, which is how
     * shouldDismissOnReward and shouldDismissOnFailure get called.
     */
    private void showUnlockDialog(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        StickerUnlockDialog dialog = new StickerUnlockDialog();
        dialog.setArguments(StickerUnlockDialog.newArguments(stickerGroup));
        dialog.setListener(this);
        dialog.show(fm, "Sticker2StoreUnlockDialogFragment");
    }

    /**
     * Puts the button into the saving state first, then either sends an APK-based group to its
     * store page when its package is not installed, or starts a background save whose result
     * arrives in onGroupSaved or onGroupSaveFailed. An APK-based group whose package is already
     * installed starts no save here. A click_add event is logged in every case.
     */
    private void addStickerGroup(Sticker2.StickerGroup group, boolean unlocked) {
        infoHolder.updateButtonState(StickerAdapter.STATE_SAVING);
        if (stickerTask != null) {
            stickerTask.cancel(true);
        }
        if (DeviceUtils.isApkSticker(group)) {
            // Open the store page when the sticker app is not installed
            String pkg = DeviceUtils.getApkPackage(group);
            if (!PackageUtil.isPackageAvailable(getBaseContext(), pkg)) {
                AppStoreUtils.openStoreLink(getBaseContext(), "https://play.google.com/store/apps/details?id=" + pkg, "apksticker");
            }
        } else {
            stickerTask = new StickerManager.SaveStickerGroupTask(getBaseContext(), stickerGroup, this);
            // Running on the shared thread pool keeps the save from queuing behind other
            // AsyncTasks on the default serial executor.
            stickerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        EventTracker.EventExtras extras = EventTracker.newExtra();
        fillEventParams(extras);
        TraceLogger.logEvent(AppContext.getContext(), "sticker2_detail_popup", "click_add", "click", extras);
        AnalyticsManager.getInstance().logEventWithFlags("sticker2_detail_popup".concat("_").concat("click_add"),
                extras.getBundle(), 2);
    }

    /**
     * The show event goes to both the trace log and analytics, carrying the group parameters from
     * fillEventParams; onCreate fires it on every creation.
     */
    private void trackShow() {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        fillEventParams(extras);
        TraceLogger.logEvent(AppContext.getContext(), "sticker2_detail_popup", "show", "show", extras);
        AnalyticsManager.getInstance().logEventWithFlags("sticker2_detail_popup".concat("_").concat("show"),
                extras.getBundle(), 2);
    }

    /**
     * Fired from the EXPANDED state callback, so it marks that the user opened the panel fully
     * rather than just seeing it anchored.
     */
    private void trackWholeShow() {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        fillEventParams(extras);
        TraceLogger.logEvent(AppContext.getContext(), "sticker2_detail_popup", "whole_show", "show", extras);
        AnalyticsManager.getInstance().logEventWithFlags("sticker2_detail_popup".concat("_").concat("whole_show"),
                extras.getBundle(), 2);
    }

    /**
     * The group key is always added, the name only when non-empty, so no event carries an empty
     * group_name.
     */
    @Override
    protected EventTracker.EventExtras fillEventParams(EventTracker.EventExtras extras) {
        extras.put("group_id", stickerGroup.key);
        if (!TextUtils.isEmpty(stickerGroup.name)) {
            extras.put("group_name", stickerGroup.name);
        }
        return extras;
    }

    /**
     * A group that still needs unlocking logs click_unlock and opens the unlock dialog instead of
     * saving; any other group is added straight away.
     */
    @Override
    public void onGroupClick(View view, Sticker2.StickerGroup stickerGroup) {
        if (stickerGroup.needLock(this)) {
            // the sticker group need to be unlocked
            EventTracker.EventExtras extras = new EventTracker.EventExtras();
            fillEventParams(extras);
            TraceLogger.logEvent(AppContext.getContext(), "sticker2_detail_popup", "click_unlock", "click", extras);
            AnalyticsManager.getInstance().logEventWithFlags("sticker2_detail_popup".concat("_").concat("click_unlock"),
                    extras.getBundle(), 2);
            showUnlockDialog(this);
            return;
        }
        addStickerGroup(stickerGroup, false);
    }

    @Override
    public void onGroupToggle(View view, Sticker2.StickerGroup stickerGroup, boolean toggleOn) {
    }

    /**
     * Replaces the manager's group list with the freshly loaded one, then marks the button added
     * when the shown group's key is in that list and addable otherwise; an empty list gives the
     * add state. TextUtils.equals also counts two null keys as equal.
     */
    @Override
    public void onStickersLoaded(StickerManager.LoadStickersTask task, List<Sticker2.StickerGroup> groups) {
        StickerManager.getInstance().replaceGroups(groups);
        boolean found = false;
        for (Sticker2.StickerGroup group : groups) {
            if (TextUtils.equals(group.key, stickerGroup.key)) {
                found = true;
                break;
            }
        }
        infoHolder.updateButtonState(found ? StickerAdapter.STATE_ADDED : StickerAdapter.STATE_ADD);
    }

    /**
     * Clears the stored last display item and hands the saved group back to the caller in the
     * result intent.
     */
    @Override
    public void onGroupSaved(Sticker2.StickerGroup group) {
        PrefUtils.remove(AppContext.getContext(), "sticker2_last_display_item");
        infoHolder.updateButtonState(StickerAdapter.STATE_ADDED);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("group", group);
        setResult(32768, resultIntent);
    }

    /**
     * A reward from the unlock dialog unlocks the group both in memory and in StickerUnlockStore,
     * refreshes the grid and adds the group. Returning true lets the dialog close; data of any
     * other type is ignored but still dismisses it.
     */
    @Override
    public boolean shouldDismissOnReward(Object data) {
        if (data instanceof Sticker2.StickerGroup) {
            Sticker2.StickerGroup group = (Sticker2.StickerGroup) data;
            group.locked = false;
            StickerUnlockStore.setLocked(group, false);
            adapter.notifyDataSetChanged();
            addStickerGroup(group, true);
        }
        return true;
    }

    /**
     * Puts the button back into an enabled add state so the user can try again, and shows a toast.
     */
    @Override
    public void onGroupSaveFailed(Sticker2.StickerGroup group) {
        infoHolder.updateButtonState(StickerAdapter.STATE_FAILED);
        showToast(R.string.sticker2_action_save_failed);
    }

    /**
     * When the ad cannot be loaded the group is still unlocked and added after a toast about the
     * failure, following the same steps as the reward path.
     */
    @Override
    public boolean shouldDismissOnFailure(Object data) {
        if (data instanceof Sticker2.StickerGroup) {
            Sticker2.StickerGroup group = (Sticker2.StickerGroup) data;
            showToast(R.string.sticker2_ad_load_failed);
            group.locked = false;
            StickerUnlockStore.setLocked(group, false);
            adapter.notifyDataSetChanged();
            addStickerGroup(group, true);
        }
        return true;
    }

    @Override
    public void finish() {
        // The transition override has to follow super.finish to replace the default exit animation
        // with a fade.
        super.finish();
        if (finishWithAnimation) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public int getThemeRes() {
        if ("clavier".equals("emojiPro")) {
            return R.style.Day_Transparent;
        } else {
            return R.style.Night_Transparent;
        }
    }

    /**
     * From the expanded state back behaves normally. From any other state the panel is collapsed
     * instead, and the COLLAPSED state callback then finishes with the fade.
     */
    @Override
    public void onBackPressed() {

        if (slidingLayout != null) {
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                finishWithAnimation = false;
                super.onBackPressed();
            } else {
                finishWithAnimation = true;
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } else {
            finishWithAnimation = false;
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Only lock the orientation below Android O
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A transparent window background lets whatever is behind the activity show above the
        // panel.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        toolbarContainer = findViewById(R.id.fl_toolbar);
        toolbar = findViewById(R.id.tb_panel);
        toolbar.setNavigationIcon(R.drawable.ic_sticker_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle("");

        // Computed before any panel call, since setAllDiagonal below and applyPanelOffset read it.
        cornerRadius = DensityUtils.dpToPx(this, 16f);

        slidingLayout = findViewById(R.id.sliding_layout);
        // Tapping the faded area above the panel collapses it, which in turn finishes the
        // activity.
        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        // Until the panel expands, tapping the toolbar also collapses it; the EXPANDED callback
        // removes this listener.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingLayout != null) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        slidingLayout.setFadeColorListener(new SlidingUpPanelLayout.FadeColorListener() {
            @Override
            public void onFadeColorChanged(int color) {
                // Once finishing, colour updates are skipped so the toolbar background stays put
                // during the exit.
                if (isFinishing()) {
                    return;
                }
                if (toolbarContainer != null) {
                    toolbarContainer.setBackgroundColor(color);
                }
            }
        });
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                applyPanelOffset(slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Collapsing is how slides, outside taps and back presses close the activity.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    finishWithAnimation = true;
                    finish();
                }
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    // Once fully expanded the panel is frozen: sliding and touch are turned off so
                    // it can no longer be dragged down, and back then closes normally.
                    slidingLayout.setEnabled(false);
                    slidingLayout.setTouchEnabled(false);
                    if (toolbar != null) {
                        toolbar.setOnClickListener(null);
                    }
                    trackWholeShow();
                }
            }
        });
        // The panel first opens to 70 % of its height; onPostResume moves it there.
        slidingLayout.setAnchorPoint(0.7f);
        // The empty click listeners on the content and frame consume taps, so taps inside the
        // panel do nothing.
        findViewById(R.id.fl_panel_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        panelFrame = findViewById(R.id.rfl_panel);
        panelFrame.setAllDiagonal(cornerRadius);
        panelFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dragLine = findViewById(R.id.view_line_drag);

        // Everything below reads this group, so the intent must carry it under "group".
        stickerGroup = getIntent().getParcelableExtra("group");
        recyclerView = findViewById(R.id.recycler_view);
        LayoutUtil.centerWithMaxWidth(recyclerView);
        adapter = new StickerAdapter(this, stickerGroup, this);
        // Defaults to four columns; a missing or non-numeric columnCount makes parseInt throw
        // NumberFormatException, which keeps the default.
        int columnCount = 4;
        try {
            columnCount = Integer.parseInt(stickerGroup.columnCount);
        } catch (NumberFormatException e) {
            // Ignored
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Lets the sliding panel check whether the grid can still scroll before it starts dragging
        // the panel.
        slidingLayout.setScrollableView(recyclerView);
        adapter.notifyDataSetChanged();
        View infoLayout = findViewById(R.id.layout_group_info);
        View infoLayoutOpt = findViewById(R.id.layout_optimized_group_info);
        // Only one of the two info layouts is shown, chosen by the new-sticker flag, and the
        // holder binds to the visible one.
        if (StickerManager.getInstance().isNewStickerEnabled()) {
            infoLayout.setVisibility(View.GONE);
            infoLayoutOpt.setVisibility(View.VISIBLE);
            infoHolder = new GroupInfoHolder(infoLayoutOpt);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            infoLayoutOpt.setVisibility(View.GONE);
            infoHolder = new GroupInfoHolder(infoLayout);
        }
        Drawable defaultDrawable = DrawableUtils.tintDrawable(this, R.drawable.keyboard_sticker_default,
                ContextCompat.getColor(this, R.color.text_color_secondary));
        infoHolder.bindGroup(stickerGroup, this, 0, defaultDrawable);
        // The second binding replaces the first one's STATE_NONE with the state from the
        // "contains" extra.
        infoHolder.bindGroup(stickerGroup, this,
                getIntent().getBooleanExtra("contains", false)
                        ? StickerAdapter.STATE_ADDED : StickerAdapter.STATE_ADD,
                defaultDrawable);

        // Loads the saved groups in the background; onStickersLoaded then corrects the button
        // state taken from the extra.
        groupLoadTask = new StickerManager.LoadStickersTask(this, this);
        groupLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Only a group that still needs unlocking triggers BaseAdDialogFragment.prepare, ahead of
        // the unlock dialog.
        if (stickerGroup.needLock(this)) {
            BaseAdDialogFragment.prepare(this, true);
        }
        trackShow();
    }

    @Override
    protected void onDestroy() {
        // Cancelling both tasks keeps their callbacks from touching this activity after it is
        // destroyed.
        if (stickerTask != null) {
            stickerTask.cancel(true);
        }
        if (groupLoadTask != null) {
            groupLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Moves the panel to its anchor 100 ms after the first resume only; pendingAnchor stops
        // later resumes from re-anchoring a panel the user has moved.
        if (slidingLayout != null && pendingAnchor) {
            pendingAnchor = false;
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
            }, 100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a resume that runs without onCreate having reached the adapter
        // setup.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_sticker2_detail_popup;
    }

    @Override
    public String getPageName() {
        return "sticker2_detail_popup";
    }

    /**
     * One grid cell holding a single sticker image.
     */
    static class StickerImageHolder extends RecyclerView.ViewHolder {

        static int ITEM_LAYOUT = R.layout.item_view_sticker2_group_item;
        RatioImageView image;

        StickerImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(com.drarino.appkit.R.id.image);
        }

        /**
         * Defers the Glide request until the image view reports its size, then decodes the sticker
         * at exactly that size with a centre crop; the placeholder also stands in when loading
         * fails.
         */
        void bindImage(final Sticker2 sticker, final Drawable placeholder) {
            image.setImageLoadCallback(new RatioImageView.ImageLoadCallback() {
                @Override
                public void onSizeReady(RatioImageView imageView, int width, int height) {
                    Glide.with(imageView.getContext())
                            .load(sticker.image.url)
                            .apply(new com.bumptech.glide.request.RequestOptions()
                                    .centerCrop().placeholder(placeholder)
                                    .error(placeholder).override(width, height))
                            .into(image);
                }
            });
        }
    }

    /**
     * Binds the group header (icon, title, description) and owns the action button, whose label
     * and enabled state follow the group's lock state and save state.
     */
    static class GroupInfoHolder implements View.OnClickListener {

        View itemView;
        Sticker2.StickerGroup group;
        StickerActionListener listener;
        AppCompatImageView iconView;
        AppCompatTextView titleView;
        AppCompatTextView authorView;
        AppCompatTextView descriptionView;
        AppCompatButton actionButton;
        int state;

        /**
         * The icon is forced into a 50 dp square whatever size the layout gives it.
         */
        GroupInfoHolder(View itemView) {
            this.itemView = itemView;
            iconView = itemView.findViewById(com.drarino.appkit.R.id.icon);
            int size = DensityUtils.dpToPx(itemView.getContext(), 50f);
            ViewGroup.LayoutParams iconLayoutParams = iconView.getLayoutParams();
            iconLayoutParams.width = size;
            iconLayoutParams.height = size;
            iconView.setLayoutParams(iconLayoutParams);
            titleView = itemView.findViewById(com.drarino.appkit.R.id.title);
            authorView = itemView.findViewById(R.id.author);
            descriptionView = itemView.findViewById(R.id.description);
            actionButton = itemView.findViewById(R.id.action);
        }

        /**
         * A locked group always shows an enabled unlock button whatever the state. Otherwise ADD
         * and FAILED give an enabled add button, SAVING a disabled saving label, and NONE and
         * ADDED a disabled added label. For an APK-based group that result is then replaced: added
         * only when the package is installed and its stored pref equals 1, an enabled add button
         * otherwise.
         */
        void updateButtonState(int state) {
            // group is set by bindGroup, so this method must not run before the first bind.
            if (group.needLock(actionButton.getContext())) {
                actionButton.setActivated(true);
                actionButton.setEnabled(true);
                actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_unlock_title));
            } else {
                if (state == StickerAdapter.STATE_ADD
                        || state == StickerAdapter.STATE_FAILED) {
                    actionButton.setActivated(true);
                    actionButton.setEnabled(true);
                    actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_add_title));
                } else if (state == StickerAdapter.STATE_SAVING) {
                    actionButton.setActivated(false);
                    actionButton.setEnabled(false);
                    actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_saving));
                } else if (state == StickerAdapter.STATE_NONE
                        || state == StickerAdapter.STATE_ADDED) {
                    actionButton.setEnabled(false);
                    actionButton.setActivated(false);
                    actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_added_title));
                }
                if (!DeviceUtils.isApkSticker(group)) return;
                String pkg = DeviceUtils.getApkPackage(group);
                if (PackageUtil.isPackageAvailable(AppContext.getContext(), pkg)) {
                    int installedState = PrefUtils.getInt(AppContext.getContext(), pkg, 0);
                    if (installedState == 1) {
                        actionButton.setEnabled(false);
                        actionButton.setActivated(false);
                        actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_added_title));
                        return;
                    }
                }
                actionButton.setActivated(true);
                actionButton.setEnabled(true);
                actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_add_title));
            }
        }

        /**
         * Listener, group and state are stored first because updateButtonState at the end reads
         * the group. The icon gets 6 dp rounded corners, and the author line is always hidden.
         */
        void bindGroup(Sticker2.StickerGroup group, StickerActionListener listener, int groupState, Drawable defaultDrawable) {
            this.listener = listener;
            this.group = group;
            this.state = groupState;
            Glide.with(itemView.getContext())
                    .load(group.getIconBig())
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(defaultDrawable)
                            .transform(new RoundCornerTransformation(itemView.getContext(), DensityUtils.dpToPx(itemView.getContext(), 6f), 0))
                            .error(defaultDrawable))
                    .into(iconView);
            titleView.setText(group.name);
            // A null or empty description becomes an empty string so the view never keeps text
            // from an earlier bind.
            descriptionView.setText(!TextUtils.isEmpty(group.description) ? group.description : "");
            if (authorView != null) {
                authorView.setVisibility(View.GONE);
            }
            actionButton.setOnClickListener(this);
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable.btn_primary_bg);
            updateButtonState(groupState);
        }

        @Override
        public void onClick(View v) {
            // Forwards only action-button clicks, and only once a listener is bound.
            if (v == actionButton && listener != null) {
                listener.onGroupClick(v, group);
            }
        }
    }

    /**
     * Grid adapter over the group's sticker list with a single view type, so onBindViewHolder can
     * cast each holder to StickerImageHolder.
     */
    static class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        static int VIEW_TYPE_ITEM = 0x1001;
        /**
         * Button states shared with GroupInfoHolder.updateButtonState and the activity's
         * callbacks.
         */
        static int STATE_NONE = 0x0;
        static int STATE_SAVING = 0x1;
        static int STATE_ADDED = 0x2;
        static int STATE_FAILED = 0x3;
        static int STATE_ADD = 0x4;
        Sticker2.StickerGroup group;
        StickerActionListener listener;
        private int state = STATE_NONE;
        Drawable placeholder;

        StickerAdapter(Context context, Sticker2.StickerGroup group, StickerActionListener listener) {
            this.group = group;
            this.listener = listener;
            // The tinted placeholder is built once and reused by every cell.
            this.placeholder = DrawableUtils.tintDrawable(context, R.drawable.keyboard_sticker_default,
                    ContextCompat.getColor(context, R.color.text_color_secondary));
        }

        @Override
        public int getItemCount() {
            // The group's stickers list must not be null; its size is the cell count.
            return group.stickers.size();
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((StickerImageHolder) holder).bindImage(group.stickers.get(position), placeholder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new StickerImageHolder(inflater.inflate(StickerImageHolder.ITEM_LAYOUT, parent, false));
        }
    }
}
