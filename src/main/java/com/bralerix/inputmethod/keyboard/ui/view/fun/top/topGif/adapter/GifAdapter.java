/*
 * Holds the GifThumb list for the fun-panel GIF row and binds each thumb to a GifThumbViewHolder
 * at a fixed item width. A tap downloads the GIF with Glide on an IO thread, copies it into the
 * GIF cache directory under a hashed name, and shares it to the current editor's app on the main
 * thread, then logs the send. For Giphy thumbs it also reports CLICK, SENT and SEEN events through
 * a GifTrackingManager. It finds the Media objects that FunTopGifView registered in
 * GiphyAdTagManager under the "emoji_tab" key, using each thumb's id. setThumbs must be called to
 * replace the list, because it also resets the seen set and refreshes tracking.
 */
package com.bralerix.inputmethod.keyboard.ui.view.fun.top.topGif.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.giphy.sdk.analytics.models.enums.ActionType;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.tracking.GifTrackingCallback;
import com.giphy.sdk.tracking.GifTrackingManager;
import com.giphy.sdk.tracking.GifVisibilityListener;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gif.GifShareUtils;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.ui.view.fun.top.topGif.holder.GifThumbViewHolder;
import com.bralerix.inputmethod.keyboard.ui.view.fun.top.topGif.model.GifThumb;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.request.RequestConfig;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;
import com.bralerix.util2.CryptoUtil;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GifAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Owned list whose contents setThumbs replaces; the caller's list is copied element by element
     * and is not kept.
     */
    private List<GifThumb> thumbs;
    private int itemWidth;
    private Drawable placeholder;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the adapter.
     */
    private Handler handler;
    /**
     * Null until attachTracking runs.
     */
    private GifTrackingManager trackingManager;
    /**
     * Static, so it is shared by every adapter instance. It holds the embed URLs already reported
     * as SEEN, and setThumbs clears it so each new list reports once per GIF.
     */
    private static HashSet<String> seenGifIds = new HashSet<>();

    public GifAdapter(Context context, int itemWidth) {
        handler = new Handler();
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thumbs = new ArrayList<>();
        this.itemWidth = itemWidth;
        placeholder = DrawableUtils.getTintedDrawable(context, R.drawable.fpopup_sticker_default, ContextCompat.getColor(context, R.color.text_color_secondary));
    }

    /**
     * Reports a tap as both CLICK and SENT, because a tap also sends the GIF. Non-Giphy thumbs are
     * ignored, as are thumbs whose id has no registered Media.
     */
    private void trackGifClick(final GifThumb gifThumb) {
        RequestConfig.GifSource source = gifThumb.getSource();
        if (source != RequestConfig.GifSource.GIPHY) {
            return;
        }
        if (gifThumb != null && gifThumb.getExtra() != null) {
                Media media = GiphyAdTagManager.getInstance().getMedia((String) gifThumb.getExtra(), "emoji_tab");
                if (media != null) {
                    trackingManager.trackMedia(media, ActionType.CLICK, "", "");
                    trackingManager.trackMedia(media, ActionType.SENT, "", "");
                    // A non-empty tid marks an ad, which picks the "_ad" or "_normal" event
                    // suffix.
                    boolean isAd = !TextUtils.isEmpty(media.getTid());
                    String suffix = isAd ? "_ad" : "_normal";
                    AnalyticsManager.getInstance().logEventWithFlags("giphy_click_fromemoji" + suffix, 2);
                    AnalyticsManager.getInstance().logEventWithFlags("giphy_sent_fromemoji" + suffix, 2);

                }
            }
    }

    /**
     * Runs download, then cache copy, on IO executors and finishes on the main executor. Any step
     * that fails returns null, and every later step passes the null through, so nothing is shared.
     */
    private void sendGif(final GifThumb gifThumb, final int position) {
        final Uri uri = Uri.parse(gifThumb.getUrl());
            TaskChain.getInstance().start(gifThumb).then(ExecutorProvider.io(), new TaskChain.ChainStep<Pair<File, GifThumb>, GifThumb>() {
                @Nullable
                @Override
                public Pair<File, GifThumb> work(final GifThumb thumb) {
                    return download(thumb);
                }

                @Nullable
                private Pair<File, GifThumb> download(GifThumb thumb) {
                    File file;
                    try {
                        // Integer.MIN_VALUE for both sizes asks Glide for the original size. get()
                        // blocks, which is acceptable because this step runs on the IO executor.
                        file = Glide.with(AppContext.getContext())
                                .download(thumb.getUrl())
                                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                    } catch (Exception e) {
                        return null;
                    }
                    return new Pair<>(file, thumb);
                }
            }).then(ExecutorProvider.io(), new TaskChain.ChainStep<Pair<File, GifThumb>, Pair<File, GifThumb>>() {
                @Nullable
                @Override
                public Pair<File, GifThumb> work(@Nullable Pair<File, GifThumb> in) {
                    return copyToCache(in);
                }

                @Nullable
                public Pair<File, GifThumb> copyToCache(@Nullable Pair<File, GifThumb> in) {
                    if (in == null) {
                        return null;
                    }
                    File file = in.getFirst();
                    GifThumb thumb = in.getSecond();
                    if (file == null || !FileUtils.exists(file) || thumb == null) {
                        return null;
                    }
                    String cacheDirPath = FileUtils.getGifCacheDir(AppContext.getContext());
                    if (cacheDirPath == null) {
                        return null;
                    }
                    File cacheDir = new File(cacheDirPath);
                    FileUtils.ensureDir(cacheDir);
                    // The name is the MD5 of the full URL, a dash, and the URL's last path
                    // segment. A URL ending in /200.gif gives "<md5 of the URL>-200.gif", so
                    // different GIFs with the same file name do not collide.
                    File out = new File(cacheDir, CryptoUtil.md5String(thumb.getUrl()) + "-" + uri.getLastPathSegment());
                    if (FileUtils.copyFile(file, out.getAbsolutePath())) {
                        return new Pair<>(out, thumb);
                    }
                    return null;
                }
            }).finish(ExecutorProvider.main(), new TaskChain.ChainCallback<Pair<File, GifThumb>>() {
                @Override
                public void done(@Nullable Pair<File, GifThumb> in) {
                    handleResult(in);
                }

                // Runs on the main executor because it hands the file to the editor.
                private void handleResult(@Nullable Pair<File, GifThumb> in) {
                    if (in == null) {
                        return;
                    }
                    File file = in.getFirst();
                    GifThumb thumb = in.getSecond();
                    if (file == null || !FileUtils.exists(file) || thumb == null) {
                        return;
                    }
                    // Tenor thumbs with an id first call shareTenorGif with that id. All sources
                    // then share the cached file's path to the package of the current input
                    // editor.
                    if (thumb.getSource() == RequestConfig.GifSource.TENOR && !TextUtils.isEmpty((String)thumb.getExtra())) {
                        GifShareUtils.shareTenorGif((String) thumb.getExtra());
                    }
                    GifShareUtils.shareMediaUrlOptional(context, file.getAbsolutePath(), LatinIME.getInstance().getCurrentInputEditorInfo().packageName, "", "", false);

                    // position is the adapter index captured when the row was bound.
                    logGifSend(thumb, position);
                }
            });
    }

    /**
     * Maps the thumb's source to a name and logs the send with that name and the position. A
     * source outside the three known ones logs nothing.
     */
    private void logGifSend(GifThumb thumb, int position) {
        if (thumb == null) {
            return;
        }

        RequestConfig.GifSource source = thumb.getSource();

        String sourceName = null;
        if (source == RequestConfig.GifSource.GIPHY) {
            sourceName = "giphy";
        } else if (source == RequestConfig.GifSource.TENOR) {
            sourceName = "tenor";
        } else if (source == RequestConfig.GifSource.KIKA) {
            sourceName = "KIKA";
        }

        if (TextUtils.isEmpty(sourceName)) {
            return;
        }

        EventTracker.EventExtras extras = new EventTracker.EventExtras();
        extras.put("source", sourceName);
        extras.put("position", position + "");

        // "type" is added only when the thumb has an id. An id with no registered Media is logged
        // as "normal", so KIKA thumbs, which have no id, carry no type at all.
        if (thumb.getExtra() != null) {
            Media media = GiphyAdTagManager.getInstance().getMedia(thumb.getExtra().toString(), "emoji_tab");
            if (media != null) {
                extras.put("type", TextUtils.isEmpty(media.getTid()) ? "normal" : "ad");
            } else {
                extras.put("type", "normal");
            }
        }
        TraceLogger.logEvent(AppContext.getContext(), "emoji_fun_top", "gif_item", "send", extras);
        AnalyticsManager.getInstance().logEventWithFlags("e_f_t_g_i_s", extras.getBundle(), 2);
    }

    /**
     * Asks the tracking manager to re-check which items are visible. It does nothing unless Giphy
     * is the current source and attachTracking has run.
     */
    public void refreshTracking() {
        RequestConfig.GifSource defaultSource = RequestConfig.getInstance().getGifSource();
        if (defaultSource == RequestConfig.GifSource.GIPHY) {
            if (trackingManager != null) {
                trackingManager.updateTracking();
            }
        }
    }

    /**
     * Only the first call creates and attaches the manager; later calls, even with another
     * RecyclerView, have no effect.
     */
    public void attachTracking(RecyclerView recyclerView) {
        if (trackingManager == null) {
            trackingManager = new GifTrackingManager();
            trackingManager.attachToRecyclerView(recyclerView, new GifTrackingCallback() {
                @Override
                public boolean isMediaLoadedForIndex(int i, Function0<Unit> function0) {
                    // Always reports the item as loaded, so visibility is measured as soon as the
                    // view is laid out.
                    return true;
                }

                @Override
                public Media mediaForIndex(int i) {
                    try {
                        if (thumbs != null && getItemCount() > 0) {
                            GifThumb gifThumb = thumbs.get(i);
                            if (gifThumb != null) {
                                if (gifThumb != null) {
                                    return GiphyAdTagManager.getInstance().getMedia((String) gifThumb.getExtra(), "emoji_tab");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    return null;
                }
            });
            trackingManager.addGifVisibilityListener(new GifVisibilityListener() {
                @Override
                public void onVisible(int position, Media gif, View view, float percentSeen) {
                    if (trackingManager != null) {
                        RequestConfig.GifSource defaultSource = RequestConfig.getInstance().getGifSource();
                        if (defaultSource == RequestConfig.GifSource.GIPHY) {
                            // SEEN is reported only for a GIF that is fully on screen, and only
                            // once per embed URL until setThumbs clears the set.
                            if (percentSeen == 1.0f) {
                                try {
                                    if (seenGifIds.contains(gif.getEmbedUrl())) {
                                        return;
                                    }
                                    seenGifIds.add(gif.getEmbedUrl());
                                    trackingManager.trackMedia(gif, ActionType.SEEN, "", "");
                                    boolean isAd = gif != null && !TextUtils.isEmpty(gif.getTid());
                                    String suffix = isAd ? "_ad" : "_normal";
                                    AnalyticsManager.getInstance().logEventWithFlags("giphy_seen_fromemoji" + suffix, 2);
                                }catch (Exception e) {

                                }
                            }
                        }

                    }
                }

                @Override
                public void reset() {

                }
            });
        }
    }

    /**
     * The order matters: the seen set is cleared first so the new list can report SEEN again.
     */
    public void setThumbs(List<GifThumb> thumbs) {
        seenGifIds.clear();
        this.thumbs.clear();
        this.thumbs.addAll(thumbs);
        notifyDataSetChanged();
        // Posted instead of called inline so it runs after this call returns, giving the
        // RecyclerView a chance to lay out the new items before visibility is checked.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshTracking();
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final GifThumb thumb = thumbs.get(position);
        ((GifThumbViewHolder)holder).bind(thumb, position, getItemCount(), itemWidth, placeholder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending starts first; the tracking calls then run at once, while the download is
                // still in progress.
                sendGif(thumb, position);
                trackGifClick(thumb);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return GifThumbViewHolder.create(inflater, parent);
    }
}
