/*
 * Shows the online font catalog as a grid, optionally led by a full-width promotion tile, and
 * follows downloads row by row. setFonts fills two lists: fonts, which also holds the promotion at
 * index 0 when present, and items, which holds only catalog fonts, so font rows map to items
 * shifted by one while hasPromotion is set. Each FontViewHolder receives typeface loads and, while
 * its font downloads, progress events, and drops its row on success. A row recycled mid-download
 * hands over to a detached callback kept in downloadCallbacks until releaseCallbacks unregisters
 * them.
 */
package com.bralerix.font.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drarino.flags.FeatureFlags;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.font.ui.FontDetailActivity;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.ui.EmojiTracker;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PackageUtil;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.CloudFontCallBack;
import com.xinmei365.fontsdk.callback.FontDownloadCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OnlineFontListAdapter extends AutoMoreRecyclerView.BaseRecyclerAdapter {

    /**
     * Guards setFonts while it clears and rebuilds both lists.
     */
    private final Object lock = new Object();
    /**
     * True only when setFonts prepended a promotion font; it shifts item indexes by one and makes
     * position 0 view type 2.
     */
    private boolean hasPromotion = false;
    /**
     * Detached download callbacks for rows recycled mid-download, keyed by font key;
     * releaseCallbacks sets it to null, after which no new ones are added.
     */
    private Map<String, FontDownloadCallBack> downloadCallbacks = new HashMap<>();
    /**
     * Font whose detail screen was last opened from a row; removePendingFont drops it from the
     * list if it has been downloaded since.
     */
    private Font pendingFont;
    /**
     * Backs getDataItemCount and promotion binding, so it includes the promotion font when
     * hasPromotion is true.
     */
    private List<Font> fonts = new ArrayList<>();
    /**
     * One entry per catalog font, never the promotion, used to bind font rows through getItem.
     */
    private List<FontItem> items = new ArrayList<>();
    /**
     * Snapshot of fonts already on the device; a row whose font is in it shows neither download
     * button nor progress. It is refreshed after each successful download and in removeFont.
     */
    private List<Font> downloadedFonts = FontCenter.getInstance().getDownloadedFonts();

    /**
     * Row holder that is also the callback for typeface loads and downloads of the font it
     * currently shows.
     */
    private class FontViewHolder extends RecyclerView.ViewHolder
            implements CloudFontCallBack, FontDownloadCallBack {

        /**
         * Set in bindHolder only while the bound font is downloading; every download callback acts
         * only when it equals font, so events for a font this row no longer shows are ignored.
         */
        public Font downloadingFont;
        public Font font;
        public FontItem item;

        public AppCompatTextView nameView;
        public AppCompatTextView previewView;
        public AppCompatImageButton downloadButton;
        public AppCompatTextView progressView;

        public View container;

        public FontViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(com.drarino.appkit.R.id.container);
            nameView = itemView.findViewById(R.id.text_name);
            previewView = itemView.findViewById(R.id.text_font_preview);
            downloadButton = itemView.findViewById(R.id.action_download);
            progressView = itemView.findViewById(R.id.text_progress);
        }

        @Override
        public void onStart(String s) {
            // The download button is swapped for a progress text starting at 0%.
            if (downloadingFont != null
                    && downloadingFont.equals(font)) {
                downloadButton.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setText("0%");
            }
        }

        @Override
        public void onSucceed(String key, String path) {
            // The row's entry and font leave both lists, so a finished download disappears from
            // the online catalog.
            if (downloadingFont != null
                    && downloadingFont.equals(font)) {
                downloadButton.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                item.downloaded = true;

                items.remove(item);
                fonts.remove(font);
                notifyDataSetChanged();
            }
            // Refreshed even for another font's event, so later binds hide the download button for
            // any font now on the device.
            downloadedFonts = FontCenter.getInstance()
                    .getDownloadedFonts();
        }

        @Override
        public void onFailed(String key, int errorStatus, String message) {
            // On failure the download button comes back so the user can try again.
            if (downloadingFont != null
                    && downloadingFont.equals(font)) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setImageResource(R.drawable.ic_generic_store_download);
                progressView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(FailureInfo failureInfo) {
        }

        @Override
        public void onUpgrade(String key, long currentSize, long totalSize) {
            if (downloadingFont != null
                    && downloadingFont.equals(font)) {
                downloadButton.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                // Multiplying before dividing keeps the percentage right in long arithmetic: 512
                // of 2048 bytes gives 51200 / 2048 = 25%, while dividing first would give 0.
                progressView.setText(currentSize * 100L / totalSize + "%");
            }
        }

        @Override
        public void canceled(String fontId) {
        }

        @Override
        public void onSuccess(String fontId, Typeface result) {
            // The typeface arrives asynchronously, so it is applied only if its key still matches
            // the holder's current font; a holder rebound in the meantime keeps its own preview.
            if (!TextUtils.isEmpty(fontId) && font != null
                    && result != null) {
                if (fontId.equals(font.getFontKey())) {
                    previewView.setTypeface(result);
                }
            }
        }

        @Override
        public void paused(String key) {

        }

        @Override
        public void waited(String s) {

        }
    }

    /**
     * Removes a font from the list only if the font center now reports it as downloaded; null is
     * ignored.
     */
    private void removeFont(Font font) {
        synchronized (this) {
            if (font == null) {
                return;
            }
            downloadedFonts = FontCenter.getInstance()
                    .getDownloadedFonts();
            if (downloadedFonts.contains(font)) {
                fonts.remove(font);
                // Breaking right after the removal ends the loop before its iterator touches the
                // changed list again.
                for (FontItem item : items) {
                    if (item.font.equals(font)) {
                        items.remove(item);
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Called by the detached callbacks once their download ends; does nothing after
     * releaseCallbacks has nulled the map.
     */
    private void removeCallback(String fontId) {
        if (downloadCallbacks != null) {
            downloadCallbacks.remove(fontId);
        }
    }


    /**
     * Returns the promotion font parsed from a bundled JSON asset, or null when the remote switch
     * is anything other than its default 1, the asset is empty, or parsing fails (the error is
     * logged).
     */
    private Font loadPromotionFont() {
        int installStatus = RemoteConfig.getInstance().getInt("promotion_hifont", 1);
        if (installStatus != 1) {
            return null;
        }
        String promotionContent = FileUtils.readAssetText(AppContext.getContext(), "promition_hifont.json");
        if (TextUtils.isEmpty(promotionContent)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(promotionContent);
            return Font.fromJson(AppContext.getContext(), jsonObject);
        } catch (Exception ex) {
            LogUtil.logError(ex, false);
        }
        return null;
    }

    @Override
    public int getDataItemCount() {
        // Counts fonts, not items, so the promotion tile is included: 10 catalog fonts plus a
        // promotion give 11 positions.
        return fonts == null ? 0 : fonts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, int type) {
        // Type 1 is a font row and type 2 the promotion tile, matching getDataItemViewType; any
        // other type gets no holder.
        if (type == 1) {
            View itemView = inflater.inflate(R.layout.home_item_font, parent, false);
            return new FontViewHolder(itemView);
        } else if (type == 2) {
            View itemView = inflater.inflate(R.layout.layout_item_promotion, parent, false);
            return new PromotionViewHolder(itemView);
        }
        return null;
    }

    public FontItem getItem(int position) {
        // With a promotion, position 3 reads items[2]; without one, items[3]. bindHolder calls
        // this only for font rows, and with a promotion position 0 is the tile.
        return items.get(hasPromotion ? position - 1 : position);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FontViewHolder) {
            final FontViewHolder fontHolder = (FontViewHolder) holder;
            fontHolder.item = getItem(position);
            final Font font = fontHolder.item.font;
            fontHolder.font = font;
            fontHolder.nameView.setText(font.getFontName());

            Context context = fontHolder.previewView.getContext();
            fontHolder.previewView.setText(
                    DeviceUtils.getPreviewText(context, R.string.font_preview_text_l, R.string.font_preview_text_s)
            );
            // The preview typeface is requested with the holder as callback and applied later in
            // onSuccess.
            FontCenter.getInstance().getTypeface(
                    font,
                    DeviceUtils.getPreviewText(context, R.string.font_preview_text_l, R.string.font_preview_text_s),
                    fontHolder);
            // The holder is unregistered for this font, then registered again only while a
            // download is running, so only downloading rows get progress events.
            FontCenter.getInstance().removeFontDownloadCallBack(fontHolder, font);
            if (FontCenter.getInstance().isDownloading(font)) {
                fontHolder.downloadButton.setVisibility(View.GONE);
                fontHolder.progressView.setVisibility(View.VISIBLE);
                fontHolder.downloadingFont = font;
                FontCenter.getInstance().addFontDownloadCallBack(fontHolder, font);
            } else {
                fontHolder.downloadingFont = null;
                fontHolder.downloadButton.setVisibility(View.VISIBLE);
                fontHolder.progressView.setVisibility(View.GONE);
            }
            // A row marked downloaded, or whose font is already on the device, hides both
            // controls; INVISIBLE keeps the progress view's space in the layout.
            if (fontHolder.item.downloaded) {
                fontHolder.progressView.setVisibility(View.INVISIBLE);
                fontHolder.downloadButton.setVisibility(View.GONE);
            }
            if (downloadedFonts != null && downloadedFonts.contains(fontHolder.font)) {
                fontHolder.progressView.setVisibility(View.INVISIBLE);
                fontHolder.downloadButton.setVisibility(View.GONE);
            }
            fontHolder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // While the second input-method setup step is pending, its dialog is shown
                    // instead of the font.
                    if (InputMethodSetupManager.getInstance().checkSecondStepPending(v.getContext())) {
                        InputMethodSetupManager.getInstance().showSecondStepDialog(v.getContext());
                        return;
                    }
                    // Remembered so removePendingFont can later drop it if it has been downloaded
                    // by then.
                    pendingFont = font;
                    String fontName = font.getFontName();
                    TraceLogger.logEvent(fontHolder.downloadButton.getContext(),
                            "font_online",
                            "download",
                            "item",
                            EventTracker.newExtra().put("n", fontName).put("i", String.valueOf(position)));
                    // Button and row both open the detail screen; they differ only in the logged
                    // event, which carries the font name here and the font key for a row click.
                    v.getContext().startActivity(FontDetailActivity.createIntent(
                            v.getContext(),
                            pendingFont, "font"));
                }
            });
            fontHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InputMethodSetupManager.getInstance().checkSecondStepPending(v.getContext())) {
                        InputMethodSetupManager.getInstance().showSecondStepDialog(v.getContext());
                        return;
                    }
                    pendingFont = font;
                    EventTracker.EventExtras extras = EventTracker.newExtra();
                    extras.put("n", font.getFontKey());
                    extras.put("i", String.valueOf(position));
                    TraceLogger.logClickEvent(v.getContext(),
                            "font_online",
                            "click",
                            "item",
                            extras);
                    v.getContext().startActivity(FontDetailActivity.createIntent(
                            v.getContext(),
                            pendingFont, "font"));
                }
            });
            // Records an impression each time a font row is bound.
            EmojiTracker.trackItemShown(font.getFontKey(), 4);
        } else if (holder instanceof PromotionViewHolder) {
            PromotionViewHolder promotionViewHolder = (PromotionViewHolder) holder;
            // The promotion sits at index 0 of fonts, so it is read from fonts rather than items.
            Font pro = fonts.get(position);
            // Image and click handler are set only when the promotion has an image URL; the
            // placeholder colour covers loading and errors.
            if (!TextUtils.isEmpty(pro.getShowImg())) {
                Glide.with(promotionViewHolder.imageView.getContext())
                        .load(pro.getShowImg())
                        .apply(new RequestOptions().error(R.color.image_place_holder).placeholder(R.color.image_place_holder))
                        .into(promotionViewHolder.imageView);
                promotionViewHolder.itemView.setOnClickListener(new PromotionClickListener(this, pro));
            }
        }
    }

    /**
     * The promotion is prepended only when GLOBAL_FONTS is off, the promoted app's package is not
     * installed and loadPromotionFont returns a font; in every other case hasPromotion is cleared.
     */
    public void setFonts(List<Font> fonts) {
        synchronized (lock) {
            this.fonts.clear();
            this.items.clear();
            this.fonts.addAll(fonts);
            Font font;
            if (!FeatureFlags.GLOBAL_FONTS && this.fonts.size() >= 0) {
                if (!PackageUtil.isPackageInstalled(AppContext.getContext(), "com.xinmei365.font")) {
                    font = loadPromotionFont();
                    if (font != null) {
                        this.fonts.add(0, font);
                        hasPromotion = true;
                    } else {
                        hasPromotion = false;
                    }
                } else {
                    hasPromotion = false;
                }
            } else {
                hasPromotion = false;
            }
            // Iterates the argument, not this.fonts, so items never holds the promotion entry.
            for (Font f : fonts) {
                FontItem item = new FontItem(f, false);
                items.add(item);
            }
            notifyDataSetChanged();
        }
    }

    private class PromotionViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView imageView;

        public PromotionViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }

    /**
     * Pairs a font with a flag that a successful download in its row sets.
     */
    private class FontItem {
        Font font;
        boolean downloaded;

        public FontItem(Font font, boolean downloaded) {
            this.font = font;
            this.downloaded = downloaded;
        }
    }

    @Override
    public int getDataItemViewType(int position) {
        if (position == 0 && hasPromotion) {
            return 2;
        }
        return 1;
    }

    /**
     * Called from the fragment's onResume; removeFont keeps the font unless it is now downloaded,
     * and the pending font is cleared either way.
     */
    public void removePendingFont() {
        if (pendingFont == null) {
            return;
        }
        removeFont(pendingFont);
        pendingFont = null;
    }

    /**
     * Unregisters each detached callback by looking its font up by key, then nulls the map so
     * onViewRecycled and removeCallback stop using it; the fragment calls this in onDestroy.
     */
    public void releaseCallbacks() {
        if (downloadCallbacks != null) {
            for (Map.Entry<String, FontDownloadCallBack> entry : downloadCallbacks.entrySet()) {
                Font font = FontCenter.getInstance().getFontById(entry.getKey());
                if (font != null) {
                    FontCenter.getInstance().removeFontDownloadCallBack(entry.getValue(), font);
                }
            }
            downloadCallbacks.clear();
            downloadCallbacks = null;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof FontViewHolder) {
            // A row recycled mid-download gets a standalone callback that keeps watching, so the
            // font is still removed from the list on success; it takes itself out of the map on
            // success, failure or cancel.
            if (downloadCallbacks != null) {
                FontViewHolder fontViewHolder = (FontViewHolder) holder;
                if (fontViewHolder.downloadingFont != null) {
                    FontDownloadCallBack callBack = new FontDownloadCallBack() {
                        @Override
                        public void onStart(String fontId) {
                            //do nothing
                        }

                        @Override
                        public void onFailed(String fontId, int errorStatus, String message) {
                            removeCallback(fontId);
                        }

                        @Override
                        public void onUpgrade(String fontId, long currentSize, long totalSize) {
                            //do nothing
                        }

                        @Override
                        public void onSucceed(String fontId, String path) {
                            removeFont(FontCenter.getInstance().getFontById(fontId));
                            removeCallback(fontId);
                        }

                        @Override
                        public void canceled(String fontId) {
                            removeCallback(fontId);
                        }

                        @Override
                        public void paused(String s) {

                        }

                        @Override
                        public void waited(String s) {

                        }
                    };
                    FontCenter.getInstance().addFontDownloadCallBack(callBack, fontViewHolder.downloadingFont);
                    downloadCallbacks.put(fontViewHolder.downloadingFont.getFontKey(), callBack);
                }
            }
            // The holder itself is then unregistered and its bindings cleared before the base
            // class recycles it.
            FontViewHolder viewHolder = (FontViewHolder) holder;
            if (viewHolder.font != null) {
                FontCenter.getInstance().removeFontDownloadCallBack(viewHolder, viewHolder.font);
            }
            viewHolder.font = null;
            viewHolder.downloadingFont = null;
            viewHolder.item = null;
        }
        super.onViewRecycled(holder);
    }
}
