/*
 * Implements RecommendLoader by calling the recommend API with source, tags and displayType and
 * taking the MultiRecommendGroup from the response body. Its sticker images are pre-downloaded
 * with Glide on ExecutorProvider's executor. Only popups that are stickers with a positive width
 * and height, a URL, and a downloaded file exactly matching the declared size are kept. The
 * callback receives onResult followed by onProgress, or onNoResult via onError when the request
 * fails, the body has no group or popups, or no popup survives.
 */
package com.bralerix.inputmethod.keyboard.pop.flash.loader;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendGroup;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendPopup;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;

import java.io.File;
import java.util.Iterator;

import retrofit2.Response;

public class RetrofitLoader implements RecommendLoader {

    @Override
    public void load(final String source, String tags, final FlashPopManager.DownloadCallback callback, int displayType) {
        // The call is enqueued asynchronously, and RequestCallback routes the reply to success or
        // onError.
        RequestManager.getInstance().getApi().recommend(source, tags, displayType).enqueue(new RequestManager.RequestCallback<ResultData<MultiRecommendGroup>>() {
            @Override
            public void success(Response<ResultData<MultiRecommendGroup>> response, ResultData<MultiRecommendGroup> result) {
                handleResult(response, result);
            }

            @Override
            public void onError() {
                // Runs the base handling first, then reports no result; every failure path in this
                // class funnels through here.
                super.onError();
                if (callback != null) {
                    callback.onNoResult();
                }
            }

            private void handleResult(Response<ResultData<MultiRecommendGroup>> response, ResultData<MultiRecommendGroup> result) {
                // The group is read from response.body() rather than the result parameter.
                if (response != null && response.body() != null && response.body().data != null) {
                    MultiRecommendGroup group = response.body().data;
                    // The server's group is tagged with the source text and its pop delay forced
                    // to 0; other timing fields keep the server's values.
                    group.tag = source;
                    group.realPopDelay = 0;
                    // A null or empty popup list counts as a failure and ends in onNoResult.
                    if (response.body().data.popupList == null || response.body().data.popupList.size() <= 0) {
                        onError();
                        return;
                    }
                    // Pre-download the sticker images and drop those that are not fully downloaded
                    TaskChain.getInstance().start(Void.class).run(ExecutorProvider.getExecutor(), new TaskChain.ChainCallback<Class<Void>>() {
                        @Override
                        public void done(Class<Void> voidClass) {
                            long constructCost = System.currentTimeMillis();
                            long size = 0;
                            Iterator<MultiRecommendPopup> i = group.popupList.iterator();
                            while (i.hasNext()) {
                                MultiRecommendPopup popup = i.next();
                                // Unlike the Giphy loader, null and non-sticker popups are removed
                                // here too, so only well-formed stickers reach the download.
                                if (popup == null || !popup.isSticker() || popup.sticker == null || popup.sticker.image == null || popup.sticker.image.width <= 0 || popup.sticker.image.height <= 0 || TextUtils.isEmpty(popup.sticker.image.url)) {
                                    i.remove();
                                    continue;
                                }
                                try {
                                    // No signature is applied, so Glide caches by URL.
                                    // Integer.MIN_VALUE requests the original size, and get()
                                    // blocks this thread until done.
                                    File preCacheFile = Glide.with(AppContext.getContext()).download(popup.sticker.image.url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                                    size += preCacheFile.length();
                                    // An exact byte match with the declared size is required; a
                                    // mismatched file is dropped but its bytes stay in the
                                    // reported total.
                                    if (preCacheFile.length() != popup.sticker.image.size) {
                                        i.remove();
                                    }
                                } catch (Exception e) {
                                    i.remove();
                                }
                            }
                            // With a null callback a non-empty result is discarded and nothing is
                            // reported.
                            if (group.popupList.size() > 0) {
                                if (callback != null) {
                                    callback.onResult(group);
                                    callback.onProgress(System.currentTimeMillis() - constructCost, size);
                                }
                            } else {
                                // Going through onError runs super.onError() before
                                // callback.onNoResult().
                                onError();
                            }
                        }
                    });
                } else {
                    onError();
                }
            }
        });
    }
}
