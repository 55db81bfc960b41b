/*
 * Grid adapter that shows a sticker group's stickers and shares one when it is tapped. Callers set
 * the group and the stickers. Each bind hands the group, the sticker, a shared placeholder and the
 * click listener to a StickerViewHolder, which waits to load the image until the view reports its
 * measured size. For groups where DeviceUtils.isAppGroup is true, images are read from another
 * installed package's drawable resources by a prefix plus position name; other stickers load by
 * URL through Glide. StickerShareCallback is a click listener that downloads the sticker to a
 * cache file, hands it to the share helpers for a target package, and logs a send event.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.analysis.UsageReporter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.gif.GifShareUtils;
import com.bralerix.inputmethod.keyboard.gif.ResourceDownloadTask;
import com.bralerix.inputmethod.keyboard.gif.StickerDownloadTask;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;
import com.bralerix.util2.CryptoUtil;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util.resource.ResourceStreamLoader;
import com.bralerix.widget.RatioImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Guards only the replacement of the list and group in setStickers and clearStickers;
     * getItemCount and getSticker read without it.
     */
    private final Object lock = new Object();
    /**
     * Item layout to inflate; zero lets onCreateViewHolder choose by locale, and a subclass can
     * fix it.
     */
    protected int layoutResId = 0;
    /**
     * Passed to DrawableUtils.getTintedDrawable when the placeholder is first built; changing it
     * later does not rebuild an existing placeholder.
     */
    int width;
    Sticker2.StickerGroup group;
    /**
     * True when the default locale's language code contains "en"; it selects the titled item
     * layout when layoutResId is zero.
     */
    protected boolean isEnglish;
    // Scaled drawables per group key, keyed by position.
    private static HashMap<String, HashMap<String, Drawable>> stickerCache = new HashMap<>();
    /**
     * Handed to every bound holder, which forwards its clicks here.
     */
    OnStickerClickListener callback;
    /**
     * Built lazily on the first bind, then reused for every item as both the loading and the error
     * image.
     */
    Drawable placeholderDrawable;

    /**
     * Renders the drawable at its intrinsic size into a new bitmap. It uses ARGB_8888 unless the
     * drawable reports itself fully opaque, in which case RGB_565 drops the alpha channel. Bounds
     * are set before draw because a drawable paints into its bounds, not its intrinsic size.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Rasterizes the drawable, then resamples it with a scale matrix. For example, a 200x100
     * drawable asked for 100x50 gets factors 0.5 and 0.5. The true flag turns on bitmap filtering,
     * and the result is wrapped with the application's resources.
     */
    private static Drawable scaleDrawable(Drawable drawable, int newWidth, int newHeight) {
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        Bitmap bitmap = toBitmap(drawable);
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / drawableWidth, (float) newHeight / drawableHeight);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, drawableWidth, drawableHeight, matrix, true);
        return new BitmapDrawable(AppContext.getContext().getResources(), scaledBitmap);

    }

    /**
     * Returns the drawable named prefix followed by position from the group's package, scaled to
     * half the sticker image's width and height. For example, prefix "file_" and position 3 looks
     * up file_3. It returns null on an empty prefix, a null group, an empty group key, no package
     * name, a missing resource, or any exception. A drawable that loads is cached under the group
     * key and the position string, so the next call for the same pair skips the other package.
     */
    public static Drawable loadDrawable(Sticker2.StickerGroup group, Sticker2 s, String prefix, int position) {
        if (TextUtils.isEmpty(prefix)) return null;
        if (group == null) return null;
        if (TextUtils.isEmpty(group.key)) return null;
        try {
            // Creates the per-group map on first use, so the lookups below never see a null inner
            // map.
            if (stickerCache.get(group.key) == null) {
                stickerCache.put(group.key, new HashMap<String, Drawable>());
            }
            if (stickerCache.get(group.key).get(String.valueOf(position)) != null) {
                return stickerCache.get(group.key).get(String.valueOf(position));
            }
            String app = DeviceUtils.getGroupPackageName(group);
            if (TextUtils.isEmpty(app)) return null;
            PackageManager pm = AppContext.getContext().getPackageManager();
            // Reads another installed package's resources; if that package is absent this throws,
            // and the catch turns it into null.
            Resources res = pm.getResourcesForApplication(app);
            // The fully qualified package:drawable/name form lets getIdentifier resolve without
            // separate type and package arguments; zero means not found.
            int id = res.getIdentifier(app + ":drawable/" + prefix + position, null, null);
            Drawable drawable = id != 0 ? res.getDrawable(id) : null;
            if (drawable != null) {
                // Only a successful load is cached, so a missing resource is looked up again on
                // every call.
                drawable = scaleDrawable(drawable, s.image.width / 2, s.image.height / 2);
                stickerCache.get(group.key).put(String.valueOf(position), drawable);
            }
            return drawable;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Finds the same prefix plus position resource in the group's package as loadDrawable. Instead
     * of caching it here, it hands the resource to Glide as a ResourceStreamLoader model, which
     * loads it asynchronously into the view. It returns silently on an empty prefix, a null group,
     * an empty key, a missing package name or any exception.
     */
    public static void loadStickerImage(Sticker2.StickerGroup group, String prefix, int position, Drawable placeholder, RatioImageView imageView) {
        if (TextUtils.isEmpty(prefix)) return;
        if (group == null) return;
        if (TextUtils.isEmpty(group.key)) return;
        try {
            String app = DeviceUtils.getGroupPackageName(group);
            if (TextUtils.isEmpty(app)) return;
            PackageManager pm = AppContext.getContext().getPackageManager();
            Resources res = pm.getResourcesForApplication(app);
            int id = res.getIdentifier(app + ":drawable/" + prefix + position, null, null);
            // The resource's pixels are kept untransformed, the placeholder also stands in on
            // error, and nothing is written to Glide's disk cache.
            RequestOptions options = new RequestOptions().dontTransform().placeholder(placeholder).error(placeholder).diskCacheStrategy(DiskCacheStrategy.NONE);
            ResourceStreamLoader.ResourceModel model = new ResourceStreamLoader.ResourceModel(res, id);
            Glide.with(imageView.getContext()).load(model).apply(options).into(imageView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops every cached drawable for all groups; the map is static, so this affects every adapter
     * instance.
     */
    public static void clearCache() {
        stickerCache.clear();
    }

    /**
     * Receives the group from the last bind, the tapped sticker and its adapter position.
     */
    public interface OnStickerClickListener {
        void onStickerClick(Sticker2.StickerGroup group, Sticker2 sticker, int pos);
    }

    /**
     * The group starts null here; bind reads the group's column count, so setGroup must be called
     * before stickers are bound.
     */
    public StickerAdapter(int width, OnStickerClickListener callback) {
        this.callback = callback;
        this.width = width;
        // The locale is read once, so a later locale change does not switch layouts for this
        // adapter.
        isEnglish = Locale.getDefault().getLanguage().contains("en");
    }

    public StickerAdapter(int width, Sticker2.StickerGroup group, OnStickerClickListener callback) {
        this.group = group;
        this.width = width;
        this.callback = callback;
        isEnglish = Locale.getDefault().getLanguage().contains("en");
    }

    public Sticker2.StickerGroup getGroup() {
        return group;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setGroup(Sticker2.StickerGroup group) {
        this.group = group;
    }

    private List<Sticker2> stickers = new ArrayList<>();

    /**
     * Copies the collection into the adapter's own list under the lock, then has RecyclerView
     * rebind everything. Passing the adapter's own list would leave it empty, because it is
     * cleared before the copy.
     */
    public void setStickers(Collection<Sticker2> stickers) {
        synchronized (lock) {
            this.stickers.clear();
            this.stickers.addAll(stickers);
        }
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public Sticker2 getSticker(int pos) {
        return stickers.get(pos);
    }

    /**
     * Also forgets the group, so setGroup is needed again before new stickers are bound.
     */
    public void clearStickers() {
        synchronized (lock) {
            this.stickers.clear();
            this.group = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Every item uses the single view type 1, which onCreateViewHolder checks for.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        if (v instanceof StickerViewHolder) {
            Sticker2 sticker = getSticker(i);
            if (placeholderDrawable == null) {
                placeholderDrawable = DrawableUtils.getTintedDrawable(v.itemView.getContext(), R.drawable.keyboard_sticker_default, width);
            }
            ((StickerViewHolder) v).bind(group, sticker, placeholderDrawable, callback, i);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            if (layoutResId != 0) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
                return new StickerViewHolder(view);
            } else if (isEnglish) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_sticker2_content_with_title, viewGroup, false);
                return new StickerViewHolder(view);
            } else {
                return StickerViewHolder.createDefaultHolder(viewGroup.getContext());
            }
        }
        return null;
    }

    /**
     * Holds either a bare RatioImageView item or a layout with image and text children. It
     * remembers the last bound sticker, group, position and listener for click handling.
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RatioImageView imageView;
        AppCompatTextView textView;
        Sticker2 sticker;
        int position;
        Sticker2.StickerGroup group;
        OnStickerClickListener listener;
        /**
         * Starts at 4; a group value that does not parse leaves whatever value a previous bind
         * stored.
         */
        private int columnCount = 4;

        /**
         * For a bare image item, textView stays null, and bind checks for that before setting a
         * label.
         */
        public StickerViewHolder(View itemView) {
            super(itemView);
            if (itemView instanceof RatioImageView) {
                imageView = (RatioImageView) itemView;
            } else {
                imageView = itemView.findViewById(com.drarino.appkit.R.id.image);
                textView = itemView.findViewById(com.drarino.appkit.R.id.text);
            }
        }

        /**
         * Builds a square image with ratio 1 that matches the parent's width at 100dp tall; the
         * pressed foreground is only set on API level N and later.
         */
        static StickerViewHolder createDefaultHolder(Context mContext) {
            RatioImageView view = new RatioImageView(mContext);
            view.setRatio(1);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(mContext, 100)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.keyboard_btn_default_background);
                view.setForeground(drawable);
            }
            return new StickerViewHolder(view);
        }

        /**
         * Stores the item's data for onClick and shows or clears the placeholder. It then
         * registers a size callback that starts the real image load once the view knows its width
         * and height. A label is shown when StickerManager reports labels on; otherwise the text
         * view is hidden.
         */
        private void bind(final Sticker2.StickerGroup group, final Sticker2 sticker, final Drawable placeholder, final OnStickerClickListener listener, final int pos) {
            this.sticker = sticker;
            position = pos;
            this.group = group;
            this.listener = listener;
            try {
                columnCount = Integer.parseInt(group.columnCount);
            } catch (NumberFormatException ignored) {
            }
            // App-group items show the placeholder at once; others start with no image, so a
            // recycled holder does not keep the previous sticker.
            if (DeviceUtils.isAppGroup(group)) {
                imageView.setImageDrawable(placeholder);
            } else {
                imageView.setImageDrawable(null);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageLoadCallback(new RatioImageView.ImageLoadCallback() {
                @Override
                public void onLoad(RatioImageView view, int width, int height) {
                    String url = sticker.image == null ? "" : sticker.image.url;
                    boolean gifEnable = DeviceUtils.isAppGroup(group);
                    if (!gifEnable) {
                        RequestOptions options = new RequestOptions().dontTransform().placeholder(placeholder).error(placeholder).diskCacheStrategy(DiskCacheStrategy.DATA);
                        RequestManager request = Glide.with(view.getContext());
                        RequestBuilder builder;
                        // Type 0 loads as an animated GIF; any other type loads a still bitmap
                        // with animation turned off.
                        if (sticker.type == 0) {
                            builder = request.asGif();
                        } else {
                            options = options.dontAnimate();
                            builder = request.asBitmap();
                        }
                        RequestBuilder loadBuilder = builder.load(url);
                        int size;
                        if (sticker.image == null) {
                            size = 0;
                        } else {
                            // The decode size is overridden to the shorter image side; for
                            // example, a 320x240 image is center-cropped to 240x240.
                            size = Math.min(sticker.image.height, sticker.image.width);
                        }
                        if (size > 0) {
                            options = options.centerCrop().override(size, size);
                        }
                        // In three-column groups the override is replaced by the view's measured
                        // size, which wins over the square size above; for other counts the view
                        // goes back to CENTER_INSIDE.
                        if (columnCount == 3) {
                            options = options.centerCrop().override(width, height);
                        } else {
                            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                        loadBuilder.apply(options)
                                .into(view);
                        return;
                    }
                    // App-group stickers need their source package installed; if it is not,
                    // nothing loads and the callback stays registered.
                    if (!PackageUtil.isPackageInstalled(AppContext.getContext(), DeviceUtils.getGroupPackageName(group))) {
                        return;
                    }
                    // The view ratio becomes width over height, so a 300x150 image gives 2; a zero
                    // height falls back to 1.
                    view.setRatio(sticker.image.height == 0 ? 1 : (float) sticker.image.width / sticker.image.height);
                    if (columnCount == 3) {
                        try {
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The cast expects a RelativeLayout parent; if the cast fails, the
                            // exception is swallowed and only the scale type change applies.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            view.setLayoutParams(params);
                        } catch (Exception ignored) {
                        }
                    } else {
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    // Clears the callback before loading, so it does not start another load for
                    // this bind.
                    imageView.setImageLoadCallback(null);
                    // Loads the drawable file_ plus the adapter position from the group's package,
                    // so the position doubles as the resource index.
                    loadStickerImage(group, "file_", pos, placeholder, view);
                }
            });
            if (textView != null) {
                if (StickerManager.getInstance().isLabelDisplayed()) {
                    textView.setText(sticker.name);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
            // The holder itself handles the click and reads the fields stored above.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onStickerClick(group, sticker, position);
            }
        }
    }

    /**
     * Click listener that shares the tapped sticker to one target package and logs a send event
     * under the given source name.
     */
    static class StickerShareCallback implements OnStickerClickListener {
        private Context context;
        private String packageName;
        private String source;

        StickerShareCallback(Context context, String packageName, String source) {
            this.context = context;
            this.packageName = packageName;
            this.source = source;
        }

        @Override
        public void onStickerClick(Sticker2.StickerGroup group, Sticker2 sticker, int position) {
            // Without an image URL, nothing is shared or logged.
            if (sticker == null || sticker.image == null || TextUtils.isEmpty(sticker.image.url)) return;
            // Packages in GifShareUtils.mp4SharePackages get the sticker's MP4 URL directly when
            // it has one, with no download.
            if (GifShareUtils.mp4SharePackages.contains(packageName) && sticker.mp4 != null && !TextUtils.isEmpty(sticker.mp4.url)) {
                GifShareUtils.shareGifUrlToApp(context, sticker.mp4.url);
            } else {
                String cacheFilePath = FileUtils.getStickerCachePath(context);
                // Without a cache directory, both the share and the event log are skipped.
                if (cacheFilePath == null) return;
                FileUtils.createDir(new File(cacheFilePath));
                Uri uri = Uri.parse(sticker.image.url);
                // The cache file name is the MD5 of the URL, a dash, and the URL's last path
                // segment. Different URLs ending in the same file name therefore do not collide,
                // and the same URL always maps to the same file.
                String fileName = CryptoUtil.md5String(sticker.image.url) + "-";
                String lastUrlSegment = uri.getLastPathSegment();
                File saveFile = new File(cacheFilePath, fileName + lastUrlSegment);
                String originPath = saveFile.getAbsolutePath();
                // App-group stickers go through StickerDownloadTask, which also receives the
                // group, the sticker and the position; others go through ResourceDownloadTask with
                // only the URL and the path.
                boolean animEnable = DeviceUtils.isAppGroup(group);
                if (!animEnable) {
                    ResourceDownloadTask.execute(context, sticker.image.url, originPath, new ResourceDownloadTask.DownloadListener() {
                        @Override
                        public void fileDownloadFail() {
                        }

                        @Override
                        public void fileDownloadFinish() {
                            // For the package checked by name, an enabled recording flag from
                            // DeviceUtils makes StickerManager record the editor field before
                            // sharing.
                            if (packageName.equals("com.whatsapp") && DeviceUtils.isRecordEnabled()) {
                                StickerManager.getInstance().recordEditorField();
                            }
                            // For that package at or above a fixed installed version code, a
                            // shareable downloaded file is passed through cacheStaticImage and
                            // sent as a file with MIME type image/gif. Every other case falls
                            // through to shareMediaUrlOptional.
                            if (packageName.equals("com.whatsapp") &&
                                    PackageUtil.getInstalledVersionCode(context, packageName) >= 451818 &&
                                    GifShareUtils.isShareableMediaFile(originPath)) {
                                String target = GifShareUtils.cacheStaticImage(context, cacheFilePath, originPath, sticker.image.url, false);
                                GifShareUtils.shareImageFile(context, packageName, target, sticker.image.url,
                                        2, "image/gif", new File(target));
                                return;
                            }
                            GifShareUtils.shareMediaUrlOptional(context, originPath, packageName, sticker.image.url, sticker.image.url, false);
                        }

                        @Override
                        public void onPreDownload() {
                        }
                    });
                } else {
                    // Finishing runs the same steps as the ResourceDownloadTask branch, and
                    // failures are again ignored.
                    StickerDownloadTask.execute(context, sticker.image.url, position, originPath, group, sticker,
                            new StickerDownloadTask.StickerDownloadListener() {
                                @Override
                                public void fileDownloadFinish() {
                                    if (packageName.equals("com.whatsapp") && DeviceUtils.isRecordEnabled()) {
                                        StickerManager.getInstance().recordEditorField();
                                    }
                                    if (packageName.equals("com.whatsapp") &&
                                            PackageUtil.getInstalledVersionCode(context, packageName) >= 451818 &&
                                            GifShareUtils.isShareableMediaFile(originPath)) {
                                        String target = GifShareUtils.cacheStaticImage(context, cacheFilePath, originPath, sticker.image.url, false);
                                        GifShareUtils.shareImageFile(context, packageName, target, sticker.image.url,
                                                2, "image/gif", new File(target));
                                        return;
                                    }
                                    GifShareUtils.shareMediaUrlOptional(context, originPath, packageName, sticker.image.url, sticker.image.url, false);
                                }

                                @Override
                                public void fileDownloadFail() {
                                }

                                @Override
                                public void onPreDownload() {
                                }
                            });
                }
            }
            // The event is logged whatever the download's outcome, and it is logged for the MP4
            // branch as well.
            EventTracker.EventExtras extras = EventTracker.newExtra();
            extras.put("item_id", sticker.key);
            extras.put("group_id", group.key);
            extras.put("is_anim", String.valueOf(StickerManager.getInstance().pendingReminder));
            if (sticker.tags != null) {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                // Joins tags with commas and no spaces, so the tags cat and cute give "cat,cute".
                for (String tag : sticker.tags) {
                    if (i++ != 0) sb.append(",");
                    sb.append(tag);
                }
                extras.put("tags", sb.toString());
            }
            TraceLogger.logEvent(context, source, "send", "item", extras);
            UsageReporter.reportStickerSent();
        }
    }
}
