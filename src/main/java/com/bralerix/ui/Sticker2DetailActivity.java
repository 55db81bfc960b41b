/*
 * Shows one sticker group as a grid: a header row with icon, title, author, description and an
 * action button, followed by one cell per sticker. The intent's group and "contains" flag set up
 * the adapter in onCreate, and a LoadStickersTask then checks the saved groups to switch the
 * header between added and ready. Tapping the header button goes through onItemClick either to an
 * unlock dialog, whose reward or failure callbacks unlock and add the group, or straight to
 * addGroup, which starts a SaveStickerGroupTask or opens the store for direct-link groups. Save
 * results come back through onGroupSaved and onGroupSaveFailed, which update the one state the
 * adapter holds.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;
import com.bralerix.nativead.BaseAdDialogFragment;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.ui.dialog2.StickerUnlockDialog;
import com.bralerix.ui.fragment.StickerUnlockStore;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.LayoutUtil;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;
import com.bralerix.widget.RatioImageView;

import java.util.List;

public class Sticker2DetailActivity extends ToolBarActivity implements BaseAdDialogFragment.RewardCallback, StickerManager.StickerLoadListener, StickerManager.StickerSaveListener, StickerActionListener {

    private RecyclerView recyclerView;
    Sticker2.StickerGroup group;

    private StickerManager.LoadStickersTask loadTask;
    private StickerManager.SaveStickerGroupTask addTask;
    private StickerAdapter adapter;

    /**
     * Picks the screen from the remote config flag: only the value "1" opens the popup activity;
     * any other value, including the default "0", builds an intent for this activity carrying the
     * "group" and "contains" extras that onCreate reads back.
     */
    public static Intent createIntent(Context context, Sticker2.StickerGroup group, boolean contains) {
        boolean popupRedesign = "1".equals(RemoteConfig.getInstance().getString("sticker2_detail_redesign", "0"));
        if (popupRedesign) {
            return Sticker2DetailPopupActivity.newIntent(context, group, contains);
        } else {
            final Intent intent = new Intent(context, Sticker2DetailActivity.class);
            intent.putExtra("group", group);
            intent.putExtra("contains", contains);
            return intent;
        }
    }

    /**
     * Header row of the grid; it keeps the group, state and listener from the last bind so that
     * its click handler can pass that group back to the activity.
     */
    static class GroupInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        static int layoutId = R.layout.item_view_sticker2_group_info;

        static int optimizedLayoutId = R.layout.item_view_sticker2_optimized_group_info;

        StickerActionListener listener;
        Sticker2.StickerGroup group;
        int state;

        AppCompatImageView iconView;
        AppCompatTextView titleView;
        AppCompatTextView authorView;
        AppCompatTextView descriptionView;
        AppCompatButton actionButton;

        public GroupInfoViewHolder(View itemView) {
            super(itemView);
            iconView = (AppCompatImageView) itemView.findViewById(com.drarino.appkit.R.id.icon);
            titleView = (AppCompatTextView) itemView.findViewById(com.drarino.appkit.R.id.title);
            authorView = (AppCompatTextView) itemView.findViewById(R.id.author);
            descriptionView = (AppCompatTextView) itemView.findViewById(R.id.description);
            actionButton = (AppCompatButton) itemView.findViewById(R.id.action);
        }

        void bind(Sticker2.StickerGroup group, StickerActionListener listener, int state, Drawable defaultIcon) {
            this.listener = listener;
            this.group = group;
            this.state = state;
            // The icon loads asynchronously; the tinted default sticker drawable shows while
            // loading and on error.
            Glide.with(itemView.getContext())
                .load(group.getIconBig())
                .apply(new RequestOptions()
                    .placeholder(defaultIcon)
                    .error(defaultIcon))
                .into(iconView);

            titleView.setText(group.name);
            descriptionView.setText(TextUtils.isEmpty(group.description) ? "" : group.description);
            // The null check lets a header layout without an author view still bind; a missing
            // author or one with an empty name hides the line.
            if (authorView != null) {
                if (group.author == null || "".equals(group.author.name)) {
                    authorView.setVisibility(View.GONE);
                } else {
                    authorView.setText(group.author.name);
                    authorView.setVisibility(View.VISIBLE);
                }
            }
            // Enabled is reset to true on every bind because a rebound holder may still be
            // disabled from an earlier added state.
            actionButton.setOnClickListener(this);
            actionButton.setEnabled(true);
            actionButton.setBackgroundDrawable(ThemeInflater.getInstance(itemView.getContext()).getDrawable(R.attr.btn_primary_background));
            // A locked group shows the unlock label whatever the state; otherwise READY or FAILED
            // show a clickable add label (so a failed save can be retried), SAVING shows a
            // non-clickable saving label, and NONE or ADDED show a disabled added label.
            if (group.needLock(actionButton.getContext())) {
                actionButton.setClickable(true);
                actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_unlock_title));
            } else {
                if (state == StickerAdapter.STATE_READY || state == StickerAdapter.STATE_FAILED) {
                    // Ready or failed
                    actionButton.setClickable(true);
                    actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_add_title));
                } else if (state == StickerAdapter.STATE_SAVING) {
                    // Saving
                    actionButton.setClickable(false);
                    actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_saving));
                } else if (state == StickerAdapter.STATE_NONE || state == StickerAdapter.STATE_ADDED) {
                    // None or added
                    actionButton.setEnabled(false);
                    actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_added_title));
                }

                // For direct-link groups the state mapping above is overridden: if the linked
                // package is installed and the preference stored under that package name equals 1,
                // the button shows added and is disabled; otherwise it shows a clickable add
                // label, even while saving.
                if (DeviceUtils.isDirectLink(group)) {
                    final String packageName = DeviceUtils.getPackageName(group);
                    if (PackageUtil.isPackageAvailable(AppContext.getContext(), packageName)) {
                        int appStickerInstalled = PrefUtils.getInt(AppContext.getContext(), packageName, 0);
                        if (appStickerInstalled == 1) {
                            actionButton.setEnabled(false);
                            actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_added_title));
                        } else {
                            actionButton.setClickable(true);
                            actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_add_title));
                        }
                    } else {
                        actionButton.setClickable(true);
                        actionButton.setText(actionButton.getContext().getString(R.string.sticker2_action_add_title));
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only the action button triggers the listener, and only after bind has set one.
            if (v == actionButton && listener != null) {
                listener.onItemClick(v, group);
            }
        }
    }

    /**
     * Does nothing unless the context is a FragmentActivity; the dialog gets this activity as its
     * listener, which implements the reward callbacks below.
     */
    private void showUnlockDialog(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager manager = activity.getSupportFragmentManager();
        StickerUnlockDialog f = new StickerUnlockDialog();
        Bundle args = StickerUnlockDialog.newArguments(group);
        f.setArguments(args);
        f.setListener(this);
        f.show(manager, "Sticker2StoreUnlockDialogFragment");
    }

    /**
     * Grid cell showing one sticker image.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        static int layoutId = R.layout.item_view_sticker2_group_item;

        RatioImageView imageView;

        ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (RatioImageView) itemView.findViewById(com.drarino.appkit.R.id.image);
        }

        void bind(final Sticker2 sticker, final Drawable defaultIcon) {
            // The image load waits until the RatioImageView reports its size, so Glide decodes at
            // exactly the cell's measured width and height, centre-cropped.
            imageView.setImageLoadCallback(new RatioImageView.ImageLoadCallback() {
                @Override
                public void onSizeReady(RatioImageView view, int imageWidth, int imageHeight) {
                    Glide.with(view.getContext())
                        .load(sticker.image.url)
                        .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(defaultIcon)
                            .error(defaultIcon)
                            .override(imageWidth, imageHeight)
                        )
                        .into(imageView);
                }
            });
        }
    }

    static class GroupFooterViewHolder extends RecyclerView.ViewHolder {
        static int layoutId = R.layout.item_view_sticker2_group_bottom;

        AppCompatTextView copyrightView;

        GroupFooterViewHolder(View itemView) {
            super(itemView);
            copyrightView = (AppCompatTextView) itemView.findViewById(com.drarino.appkit.R.id.text);
        }

        void bind(Sticker2.StickerGroup group) {
            if (group.author != null && !TextUtils.isEmpty(group.author.name)) {
                copyrightView.setText(copyrightView.getContext().getString(R.string.copyright_info, group.author.name));
            } else {
                copyrightView.setText("");
            }
        }
    }

    static class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type codes; onCreateViewHolder treats any type other than INFO or FOOTER as a
         * sticker cell.
         */
        static int TYPE_INFO = 0x1000;
        static int TYPE_ITEM = 0x1001;
        static int TYPE_FOOTER = TYPE_ITEM + 1;

        /**
         * One state for the whole adapter; only the header row reads it.
         */
        static int STATE_NONE = 0;
        static int STATE_SAVING = 1;
        static int STATE_ADDED = 2;
        static int STATE_FAILED = 3;
        static int STATE_READY = 4;

        private int state = STATE_NONE;

        Sticker2.StickerGroup group;
        StickerActionListener listener;
        Drawable defaultIcon;

        StickerAdapter(Context context, Sticker2.StickerGroup group, StickerActionListener listener) {
            this.group = group;
            this.listener = listener;
            defaultIcon = DrawableUtils.getTintedDrawable(context, R.drawable.keyboard_sticker_default,
                ContextCompat.getColor(context, R.color.text_color_secondary));
        }

        /**
         * Only position 0, the header, is rebound, since the state affects no other row.
         */
        public void setState(int state) {
            this.state = state;
            notifyItemChanged(0);
        }

        @Override
        public int getItemCount() {
            // One header row plus one per sticker: 8 stickers give 9 items, with position 3
            // binding sticker index 2.
            return group.stickers.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header; every other position is a sticker cell.
            if (position == 0) {
                return TYPE_INFO;
            }
            return TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatch is by holder class; sticker positions are shifted by one to skip the
            // header.
            if (holder instanceof GroupInfoViewHolder) {
                ((GroupInfoViewHolder) holder).bind(group, listener, state, defaultIcon);
            } else if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bind(group.stickers.get(position - 1), defaultIcon);
            } else if (holder instanceof GroupFooterViewHolder) {
                ((GroupFooterViewHolder) holder).bind(group);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_INFO) {
                // The header layout depends on whether StickerManager reports the new sticker
                // style as enabled.
                final int layoutId = StickerManager.getInstance().isNewStickerEnabled() ?
                        GroupInfoViewHolder.optimizedLayoutId : GroupInfoViewHolder.layoutId;
                return new GroupInfoViewHolder(inflater.inflate(layoutId, parent, false));
            } else if (viewType == TYPE_FOOTER) {
                return new GroupFooterViewHolder(inflater.inflate(GroupFooterViewHolder.layoutId, parent, false));
            }
            return new ItemViewHolder(inflater.inflate(ItemViewHolder.layoutId, parent, false));
        }

    }

    /**
     * adWatch only changes the logged "add_case" value, ad_unlock versus normal.
     */
    private void addGroup(Sticker2.StickerGroup group, boolean adWatch) {
        adapter.setState(StickerAdapter.STATE_SAVING);
        // Any earlier save task is cancelled so only the newest one is kept in addTask.
        if (addTask != null) {
            addTask.cancel(true);
        }
        // Direct-link groups are not saved here: when the linked package is not installed its app
        // store listing opens, and on this path no save task starts.
        if (DeviceUtils.isDirectLink(group)) {
            final String packageName = DeviceUtils.getPackageName(group);
            if (!PackageUtil.isPackageAvailable(getBaseContext(), packageName)) {
                AppStoreUtils.openStore(getBaseContext(),
                        "https://play.google.com/store/apps/details?id=" + packageName, "apksticker");
            }
        } else {
            // The task saves the activity's own group field rather than the parameter, with this
            // activity as its StickerSaveListener.
            addTask = new StickerManager.SaveStickerGroupTask(getBaseContext(), this.group, this);
            addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // The "add" event is logged on both paths, including a store redirect.
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("group_id", group.key);
        if (!TextUtils.isEmpty(group.name)) {
            extras.put("group_name", group.name);
        }
        extras.put("sticker_store_item_layout", StickerManager.getInstance().getLayoutType());
        extras.put("add_case", adWatch ? "ad_unlock" : "normal");
        TraceLogger.logEvent(
                this,
                getPageName(),
                "add",
                "item",
                extras);
    }

    @Override
    protected EventTracker.EventExtras addEventParams(EventTracker.EventExtras extras) {
        // Adds the group key and, when present, its name to events built through the base class.
        extras.put("group_id", group.key);
        if (!TextUtils.isEmpty(group.name)) {
            extras.put("group_name", group.name);
        }
        return extras;
    }

    @Override
    public void onItemClick(View view, Sticker2.StickerGroup group) {
        // Locked groups log the unlock click and open the unlock dialog; unlocked groups are added
        // directly.
        if (group.needLock(this)) {
            // Show unlock dialog
            EventTracker.EventExtras extras = new EventTracker.EventExtras();
            extras.put("sticker_store_item_layout", StickerManager.getInstance().getLayoutType());
            TraceLogger.logEvent(
                    this,
                    getPageName(),
                    "click_unlock_button",
                    "click",
                    extras
            );
            showUnlockDialog(this);
        } else {
            addGroup(group, false);
        }
    }

    @Override
    public void onItemAdWatched(View view, Sticker2.StickerGroup group, boolean adWatch) {

    }

    @Override
    public void onStickersLoaded(StickerManager.LoadStickersTask task, List<Sticker2.StickerGroup> groups) {
        // Stores the freshly loaded saved groups in StickerManager, then marks the header added
        // when any of them shares this group's key, e.g. keys [a, b] with group key b give
        // STATE_ADDED, otherwise STATE_READY.
        StickerManager.getInstance().replaceGroups(groups);
        boolean has = false;
        for (Sticker2.StickerGroup g : groups) {
            if (TextUtils.equals(g.key, group.key)) {
                has = true;
                break;
            }
        }
        adapter.setState(has ? StickerAdapter.STATE_ADDED : StickerAdapter.STATE_READY);
    }

    @Override
    public void onGroupSaved(Sticker2.StickerGroup group) {
        // Clears the stored last display item, marks the header added and returns the saved group
        // to the caller as result data under the "group" extra.
        PrefUtils.remove(AppContext.getContext(), "sticker2_last_display_item");
        adapter.setState(StickerAdapter.STATE_ADDED);

        final Intent intent = new Intent();
        intent.putExtra("group", group);
        setResult(32768, intent);
    }

    @Override
    public boolean shouldDismissOnReward(Object object) {
        // A reward for a sticker group clears its lock in memory and through StickerUnlockStore,
        // rebinds all rows so the header drops the unlock label, then adds the group as an ad
        // unlock; true is returned for any object.
        if (object instanceof Sticker2.StickerGroup) {
            // Unlock this sticker group
            Sticker2.StickerGroup group = (Sticker2.StickerGroup) object;
            group.locked = false;
            StickerUnlockStore.setUnlocked(group, false);
            adapter.notifyDataSetChanged();
            addGroup(group, true);
        }
        return true;
    }

    @Override
    public void onGroupSaveFailed(Sticker2.StickerGroup group) {
        // FAILED keeps the add button clickable so the user can retry.
        adapter.setState(StickerAdapter.STATE_FAILED);
        showToast(R.string.sticker2_action_save_failed);
    }

    @Override
    public boolean shouldDismissOnFailure(Object object) {
        // On failure the group is still unlocked and added the same way as after a reward, after a
        // long toast shows the ad load failure message.
        if (object instanceof Sticker2.StickerGroup) {
            // Unlock this sticker group
            Sticker2.StickerGroup group = (Sticker2.StickerGroup) object;
            Toast.makeText(this, getResources().getString(R.string.sticker2_ad_load_failed), Toast.LENGTH_LONG).show();
            group.locked = false;
            StickerUnlockStore.setUnlocked(group, false);
            adapter.notifyDataSetChanged();
            addGroup(group, true);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group comes from the intent and is used without a null check, so callers must pass
        // the "group" extra, as createIntent does.
        group = getIntent().getParcelableExtra("group");
        recyclerView = findViewById(R.id.recycler_view);
        LayoutUtil.centerWithMaxWidth(recyclerView);
        setTitle("Sticker");
        adapter = new StickerAdapter(this, group, this);
        // The column count falls back to 4 when the group's value does not parse: "3" gives 3
        // columns, while "abc" or null throws NumberFormatException and keeps 4.
        int columnCount = 4;
        try {
            columnCount = Integer.parseInt(group.columnCount);
        } catch (NumberFormatException ignored) {

        }
        final GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        // The header and footer take a full row (all 4 spans with the default), while each sticker
        // takes one span.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final int type = adapter.getItemViewType(position);
                if (type == StickerAdapter.TYPE_INFO || type == StickerAdapter.TYPE_FOOTER) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Starts from the caller's "contains" flag; the load task started next replaces it once
        // saved groups are known.
        adapter.setState(getIntent().getBooleanExtra("contains", false) ?
                StickerAdapter.STATE_ADDED : StickerAdapter.STATE_READY);

        loadTask = new StickerManager.LoadStickersTask(this, this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (StickerManager.getInstance().isNewStickerEnabled()) {
        }
        // Ad dialog preparation happens only for locked groups, the case in which onItemClick
        // opens the unlock dialog.
        if (group.needLock(this)) {
            BaseAdDialogFragment.prepare(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Both tasks are cancelled before super.onDestroy so their background work does not
        // continue for a screen that is gone.
        if (addTask != null) {
            addTask.cancel(true);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through navigateBack and then still reaches the base handler.
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen shows the "exit_detail" ad unless one is already showing.
        if (!StickerAdManager.getInstance().isShowing()) {
            StickerAdManager.getInstance().showAd(this, "exit_detail");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding every row on resume re-reads lock state and installed-package status, for
        // example after returning from the store.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Loads an ad under this page name each time the screen resumes.
        StickerAdManager.getInstance().loadAd(getPageName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sticker2_detail;
    }

    /** Registers the screen's ThemeInflater, which the header reads its button background from. */
    @Override
    public int getThemeRes() {
        return R.style.AppTheme;
    }

    @Override
    public String getPageName() {
        // Page name used for ad loading and as the page of each event this screen logs.
        return "sticker2_detail";
    }

}
