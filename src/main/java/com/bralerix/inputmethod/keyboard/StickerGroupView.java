/*
 * Shows one sticker group as a grid inside a SearchBaseView. A group arrives through
 * setSticker2Group. If it already carries stickers, they go straight to the adapter; otherwise its
 * key is fetched through the Retrofit API. A successful fetch fills the adapter and also saves the
 * group through StickerManager on a background task. The grid's span count comes from the group's
 * column count, defaulting to 4. Taps go to a StickerShareCallback aimed at MessageShareActivity's
 * target package, with this view's layout name as the event source.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.util2.DensityUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import retrofit2.Call;

public class StickerGroupView extends SearchBaseView {
    /**
     * Held weakly so this view does not keep the listener alive; reportTrack skips the call once
     * the listener has been collected.
     */
    WeakReference<StickerCallbacks.OnStickerTrackListener> trackCallback;
    private Sticker2.StickerGroup group;
    private String groupKey;
    /**
     * The last enqueued fetch, kept so release can cancel it.
     */
    Call<ResultData<Sticker2.StickerGroup>> request;

    public StickerGroupView(Context context) {
        super(context);
    }

    /**
     * Shows loading, then enqueues the fetch. An empty or missing sticker list shows the plain
     * error. Client, network, server, authentication and unexpected failures show the retry error
     * after the base handler runs.
     */
    private void loadGroupByKey(String groupKey) {
        showLoading();
        request = RequestManager.getInstance().getApi().fetchStickerGroup(groupKey);
        request.enqueue(new RequestManager.RequestCallback() {
            public void onResult(retrofit2.Response<ResultData<Sticker2.StickerGroup>> apiResponse, ResultData<Sticker2.StickerGroup> resultData) {
                hideProgress();
                if (resultData.data == null || resultData.data.stickers == null || resultData.data.stickers.size() == 0) {
                    showError();
                } else {
                    group = resultData.data;
                    // Saves the fetched group off the main thread, handing the task the
                    // application context rather than this view's context.
                    new SaveGroupTask(getContext().getApplicationContext(), group).execute();
                    hideProgress();
                    getAdapter().setGroup(group);
                    getAdapter().setStickers(group.stickers);
                }
            }

            @Override
            public void clientError(retrofit2.Response apiResponse, RequestManager.Error error, String s) {
                super.clientError(apiResponse, error, s);
                showErrorWithRetry();
            }

            @Override
            public void networkError(IOException throwable) {
                super.networkError(throwable);
                showErrorWithRetry();
            }

            @Override
            public void serverError(retrofit2.Response apiResponse, String s) {
                super.serverError(apiResponse, s);
                showErrorWithRetry();
            }

            // Routes the untyped success result to onResult through an unchecked cast.
            @Override
            public void success(retrofit2.Response apiResponse, Object o) {
                onResult(apiResponse, (ResultData<Sticker2.StickerGroup>) o);
            }

            @Override
            public void unauthenticated(retrofit2.Response apiResponse) {
                super.unauthenticated(apiResponse);
                showErrorWithRetry();
            }

            @Override
            public void unexpectedError(Throwable throwable) {
                super.unexpectedError(throwable);
                showErrorWithRetry();
            }
        });
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        // The adapter is built with whatever group is set at creation time; later groups replace
        // it through setGroup.
        return new StickerGroupAdapter(color, group, new StickerAdapter.StickerShareCallback(context.getApplicationContext(), MessageShareActivity.getTargetPackage(context), getKAELayout()));
    }

    @Override
    public void onRecyclerScrolled(RecyclerView recyclerView, int dy) {

    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Uses four columns when there is no group, no column count, or a value that does not
        // parse as an integer.
        if (group == null || TextUtils.isEmpty(group.columnCount)) {
            return new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        }
        int spanCount = 4;
        try {
            spanCount = Integer.parseInt(group.columnCount);
        } catch (NumberFormatException ignored) {
        }
        return new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
    }

    @Override
    public void attachAdapter() {
        setBackgroundResource(R.color.white);
        // Adds grid spacing of 7dp, converted to pixels for this device.
        int offset = DensityUtils.dpToPx(recyclerView.getContext(), 7);
        recyclerView.addItemDecoration(new GridSpacingDecoration(offset, true));
    }

    @Override
    public void showList() {
        super.showList();
    }

    @Override
    public void reset() {
        // Clears the adapter's stickers and group, but leaves this view's own group field in
        // place.
        getAdapter().clearStickers();
    }

    @Override
    public StickerGroupAdapter getAdapter() {
        // The cast relies on createAdapter here returning a StickerGroupAdapter.
        return (StickerGroupAdapter) super.getAdapter();
    }

    @Override
    protected String getKAELayout() {
        // The same name serves as the share event source and as the tracking category.
        return "keyboard_sticker2_content";
    }

    @Override
    public void release() {
        // Cancels only the most recent fetch, if one was started.
        if (request != null) {
            request.cancel();
        }
    }

    void reportTrack() {
        // Does nothing when no callback was set or the callback has been collected.
        StickerCallbacks.OnStickerTrackListener listener = trackCallback == null ? null : trackCallback.get();
        if (listener != null) {
            listener.onTrack(this, group, getKAELayout(), "content");
        }
    }

    void reportTrackContent() {
        reportTrack();
    }

    @Override
    protected void onEmptyState() {

    }

    @Override
    public void setColor(int cardColor) {
        super.setColor(cardColor);
        getAdapter().setWidth(cardColor);
    }

    public void setOnTrackCallback(StickerCallbacks.OnStickerTrackListener callback) {
        this.trackCallback = new WeakReference<>(callback);
    }

    /**
     * Saves the group through StickerManager.updateGroup in the background, returning false once
     * the context has been collected.
     */
    private static class SaveGroupTask extends AsyncTask<Void, Void, Boolean> {
        Sticker2.StickerGroup group;
        WeakReference<Context> context;

        SaveGroupTask(Context context, Sticker2.StickerGroup group) {
            this.group = group;
            this.context = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context ctx;
            if (context != null && (ctx = context.get()) != null) {
                return StickerManager.getInstance().updateGroup(ctx, group);
            }
            return false;
        }
    }

    /**
     * Always inflates the no-title item layout, so the base adapter's locale check never applies.
     */
    private static class StickerGroupAdapter extends StickerAdapter {

        public StickerGroupAdapter(int width, Sticker2.StickerGroup group, OnStickerClickListener callback) {
            super(width, group, callback);
            isEnglish = false;
            layoutResId = R.layout.item_view_sticker2_content_no_title;
        }
    }

    /**
     * Replaces the layout manager only when the group names a column count. It uses that count if
     * it parses to a positive number and 4 otherwise, so "3" gives three columns while "0" or
     * "abc" gives four. An empty key shows an error, a group without stickers is fetched by key,
     * and a group with stickers is shown directly and scrolled to the top.
     */
    public void setSticker2Group(Sticker2.StickerGroup group) {
        hideProgress();
        if (!TextUtils.isEmpty(group.columnCount)) {
            int spanCount = 4;
            try {
                if (Integer.parseInt(group.columnCount) > 0) {
                    spanCount = Integer.parseInt(group.columnCount);
                }
            } catch (NumberFormatException ignored) {
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            // Every item takes one span, as with GridLayoutManager's default lookup.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            getRecyclerView().setLayoutManager(gridLayoutManager);
        }

        if (TextUtils.isEmpty(group.key)) {
            showError();
        } else {
            if (group.stickers == null || group.stickers.size() == 0) {
                setSticker2GroupKey(group.key);
            } else {
                // This field changes only here and after a successful fetch, so
                // createLayoutManager sees the last group shown.
                this.group = group;
                getAdapter().setGroup(group);
                getAdapter().setStickers(group.stickers);
                getRecyclerView().smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Remembers the key and starts a fetch; each call overwrites the saved request, so release
     * cancels only the latest one.
     */
    public void setSticker2GroupKey(String groupKey) {
        this.groupKey = groupKey;
        loadGroupByKey(groupKey);
    }

}
