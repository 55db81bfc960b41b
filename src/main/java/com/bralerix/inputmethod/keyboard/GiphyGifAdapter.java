/*
 * Fills a RecyclerView grid with GIF thumbnails fetched from the Giphy API, and shares the GIF the
 * user taps. loadGifs calls either the trending or the search endpoint. Its callback replaces the
 * shared searchResult field and calls notifyDataSetChanged, which drives getItemCount and
 * onBindViewHolder. The ErrorView passed to loadGifs shows the failure and empty-result states.
 * Binding loads each fixed-height downsampled image with Glide and stores its URL on the view, so
 * a tap downloads that file into the cache directory and passes it to the share helper.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.gif.GifShareUtils;
import com.bralerix.inputmethod.keyboard.gif.ResourceDownloadTask;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.keyboard.GiphyGifList;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.util2.CryptoUtil;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import retrofit2.Response;

public class GiphyGifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflation, Glide requests, the cache path, sharing and event reporting.
     */
    private Context context;
    /**
     * Holds the list from whichever request callback ran last, and is null before any load or
     * after a network error.
     */
    private GiphyGifList searchResult;

    public GiphyGifAdapter(Context context) {
        this.context = context;
    }

    /**
     * This expects searchResult to be non-null. That holds when it is reached from binding,
     * because getItemCount returns 0 while searchResult is null. A position past the end of the
     * list yields null, and the bind is then skipped.
     */
    private String getGifUrl(int position) {
        if (position >= searchResult.gifList.size()) {
            return null;
        }
        return searchResult.gifList.get(position).images.fixedHeightDownsampled.url;
    }

    private void shareGif(final String url) {
        // The target package is read before the download starts, so the share goes to the app
        // chosen at tap time.
        final String targetPackage = MessageShareActivity.getTargetPackage(context);
        final String dir = FileUtils.getCacheDirPath(context);
        if (dir == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        // Prefixing the MD5 of the full URL makes each URL map to its own file, even when two URLs
        // end in the same path segment. Sharing the same URL again reuses the same path.
        final String filePath = new File(dir, CryptoUtil.md5String(url) + "-" + uri.getLastPathSegment()).getAbsolutePath();
        ResourceDownloadTask.execute(context, url, filePath, new ResourceDownloadTask.DownloadListener() {
            @Override
            public void onPreDownload() {

            }

            @Override
            public void fileDownloadFinish() {
                // The download URL is passed twice, as two separate arguments of the share call.
                GifShareUtils.shareMediaUrlOptional(context, filePath, targetPackage, url, url, false);
            }

            @Override
            public void fileDownloadFail() {

            }
        });
        // The event is logged on every tap, whether or not the download finishes.
        EventTracker.EventExtras eventExtras = EventTracker.newExtra();
        eventExtras.put("url", url);
        TraceLogger.reportEvent(context, "layout_sticker2_giphy_search", "gif_share", "click", eventExtras);
    }

    public void loadGifs(final String search, final ErrorView errorView) {
        // Hiding the view first clears an error left by an earlier load, so it does not stay on
        // screen over new results.
        errorView.setVisibility(View.GONE);
        // A null or empty query shows up to 40 trending GIFs rated pg-13. Any other text runs a
        // search with the same limit and rating, from offset 0, in the device's language.
        if (TextUtils.isEmpty(search)) {
            RequestManager.getInstance().getGiphyApi()
                    .trending("YOUR_GIPHY_API_KEY", 40, "pg-13")
                    .enqueue(new RequestManager.RequestCallback<GiphyGifList>() {
                        @Override
                        public void networkError(IOException e) {
                            // Clearing the results on failure empties the grid instead of leaving
                            // stale thumbnails beside the error.
                            searchResult = null;
                            notifyDataSetChanged();
                            errorView.setVisibility(View.VISIBLE);
                            errorView.show(null);
                        }

                        @Override
                        public void success(Response<GiphyGifList> response, GiphyGifList data) {
                            if (data != null) {
                                searchResult = data;
                                notifyDataSetChanged();
                            } else {
                                RequestManager.handleError(RequestManager.getInstance().getGifClient(), response.raw().request());
                            }
                        }
                    });
        } else {
            RequestManager.getInstance().getGiphyApi()
                    .search("YOUR_GIPHY_API_KEY", search, 40, 0, "pg-13", Locale.getDefault().getLanguage())
                    .enqueue(new RequestManager.RequestCallback<GiphyGifList>() {
                        @Override
                        public void networkError(IOException e) {
                            searchResult = null;
                            notifyDataSetChanged();
                            errorView.setVisibility(View.VISIBLE);
                            errorView.show(null);
                        }

                        @Override
                        public void success(Response<GiphyGifList> response, GiphyGifList data) {
                            // This is assigned before the null check, so a failed response with no
                            // body also empties the grid.
                            searchResult = data;
                            notifyDataSetChanged();
                            // An empty list or a failed response shows the "no result" hint
                            if (data != null) {
                                // A list that is present but empty gets the no-result message. A
                                // null list only renders zero items.
                                if (searchResult.gifList != null && searchResult.gifList.size() == 0) {
                                    errorView.setVisibility(View.VISIBLE);
                                    errorView.showMessage(R.string.gif_search_no_result);
                                }
                            } else {
                                RequestManager.handleError(RequestManager.getInstance().getGifClient(), response.raw().request());
                                errorView.setVisibility(View.VISIBLE);
                                errorView.showMessage(R.string.gif_search_no_result);
                            }
                        }
                    });
            EventTracker.EventExtras eventExtras = EventTracker.newExtra();
            eventExtras.put("search", search);
            TraceLogger.reportEvent(context, "layout_sticker2_giphy_search", "search", "input", eventExtras);
        }
    }

    @Override
    public int getItemCount() {
        if (searchResult == null || searchResult.gifList == null) {
            return 0;
        }
        return searchResult.gifList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GifViewHolder) {
            final String url = getGifUrl(position);
            if (url == null) {
                return;
            }
            ImageView imageView = ((GifViewHolder) holder).imageView;
            // The URL is stored under the view's own id as the key. It is rewritten on every bind,
            // so a recycled view always carries the URL of its current item.
            imageView.setTag(imageView.getId(), url);
            // Only one listener is added per view, and it reads the tag when clicked. A rebound
            // view therefore shares its new item without a new listener being attached.
            if (!imageView.hasOnClickListeners()) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareGif((String) view.getTag(view.getId()));
                    }
                });
            }
            // This collapses the view's bounds to zero before the new image loads into it.
            imageView.layout(0, 0, 0, 0);
            Drawable defaultDrawable = DrawableUtils.getTintedDrawable(context, R.drawable.keyboard_sticker_default,
                    ContextCompat.getColor(context, R.color.text_color_secondary));
            // The same tinted default image serves as both the placeholder and the error image.
            // DiskCacheStrategy.DATA keeps the downloaded source data on disk.
            Glide.with(context).load(url).apply(new RequestOptions().placeholder(defaultDrawable).error(defaultDrawable).diskCacheStrategy(DiskCacheStrategy.DATA).fitCenter())
                    .listener(new RequestListener<Drawable>() {
                        // Returning false from both callbacks lets Glide apply the error image or
                        // the loaded resource itself.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(imageView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new GifViewHolder(inflater.inflate(R.layout.giphy_result_grid_item, parent, false));
    }

    private static class GifViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public GifViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }
}
