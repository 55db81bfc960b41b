/*
 * Implements RecommendLoader with a Giphy search on the source text: up to 20 G-rated GIFs become
 * sticker popups, trimmed to two and pre-downloaded with Glide on ExecutorProvider's executor.
 * Media with a tid are placed first and have their tags logged. Every accepted media is registered
 * with GiphyAdTagManager under "popup" so the pre-download step can look it up. The callback
 * receives onResult followed by onProgress with elapsed milliseconds and downloaded bytes, or
 * onNoResult when the search yields no data or no popup survives pre-download.
 */
package com.bralerix.inputmethod.keyboard.pop.flash.loader;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendGroup;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendPopup;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendPopupSticker;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.request.RequestConfig;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GiphyLoader implements RecommendLoader {

    @Override
    public void load(final String source, final String tags, final FlashPopManager.DownloadCallback callback, int displayType) {
        // Searches for the source string as GIFs with a limit of 20 and rating G.
        RequestConfig.getInstance().getGiphyClient("popup").search(source, MediaType.gif, 20, null, RatingType.g, null, null, new CompletionHandler<ListMediaResponse>() {
            @Override
            public void onComplete(ListMediaResponse result, Throwable e) {
                handleResponse(result, e);
            }

            public void notifyEmpty() {
                if (callback != null) {
                    callback.onNoResult();
                }
            }

            private void handleResponse(ListMediaResponse result, Throwable e) {
                // Success is judged from the result data alone; a null result, null data or empty
                // data goes to notifyEmpty.
                if (result != null && result.getData() != null && result.getData().size() > 0) {
                    final MultiRecommendGroup group = new MultiRecommendGroup();
                    group.tag = source;
                    group.realPopDelay = 0;
                    // Popups from this loader show for 5000 ms with no pop or cache delay.
                    group.popupDuration = 5 * 1000;
                    group.cacheDelay = 0;
                    group.realPopDelay = 0;
                    List<MultiRecommendPopup> popupList = new ArrayList<>();
                    Iterator<Media> iterator = result.getData().iterator();
                    while (iterator.hasNext()) {
                        Media media = iterator.next();
                        // A media item is kept only if it has a fixed-height-downsampled image
                        // with a GIF URL and a fixed-width image with an MP4 URL. Anything else is
                        // skipped.
                        if (media.getImages() == null || media.getImages().getFixedHeightDownsampled() == null) {
                            continue;
                        }
                        Image image = media.getImages().getFixedHeightDownsampled();
                        if (image != null && !TextUtils.isEmpty(image.getGifUrl())) {
                            Image adImage = media.getImages().getFixedWidth();
                            if (adImage == null || TextUtils.isEmpty(adImage.getMp4Url())) {
                                continue;
                            }
                            MultiRecommendPopup popup = new MultiRecommendPopup();
                            popup.type = "sticker";
                            MultiRecommendPopupSticker sticker = new MultiRecommendPopupSticker();
                            sticker.iconUrl = image.getGifUrl();
                            MultiRecommendPopupSticker.KikaImage kikaImage = new MultiRecommendPopupSticker.KikaImage();
                            kikaImage.url = image.getGifUrl();
                            kikaImage.height = image.getHeight();
                            kikaImage.width = image.getWidth();
                            kikaImage.size = image.getGifSize();
                            // packageId carries the image's media id, which the pre-download step
                            // passes to getMedia to decide the cache signature.
                            sticker.packageId = image.getMediaId();
                            sticker.image = kikaImage;
                            sticker.sourceText = RequestConfig.getInstance().getGifSource().name();
                            popup.sticker = sticker;
                            // Items with a tid are inserted at index 0, so later ones land in
                            // front of earlier ones. For example, A(tid), B, C(tid) gives [C, A,
                            // B], which is trimmed to [C, A].
                            if (!TextUtils.isEmpty(media.getTid())) {
                                popupList.add(0, popup);
                                GiphyAdTagManager.getInstance().logSearch(source, media.getTags());
                            } else {
                                popupList.add(popup);
                            }
                            GiphyAdTagManager.getInstance().putMedia(media.getId(), media, "popup");
                        }
                    }
                    // subList keeps the first two entries. Five valid items give two and one item
                    // gives one. Zero items give an empty list, which the pre-download step
                    // reports through notifyEmpty.
                    if (popupList.size() >= 2) {
                        group.popupList = popupList.subList(0, 2);
                    } else {
                        group.popupList = popupList;
                    }
                    // Pre-download the sticker images and drop those that are not fully downloaded
                    TaskChain.getInstance().start(Void.class).run(ExecutorProvider.getExecutor(), new TaskChain.ChainCallback<Class<Void>>() {
                        @Override
                        public void done(Class<Void> voidClass) {
                            // Start timestamp; onProgress receives the milliseconds elapsed since
                            // here, covering all downloads.
                            long constructCost = System.currentTimeMillis();
                            long size = 0;
                            Iterator<MultiRecommendPopup> iterator = group.popupList.iterator();
                            while (iterator.hasNext()) {
                                MultiRecommendPopup popup = iterator.next();
                                // Null or non-sticker popups are left in the list unchecked;
                                // sticker popups without a positive width and height or a URL are
                                // removed.
                                if (popup != null && popup.isSticker()) {
                                    if (popup.sticker == null || popup.sticker.image == null || popup.sticker.image.width <= 0 || popup.sticker.image.height <= 0 || TextUtils.isEmpty(popup.sticker.image.url)) {
                                        iterator.remove();
                                        continue;
                                    }
                                    Media media = GiphyAdTagManager.getInstance().getMedia(popup.sticker.packageId, "popup");
                                    // isPing is true when the media is not registered or has no
                                    // tid. Those images use createDayKey's signature, while tid
                                    // items get a per-second ObjectKey, so a request in a
                                    // different second does not reuse a cached copy.
                                    boolean isPing = media == null || TextUtils.isEmpty(media.getTid());
                                    try {
                                        // Integer.MIN_VALUE is Glide's original-size value, and
                                        // get() blocks this executor thread until the file is
                                        // downloaded.
                                        File preCacheFile = Glide.with(AppContext.getContext()).download(popup.sticker.image.url).apply(new RequestOptions()
                                                .signature(isPing ? GiphyAdTagManager.getInstance().createDayKey() : new ObjectKey(System.currentTimeMillis() / 1000)))
                                                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                                .get();
                                        size += preCacheFile.length();
                                        // The file must match the declared GIF size exactly, or
                                        // the popup is dropped. Its bytes are still counted, so a
                                        // 1200-byte file against a declared 1250 is removed and
                                        // adds 1200 to size.
                                        if (preCacheFile.length() != popup.sticker.image.size) {
                                            iterator.remove();
                                        }
                                    } catch (Exception e) {
                                        // Any download failure, including an interrupted wait,
                                        // removes the popup.
                                        iterator.remove();
                                    }
                                }
                            }
                            // With a null callback the surviving group is discarded silently.
                            if (group.popupList.size() > 0) {
                                if (callback != null) {
                                    callback.onResult(group);
                                    callback.onProgress(System.currentTimeMillis() - constructCost, size);
                                }
                            } else {
                                notifyEmpty();
                            }
                        }
                    });
                } else {
                    notifyEmpty();
                }
            }
        });
    }
}
