/*
 * A sticker list filled from a remote API with retrofit. showList cancels any running request,
 * starts the load timing in kaeParams and enqueues a new fetch for the current info's name and the
 * keyboard language. OnlineStickerCallback keeps the info it was created for and updates the view
 * only when that info still equals the view's current one, or when emoji-recent mode is on. Every
 * outcome is logged with its duration and a code. The nested adapter loads preview images only
 * while the list is idle and records a per-item status that BaseStickerView.reset turns into load
 * counts.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.KeyboardSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.request.RequestManager;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class OnlineStickerView extends BaseStickerView<OnlineStickerObject> {

    /**
     * The value is sent with every request and logged with every result; nothing shown here
     * changes it.
     */
    private int shuffle = 0;
    /**
     * The request is kept so that showList and reset can cancel it.
     */
    private Call<ResultData<OnlineStickerObject.Stickers>> request;
    private boolean emojiRecent;
    private String keyword; //搜索关键字

    public OnlineStickerView(Context context, StickerView.StickerInfo stickerInfo, String source) {
        super(context, stickerInfo, source);
    }

    @Override
    public boolean needsScrollListener() {
        // The online adapter skips image loads while the list scrolls, so it needs the idle flag
        // set in onScrollStateChanged.
        return true;
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        return new OnlineStickerAdapter();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
    }

    @Override
    public void scrollToBottom() {
    }

    public void loadStickers(StickerView.StickerInfo stickerInfo) {
        // A missing info or name cannot form a query, so an error is shown and no request is made.
        if (stickerInfo == null || stickerInfo.name == null) {
            showError();
        } else {
            String language = KeyboardSession.getInstance().getLocale().getLanguage();
            // The keyboard locale's language is lowercased before it is sent, so "EN" and "en"
            // produce the same query.
            request = RequestManager.getInstance().getApi()
                    .fetchStickers(stickerInfo.name, language.toLowerCase(), shuffle, "base", RequestManager.getApiKey());
            // The callback captures this info so that a late response can be checked against the
            // info that is current when it arrives.
            request.enqueue(new OnlineStickerCallback(stickerInfo));
            showLoading();
        }
    }

    protected void searchStickers(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            showError();
        } else {
            // A search builds a new info with mode 3 that is passed to loadStickers but is not
            // stored on the view.
            StickerView.StickerInfo stickerInfo = new StickerView.StickerInfo();
            stickerInfo.name = keyword;
            stickerInfo.mode = 3;
            loadStickers(stickerInfo);
        }
    }

    @Override
    public void showList() {
        super.showList();
        // The decoration forces zero offsets around every item. A new one is added on each
        // showList call.
        getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, 0);
            }
        });
        // A request still in flight from an earlier showList is cancelled before a new one is
        // started.
        if (request != null && request.isExecuted() && !request.isCanceled()) {
            request.cancel();
        }
        // The tag and the start time read here are what BaseStickerView.reset later uses for the
        // first-loaded time.
        kaeParams = new EventTracker.EventExtras();
        if (stickerInfo != null) {
            kaeParams.put("tag", stickerInfo.name);
        }
        loadStartTime = SystemClock.elapsedRealtime();
        loadStickers(stickerInfo);
    }

    @Override
    public void reset() {
        // super.reset runs first and records the load metrics; the request is cancelled and
        // dropped after that.
        super.reset();
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        request = null;
    }

    @Override
    public void onEmptyState() {
        // An empty state falls back to a keyword search, but only when a keyword is set.
        if (!TextUtils.isEmpty(keyword)) {
            searchStickers(keyword);
        }
    }

    public void setEmojiRecentSticker(boolean emojiRecent) {
        this.emojiRecent = emojiRecent;
    }

    public void setNestedScrolling(boolean enabled) {
        getRecyclerView().setNestedScrollingEnabled(enabled);
    }

    private static class OnlineStickerAdapter extends StickerAdapter<OnlineStickerObject> {

        @Override
        protected void onItemClick(View view, StickerView.StickerInfo stickerInfo, OnlineStickerObject item, int position, StickerClickListener<OnlineStickerObject> listener) {
            listener.onItemClick(stickerInfo.name, stickerInfo, item, position);
        }

        @Override
        protected void bindItem(StickerViewHolder holder, StickerView.StickerInfo stickerInfo, Context context, final OnlineStickerObject item, Drawable placeholder, int position) {
            // Status 1 marks an item as requested, 2 as loaded and 3 as failed. While the list
            // scrolls, only the placeholder is shown; the idle rebind then starts the real loads.
            if (idle) {
                if(!TextUtils.isEmpty(item.id)){
                    putLoadResult(item.id, 1);
                }
                RequestBuilder<Drawable> builder = Glide.with(context).load(item.preview);
                // DATA caches the original downloaded bytes on disk, and the placeholder also
                // stands in for a failed load.
                builder.apply(new RequestOptions().placeholder(placeholder)
                        .error(placeholder).diskCacheStrategy(DiskCacheStrategy.DATA))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // 第一个资源加载完成
                                markLoadStart();
                                if(!TextUtils.isEmpty(item.id)){
                                    putLoadResult(item.id, 2);
                                }
                                // Returning false lets Glide go on and set the image into the
                                // target itself.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if(!TextUtils.isEmpty(item.id)){
                                    putLoadResult(item.id, 3);
                                }
                                return false;
                            }
                        })
                        .into(holder.imageView);
            } else {
                holder.imageView.setImageDrawable(placeholder);
            }
        }
    }

    /**
     * A callback for one request that holds the info it was made for and the time it started. Each
     * outcome updates the view only if that info is still current or emoji mode is on, and then
     * always logs.
     */
    class OnlineStickerCallback extends RequestManager.RequestCallback {

        private StickerView.StickerInfo stickerInfo;
        private long startTime;
        private boolean emojiMode;

        public OnlineStickerCallback(StickerView.StickerInfo stickerInfo) {
            this.stickerInfo = stickerInfo;
            this.startTime = System.currentTimeMillis();
            // Emoji mode is fixed when the request starts, so a settings change while the request
            // runs does not affect how it ends.
            this.emojiMode = emojiRecent && KeyboardSettings.isEmojiRecentRecommendation(getContext());
        }

        private void logResult(int errorCode, String keyword, long startTime, String msg) {
            EventTracker.EventExtras extras = EventTracker.newExtra();
            // The duration is wall-clock milliseconds between the callback's creation and this log
            // call.
            long dur = System.currentTimeMillis() - startTime;
            extras.put("interface", "queryStickers");
            extras.put("input", keyword);
            extras.put("shuffle", String.valueOf(shuffle));
            extras.put("duration", String.valueOf(dur));
            extras.put("errorCode", String.valueOf(errorCode));
            TraceLogger.logEvent(AppContext.get(), "keyboard_search", "result", "item", extras);
        }

        public void handleResult(Response<ResultData<OnlineStickerObject.Stickers>> response, ResultData<OnlineStickerObject.Stickers> data) {
            if (stickerInfo == null) {
                return;
            }
            // In emoji mode the staleness check is skipped. An empty result there shows the
            // recycler instead of an error.
            if (emojiMode || stickerInfo.equals(OnlineStickerView.this.stickerInfo)) {
                if (data == null || data.data == null || data.data.stickers == null || data.data.stickers.size() <= 0) {
                    if (emojiMode) {
                        showRecycler();
                    } else {
                        showError();
                    }
                } else {
                    showStickers(data.data.stickers);
                }
            }
            // The result is logged even when the response is stale and was not shown.
            logResult(response.code(), stickerInfo.name, startTime, null);
        }

        @Override
        public void clientError(Response response, RequestManager.Error error, String reason) {
            if (stickerInfo == null) {
                return;
            }
            if (emojiMode) {
                showRecycler();
            } else if (stickerInfo.equals(OnlineStickerView.this.stickerInfo)) {
                showErrorWithRetry();
            }
            logResult(error.code, stickerInfo.name, startTime, reason);
        }

        @Override
        public void networkError(IOException e) {
            if (stickerInfo == null) {
                return;
            }
            if (emojiMode) {
                showRecycler();
            } else if (stickerInfo.equals(OnlineStickerView.this.stickerInfo)) {
                showErrorWithRetry();
            }
            logResult(-1, stickerInfo.name, startTime, e.getMessage());
        }

        @Override
        public void serverError(Response response, String reason) {
            if (stickerInfo == null) {
                return;
            }
            if (emojiMode) {
                showRecycler();
            } else if (stickerInfo.equals(OnlineStickerView.this.stickerInfo)) {
                showErrorWithRetry();
            }
            logResult(response.code(), stickerInfo.name, startTime, reason);
        }

        @Override
        public void success(Response response, Object data) {
            // The data is cast to the sticker result type that fetchStickers declares.
            handleResult(response, (ResultData<OnlineStickerObject.Stickers>) data);
        }

        @Override
        public void unauthenticated(Response response) {
            if (stickerInfo == null) {
                return;
            }
            if (emojiMode) {
                showRecycler();
            } else if (stickerInfo.equals(OnlineStickerView.this.stickerInfo)) {
                showErrorWithRetry();
            }
            logResult(response.code(), stickerInfo.name, startTime, "unauthenticated");
        }

        @Override
        public void unexpectedError(Throwable t) {
            if (stickerInfo == null) {
                return;
            }
            if (emojiMode) {
                showRecycler();
            } else if (stickerInfo.equals(OnlineStickerView.this.stickerInfo)) {
                showErrorWithRetry();
            }
            logResult(-2, stickerInfo.name, startTime, t.getMessage());
        }
    }
}
