package com.bralerix.inputmethod.keyboard.pop.flash.loader;

import android.text.TextUtils;

import com.android.inputmethod.latin.KeyboardSession;
import com.bralerix.application.AppConfig2;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendGroup;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendPopup;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendPopupSticker;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.model.tenor.TenorGifObject;
import com.bralerix.model.tenor.TenorGifResultData;
import com.bralerix.model.tenor.TenorMediaObject;
import com.bralerix.request.RequestConfig;
import com.bralerix.request.RequestManager;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

/**
 * Builds a recommend group from a Tenor search on source. It keeps at most two GIFs, each as a
 * sticker popup with its "tinygif" rendition, and reports only those whose file pre-downloads.
 */
public class TenorApiClient implements RecommendLoader {

    private static final int MAX_POPUPS = 2;

    @Override
    public void load(final String source, String tags, final FlashPopManager.DownloadCallback callback, int displayType) {
        RequestManager.getInstance().getTenorApi().search(AppConfig2.tenorKey,
                KeyboardSession.getInstance().getLocale().toString(), source, "minimal", "medium", 20)
                .enqueue(new RequestManager.RequestCallback<TenorGifResultData<TenorGifObject>>() {
                    @Override
                    public void success(Response<TenorGifResultData<TenorGifObject>> response,
                                        TenorGifResultData<TenorGifObject> result) {
                        MultiRecommendGroup group = buildGroup(source, result);
                        if (group == null) {
                            onError();
                            return;
                        }
                        preDownload(group, callback);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        if (callback != null) {
                            callback.onNoResult();
                        }
                    }
                });
    }

    private static MultiRecommendGroup buildGroup(String source, TenorGifResultData<TenorGifObject> result) {
        if (result == null || result.results == null) {
            return null;
        }
        List<MultiRecommendPopup> popupList = new ArrayList<>();
        for (TenorGifObject gif : result.results) {
            if (popupList.size() >= MAX_POPUPS) {
                break;
            }
            if (gif == null || gif.tenorMedia == null || gif.tenorMedia.isEmpty()) {
                continue;
            }
            TenorMediaObject media = gif.tenorMedia.get(0).get("tinygif");
            if (media == null || TextUtils.isEmpty(media.tenorUrl)
                    || media.tenorDims == null || media.tenorDims.length < 2) {
                continue;
            }
            MultiRecommendPopupSticker.KikaImage image = new MultiRecommendPopupSticker.KikaImage();
            image.url = media.tenorUrl;
            image.width = media.tenorDims[0];
            image.height = media.tenorDims[1];
            MultiRecommendPopupSticker sticker = new MultiRecommendPopupSticker();
            sticker.key = gif.tenorId;
            sticker.packageId = gif.tenorId;
            sticker.iconUrl = media.tenorUrl;
            sticker.image = image;
            sticker.sourceText = RequestConfig.GifSource.TENOR.name();
            MultiRecommendPopup popup = new MultiRecommendPopup();
            popup.type = MultiRecommendPopup.TYPE_STICKER;
            popup.sticker = sticker;
            popupList.add(popup);
        }
        if (popupList.isEmpty()) {
            return null;
        }
        MultiRecommendGroup group = new MultiRecommendGroup();
        group.tag = source;
        group.popupList = popupList;
        group.popupDuration = 5 * 1000;
        group.cacheDelay = 0;
        group.realPopDelay = 0;
        return group;
    }

    /**
     * Downloads each image on a background executor; popups whose download fails are dropped and
     * the file size becomes the image size.
     */
    private static void preDownload(final MultiRecommendGroup group, final FlashPopManager.DownloadCallback callback) {
        TaskChain.getInstance().start(Void.class).run(ExecutorProvider.getExecutor(), new TaskChain.ChainCallback<Class<Void>>() {
            @Override
            public void done(Class<Void> voidClass) {
                long start = System.currentTimeMillis();
                long size = 0;
                Iterator<MultiRecommendPopup> iterator = group.popupList.iterator();
                while (iterator.hasNext()) {
                    MultiRecommendPopup popup = iterator.next();
                    try {
                        File file = Glide.with(AppContext.getContext()).downloadOnly()
                                .load(popup.sticker.image.url).submit().get();
                        popup.sticker.image.size = file.length();
                        size += file.length();
                    } catch (Exception e) {
                        iterator.remove();
                    }
                }
                if (callback == null) {
                    return;
                }
                if (group.popupList.isEmpty()) {
                    callback.onNoResult();
                } else {
                    callback.onResult(group);
                    callback.onProgress(System.currentTimeMillis() - start, size);
                }
            }
        });
    }
}
