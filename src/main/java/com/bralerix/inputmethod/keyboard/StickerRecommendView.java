/*
 * Fetches one recommended sticker group from the server and shows it in a four-column grid that
 * ends with a full-width add button; tapping the button saves the group locally. loadStickers
 * sends the exclusion list as a comma-joined key string, and RecommendRequestCallback either shows
 * the first returned group or an error view. After a save succeeds, the saved group's key is
 * appended to excludeKeys and loadStickers runs again, so the next recommendation skips it. Save
 * results reach saveCallback, track events reach a weakly held listener, and release cancels the
 * pending request and save task.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;
import com.bralerix.model.Sticker2.StickerGroup;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.ui.Sticker2StoreActivity;
import com.bralerix.util2.LogUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;

import retrofit2.Call;

public class StickerRecommendView extends SearchBaseView implements StickerGroupClickListener, StickerManager.StickerSaveListener {
    /**
     * Comma-separated group keys sent with every request. setExclude sets them and onGroupSaved
     * extends them; while they are empty, onEmptyState loads nothing.
     */
    private String excludeKeys;
    private StickerAdapter.StickerShareCallback viewHelper;
    /**
     * Only the latest call is kept, and release cancels only that one.
     */
    Call<ResultData<Sticker2.Stickers>> request;
    private StickerManager.SaveStickerGroupTask saveTask;
    /**
     * Held weakly so this view does not keep the listener alive; reportTrack skips reporting once
     * it has been collected.
     */
    WeakReference<StickerCallbacks.OnStickerTrackListener> trackCallbackRef;
    private StickerManager.StickerSaveListener saveCallback;
    private String savedExclude;

    /**
     * Joins in the set's iteration order with no trailing comma: {a, b, c} gives "a,b,c", and an
     * empty set gives "".
     */
    private String joinKeys(Set<String> strings) {
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : strings) {
            if (i != 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(str);
            i++;
        }
        return stringBuilder.toString();
    }

    private void addGroupToAdapter(StickerGroup group) {
        getAdapter().appendGroup(group);
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        viewHelper = new StickerAdapter.StickerShareCallback(
                context, MessageShareActivity.getTargetPackage(context),
                getKAELayout()
        );
        return new RecommendAdapter(color, viewHelper, this);
    }

    /**
     * Saves the group off the main thread, using the application context with this view as
     * listener, then logs an add event carrying the group key. Each tap replaces saveTask, so
     * release cancels only the newest save.
     */
    @Override
    public void onAddClick(View v, StickerGroup group) {
        saveTask = new StickerManager.SaveStickerGroupTask(v.getContext().getApplicationContext(), group, this);
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("group_id", group.key);
        TraceLogger.reportEventWithExtras(v.getContext(), getKAELayout(), "add", "item", extras);
    }

    @Override
    public void onRecyclerScrolled(RecyclerView rv, int scrollState) {

    }

    /**
     * Every failure kind shows the retry error. Only a successful response with no groups leads to
     * showError's store link instead.
     */
    class RecommendRequestCallback extends RequestManager.RequestCallback {
        public void onSuccessData(retrofit2.Response<ResultData<Sticker2.Stickers>> response, ResultData<Sticker2.Stickers> data) {
            // Empty means a null result, null data, a null group list or zero groups. Otherwise
            // only the first group is shown.
            if (data == null || data.data == null || data.data.stickers == null || data.data.stickers.size() <= 0) {
                // 加载完毕，没有推荐，显示空内容
                showError();
            } else {
                // 显示内容
                hideProgress();
                getRecyclerView().setVisibility(VISIBLE);
                addGroupToAdapter(data.data.stickers.get(0));
                getRecyclerView().smoothScrollToPosition(0);
                // Runs after the group is set, because reportTrack reads the group back from the
                // adapter.
                reportRecommendTrack();
            }
        }

        @Override
        public void success(retrofit2.Response apiResponse, Object o) {
            onSuccessData(apiResponse, (ResultData<Sticker2.Stickers>) o);
        }

        @Override
        public void clientError(retrofit2.Response apiResponse, RequestManager.Error error, String msg) {
            showErrorWithRetry();
        }

        @Override
        public void serverError(retrofit2.Response apiResponse, String msg) {
            showErrorWithRetry();
        }

        @Override
        public void unauthenticated(retrofit2.Response apiResponse) {
            showErrorWithRetry();
        }

        @Override
        public void networkError(IOException e) {
            showErrorWithRetry();
        }

        @Override
        public void unexpectedError(Throwable error) {
            showErrorWithRetry();
        }
    }

    /**
     * Records the keys so a retry can reuse them, then enqueues the request; the list stays hidden
     * behind the loading view until the callback answers.
     */
    protected void loadStickers(String excludeKey) {
        excludeKeys = excludeKey;
        request = RequestManager.getInstance().getApi().getStickers(excludeKey);
        request.enqueue(new RecommendRequestCallback());
        getRecyclerView().setVisibility(GONE);
        showLoading();
    }

    @Override
    public void onGroupSaved(StickerGroup group) {
        if (LogUtil.isVerboseLoggable("Sticker2")) {
            Log.v("Sticker2", "RecommendView->Save group to local succeed!\n\t" + group);
        }
        if (saveCallback != null) {
            saveCallback.onGroupSaved(group);
        }
        // With excludeKeys "a,b" and saved key "c" this gives "a,b,c"; with empty keys it gives
        // "c". The reload that follows then avoids recommending the saved group again.
        excludeKeys = TextUtils.isEmpty(excludeKeys) ? group.key : excludeKeys + "," + group.key;
        loadStickers(excludeKeys);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
        // The add button fills a whole row while stickers take one span each. With 6 stickers the
        // count is 7: positions 0 to 5 take 1 span, and position 6 takes all 4.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (getAdapter().isAddItem(position)) {
                    return manager.getSpanCount();
                }
                return 1;
            }
        });
        return manager;
    }

    /**
     * Resends with the current exclusion keys, including any added by earlier saves.
     */
    @Override
    protected void onErrorRetry(ErrorView errorView) {
        hideError();
        showLoading();
        loadStickers(excludeKeys);
    }

    @Override
    public void onGroupSaveFailed(StickerGroup group) {
        if (LogUtil.isVerboseLoggable("Sticker2")) {
            Log.v("Sticker2", "RecommendView->Save group to local failed!\n\t" + group);
        }
        if (saveCallback != null) {
            saveCallback.onGroupSaveFailed(group);
        }
    }

    @Override
    public void attachAdapter() {
        setBackgroundResource(R.color.white);
    }

    @Override
    public void showList() {
        super.showList();
    }

    @Override
    public void reset	() {
        super.reset();
    }

    @Override
    public RecommendAdapter getAdapter() {
        return (RecommendAdapter) super.getAdapter();
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_sticker2_recommend";
    }

    /**
     * Turns the error view into the empty-recommendation state: logs a device event with
     * group_count 0, then sets a store icon, a message and a primary-styled button that opens the
     * sticker store.
     */
    @Override
    protected void showError() {
        super.showError();
        Bundle bundle = new Bundle();
        bundle.putInt("group_count", 0);
        AnalyticsManager.getInstance().logDeviceEvent("sticker2_recommend", bundle);
        errorView.setContent(R.drawable.ic_generic_sticker2_store_symbol, R.string.sticker2_action_recommend_empty, R.string.sticker2_action_recommend_empty_button,
                new ErrorView.ErrorListener() {
                    @Override
                    public void onRetry(ErrorView view) {
                        TraceLogger.reportEvent(view.getContext(), getKAELayout(), "home", "click");
                        Intent intent = new Intent(view.getContext(), Sticker2StoreActivity.class);
                        // A new task is required to start an activity from a non-Activity context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    }
                }
        );
        errorView.setButtonStyle(getResources().getDrawable(R.drawable.btn_primary_background),
                getResources().getColor(R.color.text_color_white));
    }

    /**
     * Stops the pending save and request and clears the adapter before the base class releases its
     * own state.
     */
    @Override
    public void release() {
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        if (request != null) {
            request.cancel();
        }
        getAdapter().clearStickers();
        super.release();
    }

    @Override
    protected void onEmptyState() {
        // Without exclusion keys nothing is requested here.
        if (!TextUtils.isEmpty(excludeKeys)) {
            loadStickers(excludeKeys);
        }
    }

    /**
     * Reports only when the listener is still alive and the adapter already holds a group.
     */
    void reportTrack() {
        if (trackCallbackRef != null) {
            StickerCallbacks.OnStickerTrackListener callback = trackCallbackRef.get();
            StickerGroup group = getAdapter().getGroup();
            if (callback != null && group != null) {
                callback.onTrack(this, group, getKAELayout(), "recommend");
            }
        }
    }

    void reportRecommendTrack() {
        reportTrack();
    }

    private static class RecommendActionViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView button;

        RecommendActionViewHolder(View itemView) {
            super(itemView);
            button = (AppCompatTextView) itemView.findViewById(R.id.button);
        }

        public static RecommendActionViewHolder create(Context context, ViewGroup parent) {
            View actionView = LayoutInflater.from(context)
                    .inflate(R.layout.view_sticker2_recommend_action, parent, false);
            return new RecommendActionViewHolder(actionView);
        }
    }

    /**
     * Appends one add-button item after the stickers; isAddItem lets the layout manager give that
     * item the full row.
     */
    private static class RecommendAdapter extends StickerAdapter {
        private StickerGroupClickListener clickListener;

        RecommendAdapter(int widthHeight, OnStickerClickListener callback, StickerGroupClickListener listener) {
            super(widthHeight, callback);
            clickListener = listener;
        }

        void appendGroup(StickerGroup group) {
            setGroup(group);
            setStickers(group.stickers);
        }

        boolean isAddItem(int position) {
            return getItemViewType(position) == 2;
        }

        @Override
        public int getItemCount() {
            int count = super.getItemCount();
            // With no stickers the button is not shown on its own: 0 stays 0, while 6 stickers
            // give 7 items.
            if (count == 0) {
                return 0;
            }
            count++;
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 marks the last position, for example position 6 when the count is 7.
            if (getItemCount() > 0 && position == getItemCount() - 1) {
                return 2;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof RecommendActionViewHolder) {
                RecommendActionViewHolder headHolder = (RecommendActionViewHolder) holder;
                headHolder.button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // The group is read at click time, so the button always saves the
                            // group currently shown; onAddClick then starts the save.
                            clickListener.onAddClick(v, group);
                        }
                    }
                });
            } else {
                super.onBindViewHolder(holder, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                return RecommendActionViewHolder.create(parent.getContext(), parent);
            }
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        getAdapter().setWidth(color);
    }

    /**
     * Replaces the exclusion keys but does not start a load; onEmptyState or a retry uses them
     * later.
     */
    public void setExclude(Set<String> excludes) {
        excludeKeys = joinKeys(excludes);
    }

    public void setOnTrackCallback(StickerCallbacks.OnStickerTrackListener l) {
        // Each call replaces the previous listener, which is held only weakly.
        trackCallbackRef = new WeakReference<>(l);
    }

    /**
     * Unlike the track listener, this one is held strongly until it is replaced.
     */
    public void setSaveGroupCallback(StickerManager.StickerSaveListener l) {
        saveCallback = l;
    }

    protected StickerRecommendView() {
        super(null);
    }
}
