/*
 * Shows stickers produced by a separately installed app inside the keyboard's sticker panel, or a
 * full-size prompt when there are none. When the panel is empty, onEmptyState checks whether that
 * package is installed. If it is not, a download prompt opens the app store. If it is, an
 * EmojiDiyScanTask runs on the thread-pool executor and reports back through onEmojiDiyScanned,
 * which either shows an add prompt or removes the prompt and hands the first scanned group to
 * StickerGroupAdapter for a four-column grid. The add prompt and the grid's add-action tile both
 * open the maker start activity and log the same trace event, while sticker tiles go to the share
 * callback.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;
import com.bralerix.model.Sticker2.StickerGroup;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.ui.Sticker2EmojiMakerStartActivity;
import com.bralerix.widget.RatioImageView;

import java.util.List;

public class StickerEmojiMakerView extends SearchBaseView implements OnGroupClickListener, StickerManager.EmojiDiyScanListener {
    /**
     * Built in createAdapter before the adapter, because the adapter takes it as the click
     * callback for every sticker tile.
     */
    private StickerAdapter.StickerShareCallback viewHelper;
    /**
     * Holds only the latest scan; loadStickerGroups cancels it before starting another, so a
     * rescan replaces rather than joins the earlier one.
     */
    private AsyncTask<Void, Void, List<StickerGroup>> loadTask;
    /** The prompt on show, if any: the next prompt replaces it and found groups remove it. */
    private View promptView;

    public StickerEmojiMakerView(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier prompt with the add-emoji layout filling the whole view, then hides
     * progress, the list and the error view so only the prompt is visible.
     */
    private void showAddEmojiView() {
        View addView = LayoutInflater.from(getContext()).inflate(R.layout.item_view_sticker2_emoji_maker_add_emoji, this, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Detaching the previous prompt before remembering the new one keeps a single prompt
        // attached; otherwise repeated empty scans would stack layouts on top of each other.
        removeView(promptView);
        promptView = addView;
        addView(addView, layoutParams);

        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Sticker2EmojiMakerStartActivity.start(getContext());
                TraceLogger.logEvent(AppContext.getContext(), "keyboard_sticker", "emoji_maker_jump", "click");
            }
        });

        hideProgress();
        getRecyclerView().setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    /**
     * Asks the package manager on every call instead of caching, so an install or uninstall made
     * while the keyboard is open is seen by the next empty state or scan result.
     */
    private boolean isEmojiDiyInstalled() {
        final String packageName = "com.emoji.android.emojidiy";
        return PackageUtil.isPackageInstalled(getContext(), packageName);
    }

    /**
     * Same layout handling as showAddEmojiView, but with the download layout, and a tap opens the
     * store page for the same package name checked in isEmojiDiyInstalled.
     */
    private void showEmojiMakerDownload() {
        View addView = LayoutInflater.from(getContext()).inflate(R.layout.popup_emoji_maker_download, this, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        removeView(promptView);
        promptView = addView;
        addView(addView, layoutParams);

        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtils.openStore(getContext(), "com.emoji.android.emojidiy", "emojiPro");
                TraceLogger.logEvent(AppContext.getContext(), "keyboard_sticker", "emoji_maker_download", "click");
            }
        });

        hideProgress();
        getRecyclerView().setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    /**
     * Starts a fresh scan with the application context and this view as listener; its result
     * arrives later in onEmojiDiyScanned.
     */
    private void loadStickerGroups() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new StickerManager
                .EmojiDiyScanTask(getContext().getApplicationContext(), this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        viewHelper = new StickerAdapter.StickerShareCallback(
                context, MessageShareActivity.getTargetPackage(context),
                getKAELayout()
        );
        return new StickerGroupAdapter(color, viewHelper, this);
    }

    /**
     * Reached from the add-action tile; the view and group are not used, so every tap opens the
     * start activity.
     */
    @Override
    public void onGroupClick(View view, StickerGroup group) {
        Sticker2EmojiMakerStartActivity.start(getContext());
        TraceLogger.logEvent(AppContext.getContext(), "keyboard_sticker", "emoji_maker_jump", "click");
    }

    @Override
    public void onRecyclerScrolled(RecyclerView rv, int scrollState) {

    }

    /**
     * Counts as empty when the list is null or empty, or when the first group has null stickers or
     * at most one sticker. A first group with exactly one sticker still shows a prompt; with two,
     * the grid appears. Only the first group is ever shown.
     */
    @Override
    public void onEmojiDiyScanned(StickerManager.EmojiDiyScanTask task, List<StickerGroup> stickerGroups) {
        if (null == stickerGroups || stickerGroups.size() <= 0 || stickerGroups.get(0).stickers == null || stickerGroups.get(0).stickers.size() <= 1) {
            // 没有内容，引导使用emoji diy
            if (isEmojiDiyInstalled()) {
                showAddEmojiView();
            } else {
                showEmojiMakerDownload();
            }
        } else {
            // 有内容，尝试加载
            hideProgress();
            // The prompt must go before the list is shown, or it would keep covering the grid.
            removeView(promptView);
            getRecyclerView().setVisibility(VISIBLE);
            showStickerGroup(stickerGroups.get(0));
            // Returns to the top so a rescanned group starts at its first tile.
            getRecyclerView().smoothScrollToPosition(0);
        }
    }

    /**
     * Despite the adapter method's name, this replaces the adapter's current group and sticker
     * list rather than adding to them.
     */
    public void showStickerGroup(StickerGroup stickerGroup) {
        getAdapter().appendGroup(stickerGroup);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Four columns, which matches the default columnCount held by each tile holder.
        return new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
    }

    @Override
    public StickerGroupAdapter getAdapter() {
        return (StickerGroupAdapter) super.getAdapter();
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_sticker";
    }

    /**
     * Loading is shown first. If the package is missing, the download prompt immediately hides it
     * again; otherwise it stays until the scan result arrives.
     */
    @Override
    protected void onEmptyState() {
        getRecyclerView().setVisibility(GONE);
        showLoading();
        if (isEmojiDiyInstalled()) {
            loadStickerGroups();
        } else {
            showEmojiMakerDownload();
        }
    }

    /**
     * Square image tile for one sticker; bind stores the group, sticker and position, and a tap
     * forwards them to the listener.
     */
    public static class StickerGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RatioImageView imageView;
        StickerGroup group;
        Sticker2 sticker;
        int position;
        StickerAdapter.OnStickerClickListener listener;
        /**
         * Starts at 4 and keeps its previous value when the group's column text is not an integer.
         */
        private int columnCount = 4;

        public StickerGroupViewHolder(View itemView) {
            super(itemView);
            // imageView is only set when the item view itself is a RatioImageView, as in create.
            if (itemView instanceof RatioImageView) {
                imageView = (RatioImageView) itemView;
            }
        }

        /**
         * Builds the tile in code: ratio 1.0, 82 dp high and 6 dp padding on each side, converted
         * to pixels for this context's density.
         */
        static StickerGroupViewHolder create(Context context) {
            RatioImageView imageView = new RatioImageView(context);
            imageView.setRatio(1.0f);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 82.0f)));
            imageView.setPadding(DensityUtils.dpToPx(context, 6.0f), DensityUtils.dpToPx(context, 6.0f),
                    DensityUtils.dpToPx(context, 6.0f), DensityUtils.dpToPx(context, 6.0f));
            // The pressed-state foreground is only applied from Android N on; older devices get
            // the tile without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Drawable foreground = context.getResources().getDrawable(R.drawable.keyboard_btn_default_background);
                imageView.setForeground(foreground);
            }
            return new StickerGroupViewHolder(imageView);
        }

        private void bind(StickerGroup group, Sticker2 sticker, Drawable placeholder,
                          StickerAdapter.OnStickerClickListener listener, int position) {
            this.sticker = sticker;
            this.position = position;
            this.group = group;
            this.listener = listener;
            // Integer.parseInt also throws NumberFormatException for a null columnCount, so a
            // group without one keeps the current value too.
            try {
                columnCount = Integer.parseInt(group.columnCount);
            } catch (NumberFormatException e) {
                //ignore
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // dontTransform leaves the bitmap untouched so CENTER_INSIDE does the fitting. The
            // placeholder doubles as the error image, and DiskCacheStrategy.NONE keeps these
            // images out of Glide's disk cache.
            RequestOptions options = new RequestOptions()
                    .dontTransform()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(imageView.getContext())
                    .load(sticker.image.url)
                    .apply(options)
                    .into(imageView);
            // Set on every bind, so a recycled holder reports the sticker it currently shows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onStickerClick(group, sticker, position);
            }
        }
    }

    private static class AddActionViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView button;

        AddActionViewHolder(View itemView) {
            super(itemView);
            button = (AppCompatImageView) itemView.findViewById(R.id.button);
        }

        public static AddActionViewHolder create(Context context, ViewGroup parent) {
            View actionView = LayoutInflater.from(context)
                    .inflate(R.layout.view_sticker2_emoji_maker_add_action, parent, false);
            return new AddActionViewHolder(actionView);
        }
    }

    /**
     * Adds an add-action tile, view type 2, at position 0; every other position falls back to
     * StickerAdapter's types.
     */
    private static class StickerGroupAdapter extends StickerAdapter {

        private OnGroupClickListener clickListener;

        StickerGroupAdapter(int widthHeight, OnStickerClickListener callback,
                            OnGroupClickListener listener) {
            super(widthHeight, callback);
            clickListener = listener;
        }

        void appendGroup(StickerGroup group) {
            setGroup(group);
            setStickers(group.stickers);
        }

        @Override
        public int getItemCount() {
            int count = super.getItemCount();
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // The count guard means an empty adapter never reports the add-action type.
            if (getItemCount() > 0 && position == 0) {
                return 2;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof AddActionViewHolder) {
                AddActionViewHolder addHolder = (AddActionViewHolder) holder;
                addHolder.button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the adapter's current group, read at click time, so a later
                        // appendGroup changes what the button reports.
                        if (clickListener != null) {
                            clickListener.onGroupClick(v, group);
                        }
                    }
                });
            } else if (holder instanceof StickerGroupViewHolder) {
                StickerGroupViewHolder stickerHolder = (StickerGroupViewHolder) holder;
                final Sticker2 sticker = getSticker(position);
                // Loaded once per adapter, scaled to the adapter width, and shared by every tile
                // that binds afterwards.
                if (placeholderDrawable == null) {
                    placeholderDrawable = DrawableUtils.loadPlaceholder(holder.itemView.getContext(),
                            R.drawable.keyboard_sticker_default, width);
                }
                stickerHolder.bind(group, sticker, placeholderDrawable, callback, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 2 gets the add-action holder. Type 1 is inflated from layoutResId when one is
            // set. Anything else gets the code-built square tile.
            if (viewType == 2) {
                return AddActionViewHolder.create(parent.getContext(), parent);
            }
            if (viewType == 1
                    && layoutResId != 0x0) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(layoutResId, parent, false);
                return new StickerGroupViewHolder(itemView);
            }
            return StickerGroupViewHolder.create(parent.getContext());
        }
    }
}
