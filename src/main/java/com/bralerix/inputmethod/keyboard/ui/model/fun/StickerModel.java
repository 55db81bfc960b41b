/*
 * Supplies the sticker tab of the keyboard's fun panel: a local recent category plus categories
 * and items fetched from the sticker API. fetchCategories seeds the list with the recent category,
 * then an AsyncTask loads the server categories and reports through the stored listener.
 * fetchItems serves recent stickers from StickerManager or enqueues a per-category request.
 * Clicking an online sticker shares it, moves it to the front of the recent list and reports the
 * send. Static fields hold the maker popup and a flag that lets fetchItems show it once, until a
 * dismissal or enableShowMaker resets it.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.common.utils.DomainListFactory;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gif.GifShareUtils;
import com.bralerix.inputmethod.keyboard.gif.ResourceDownloadTask;
import com.bralerix.inputmethod.keyboard.sticker.StickerManager;
import com.bralerix.inputmethod.keyboard.ui.tracking.BaseTracker;
import com.bralerix.inputmethod.keyboard.ui.tracking.StickerTracker;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.FunTriggerManager;
import com.bralerix.manager.MauiManager;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.model.keyboard.sticker.StickerCategory;
import com.bralerix.pushmsg.PushMessageUtils;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.util.StickerMakerHelper;
import com.bralerix.util2.CryptoUtil;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class StickerModel extends FunContentModel {
    private static final int DEFAULT_COLUMN_COUNT = 4;
    /**
     * Cap on remembered recent stickers; addSticker trims the list to this length after each
     * insert.
     */
    private static final int RECENT_MAX_NUM = 16;
    private static final String HD_EMOJI_CATEGORY_NAME = "HD_3Moji";
    private static final String HD_EMOJI_CATEGORY_PREVIEW = "http://cdn.stickers.example/sticker2_partnerHD_3moji/ic_HD_emoji_small.png";
    private final List<FunCategoryModel> mModels = new ArrayList<>();
    private final StickerTracker mStickerEventSender;
    /**
     * The latest item request, kept so cancelFetchItems can cancel it; each fetchItems call
     * replaces it.
     */
    private Call<ResultData<OnlineStickerObject.Stickers>> mCall;
    /**
     * Shared click handler for both online and recent sticker items, and null items are ignored.
     * The sticker is shared first, then recorded as recent, then its position and category key are
     * reported.
     */
    private FunItemModel.OnItemClickListener mOnlineStickerClickListener = new FunItemModel.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, FunItemModel itemModel) {
            if (itemModel == null) {
                return;
            }
            new OnlineStickerClickProcessor(itemModel).invoke();
            addSticker(itemModel);
            mStickerEventSender.reportOnlineSend(position, itemModel.categoryModel.getKey());
        }

        @Override
        public boolean onItemLongClick(View view, int position, FunItemModel itemModel) {
            // Long clicks are not consumed.
            return false;
        }
    };
    /**
     * The same list instance is handed to the recent listener in fetchRecentData, so addSticker's
     * reordering changes the list that listener holds. It stays null until the recent category is
     * first fetched.
     */
    private List<FunItemModel> mRecentItemModels;
    private OnFetchCategoriesFinishListener mFetchFinishListener;
    private AsyncTask<ContentResolver, Void, List<FunCategoryModel>> mTask;

    StickerModel() {
        mStickerEventSender = new StickerTracker();
    }


    @Override
    public void cancelFetchCategories() {
        // cancel(true) may interrupt the background thread; AsyncTask then runs onCancelled
        // instead of onPostExecute, so the listener is not called.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
    }

    @Override
    public void cancelFetchItems() {
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
        // Clearing the reference makes a second cancel do nothing.
        mCall = null;
    }

    @Override
    public void fetchCategories(OnFetchCategoriesFinishListener l) {
        // A null listener leaves the previous category list and listener untouched.
        if (l == null) {
            return;
        }
        mFetchFinishListener = l;
        // The recent category is created with index 0 and stays first; fetched categories are
        // appended after it in onPostExecute.
        mModels.clear();
        mModels.add(createRecentModel());
        fetch();
    }

    @Override
    public void fetchItems(FunCategoryModel model, OnItemFetchedListener l) {
        // The recent category is served from local storage and never hits the network or triggers
        // the maker popup.
        if (isRecentModel(model)) {
            fetchRecentData(model, l);
            return;
        }
        // The current keyboard subtype's locale string is lowercased for the request, e.g. "en_US"
        // becomes "en_us".
        String preLang = KeyboardSession.getInstance().getCurrentSubtype().getLocaleString();
        mCall = RequestManager.getInstance().getApi().fetchStickers(model.getKey(), preLang.toLowerCase(), 0, "base",
                RequestManager.getApiKey());
        mCall.enqueue(new StickerItemsCallback(null, model, l, mOnlineStickerClickListener,
                mStickerEventSender));
        // Shows the maker popup on the first online fetch only; the flag stays false until a popup
        // dismissal or enableShowMaker sets it back.
        if (mIsShowMaker) {
            mIsShowMaker = false;
            StickerMakerHelper.showMakerPopup("emoji");
        }
    }

    @Override
    public void fetchRecentData(FunCategoryModel model, OnItemFetchedListener l) {
        // Rebuilds the recent items from StickerManager on every call, reusing the existing list
        // instance.
        List<OnlineStickerObject> list = StickerManager.getInstance()
                .getRecentStickers();
        if (mRecentItemModels == null) {
            mRecentItemModels = new ArrayList<>();
        } else {
            mRecentItemModels.clear();
        }
        if (list != null && !list.isEmpty()) {
            for (OnlineStickerObject data : list) {
                FunItemModel itemModel = new FunItemModel(model, data, 2);
                itemModel.setOnItemClickListener(mOnlineStickerClickListener);
                mRecentItemModels.add(itemModel);
            }
        }
        // A null or empty stored list ends in onResultEmpty rather than in an empty onFetchFinish.
        if (mRecentItemModels.size() == 0) {
            l.onResultEmpty();
        } else {
            l.onFetchFinish(mRecentItemModels);
        }
    }

    @Override
    public BaseTracker getEventSender() {
        return mStickerEventSender;
    }

    @Override
    public boolean refreshItems(FunCategoryModel model, OnItemFetchedListener l) {
        fetchItems(model, l);
        return true;
    }

    private boolean isRecentModel(FunCategoryModel model) {
        return "recent".equals(model.getKey());
    }

    /**
     * Moves the item to the front of the recent list, drops the oldest items past RECENT_MAX_NUM,
     * then saves the list. Example: with 16 entries, a new sticker makes 17 and the last one is
     * removed; clicking an entry the list already contains (by equals) only reorders it. Nothing
     * happens if the recent list was never built.
     */
    private void addSticker(FunItemModel model) {
        if (model == null) {
            return;
        }
        // Synchronized so the move, trim and save happen as one step on this model.
        synchronized (this) {
            if (mRecentItemModels == null)
                return;
            if (mRecentItemModels.contains(model)) {
                mRecentItemModels.remove(model);
            }
            mRecentItemModels.add(0, model);
            while (mRecentItemModels.size() > RECENT_MAX_NUM) {
                mRecentItemModels.remove(mRecentItemModels.size() - 1);
            }
            saveRecentKeys();
        }
    }

    /**
     * Loads the server categories on a pool thread and appends them to mModels on the main thread.
     * Which request is sent depends on a push flag and on whether MauiManager is ready.
     */
    protected void fetch() {
        mTask = new AsyncTask<ContentResolver, Void, List<FunCategoryModel>>() {

            // Kept so onCancelled can cancel the blocking request.
            private Call<ResultData<StickerCategory.CategoriesList>> mFetchCategoryListCall;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                if (mFetchCategoryListCall != null && !mFetchCategoryListCall.isCanceled()) {
                    mFetchCategoryListCall.cancel();
                }
                super.onCancelled();
            }

            @Override
            protected List<FunCategoryModel> doInBackground(ContentResolver... params) {
                final long loadStart = SystemClock.elapsedRealtime();

                List<FunCategoryModel> models = new ArrayList<>();

                final String productId = EventTracker.productId;
                final String language = Locale.getDefault().toString();
                // A flag value of 1 selects the plain category request. Otherwise the MauiManager
                // package is excluded when it is ready, and null is passed when it is not.
                if (1 == PushMessageUtils.getFlag(PushMessageUtils.PushMessage.RD_KB_STICKER)) {
                    mFetchCategoryListCall = RequestManager.getInstance().getApi().fetchCategories(productId,
                            language, RequestManager.getApiKey());
                } else {
                    String excludePkg = MauiManager.getInstance().isMauiReady() ?
                            MauiManager.getInstance().packageName : null;
                    mFetchCategoryListCall = RequestManager.getInstance().getApi().fetchCategoriesExcluding(
                            productId, language, excludePkg, RequestManager.getApiKey());
                }

                // A failure before the categories are read, such as a null body or data, is
                // swallowed and leaves models empty, which onPostExecute turns into
                // onFetchCategoryError.
                try {
                    ResultData<StickerCategory.CategoriesList> resultData =
                            mFetchCategoryListCall.execute().body();
                    List<StickerCategory> categories;
                    // The HD category is added only when the server list is non-null, even if that
                    // list is empty. Three server categories then give a model list of size 4,
                    // with indices 1 to 4.
                    if ((categories = resultData.data.categories) != null) {
                        FunCategoryModel categoryModel = new FunCategoryModel(
                                FunCategoryModel.PresentType.URL_IMAGE,
                                1,
                                HD_EMOJI_CATEGORY_NAME, HD_EMOJI_CATEGORY_PREVIEW,
                                getColumnCount());
                        models.add(categoryModel);
                        // index 0 is the recent category, 1 the HD category
                        int index = 2;
                        for (StickerCategory category : categories) {
                            categoryModel = new FunCategoryModel(FunCategoryModel.PresentType.URL_IMAGE,
                                    index,
                                    category.name, category.preview,
                                    getColumnCount());
                            models.add(categoryModel);
                            index++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The event logs the elapsed milliseconds and the number of fetched models,
                // whether or not the request succeeded.
                final long loadEnd = SystemClock.elapsedRealtime();
                // analytics
                Bundle eventBundle = new Bundle();
                eventBundle.putLong("time", loadEnd - loadStart);
                eventBundle.putString("online_size", String.valueOf(models.size()));
                AnalyticsManager.getInstance().logEventWithFlags("fetch_categories", eventBundle, 4);
                return models;
            }

            @Override
            protected void onPostExecute(List<FunCategoryModel> funCategoryModels) {
                super.onPostExecute(funCategoryModels);
                // A size above 0 means at least the HD category arrived; the recent category added
                // earlier stays at the front of mModels.
                if (funCategoryModels.size() > 0) {
                    mModels.addAll(funCategoryModels);
                    mFetchFinishListener.onFetchCategoryFinish(mModels);
                } else {
                    mFetchFinishListener.onFetchCategoryError();
                }
            }
        };
        // Runs on the shared thread pool rather than on the default serial executor.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppContext.getContext().getContentResolver());
    }

    private FunCategoryModel createRecentModel() {
        return new FunCategoryModel(FunCategoryModel.PresentType.RES_IMAGE, 0,
                "recent",
                R.drawable.recent_normal, getColumnCount());
    }

    /**
     * The column count comes from the fun_sticker_column_count resource, falling back to 4 when no
     * app context or resources are available.
     */
    public static int getColumnCount() {
        if (AppContext.getContext() != null) {
            Resources resources = AppContext.getContext().getResources();
            if (resources != null) {
                return resources.getInteger(R.integer.fun_sticker_column_count);
            }
        }
        return DEFAULT_COLUMN_COUNT;
    }

    /**
     * Saves the current recent order through StickerManager; each item's dataItem must be an
     * OnlineStickerObject, or the cast fails.
     */
    private void saveRecentKeys() {
        ArrayList<OnlineStickerObject> stickers = DomainListFactory.newArrayList();
        for (FunItemModel itemModel : mRecentItemModels) {
            stickers.add((OnlineStickerObject) itemModel.dataItem);
        }
        StickerManager.getInstance().saveRecentStickers(AppContext.getContext(), stickers);
    }

    /**
     * Shares one online sticker: downloads its large image into the share directory, hands it to
     * the target app once the download finishes, and reports the send to the server.
     */
    public static class OnlineStickerClickProcessor {
        private FunItemModel item;

        public OnlineStickerClickProcessor(FunItemModel item) {
            this.item = item;
        }

        public void invoke() {
            final Context context = AppContext.getContext();
            final OnlineStickerObject onlineSticker = (OnlineStickerObject) item.dataItem;

            // Stickers without a large image URL are skipped before anything is downloaded or
            // reported.
            if (onlineSticker == null || onlineSticker.large == null ||
                    TextUtils.isEmpty(onlineSticker.large.url)) {
                return;
            }

            final String clickPackageName = MessageShareActivity.getTargetPackage(context);
            String parentDir = FileUtils.getShareDir(context);
            // Without a share directory there is no download and no send report.
            if (parentDir == null) {
                return;
            }
            FileUtils.makeDirs(new File(parentDir));
            // The file name is the MD5 of the URL plus .png, so the same sticker always maps to
            // the same file.
            final String stickerShareImage = new File(parentDir, CryptoUtil.md5String(onlineSticker.large.url) + ".png").getAbsolutePath();
            ResourceDownloadTask.execute(context, onlineSticker.large.url, stickerShareImage, new ResourceDownloadTask.DownloadListener() {
                @Override
                public void onPreDownload() {

                }

                @Override
                public void fileDownloadFinish() {
                    // Sharing happens only after a successful download; a failed download shares
                    // nothing and records no input.
                    GifShareUtils.shareMediaUrl(context, stickerShareImage, clickPackageName,
                            onlineSticker.large.url, onlineSticker.preview);
                    if (DeviceUtils.isInputRecordEnabled()) {
                        FunTriggerManager.getInstance().recordInput(1);
                    }
                }

                @Override
                public void fileDownloadFail() {

                }
            });

            // The send report is issued right after the download is started and does not depend on
            // its outcome; its response goes to an empty callback.
            String lang = KeyboardSession.getInstance().getCurrentSubtype().getLocaleString().toLowerCase();
            RequestManager.getInstance().getApi().reportStickerSend(onlineSticker.id, clickPackageName, lang,
                    onlineSticker.index, item.categoryModel.getKey(), "online_send",
                    String.valueOf(System.currentTimeMillis()), RequestManager.getApiKey())
                    .enqueue(RequestManager.getEmptyCallback());
        }
    }

    /**
     * Static popup state shared with the listener classes: this flag gates the maker popup in
     * fetchItems and is reset on dismissal.
     */
    public static boolean mIsShowMaker = true;
    /**
     * Holds the maker popup currently shown, if any; the click listeners act only while it is
     * showing.
     */
    static PopupWindow mStickerPopupTips;

    public static void showStickerMakerPopup(View contentView, String source) {
        if (contentView == null) {
            return;
        }
        try {
            contentView.getContext();
            if (contentView.getVisibility() == View.VISIBLE) {
                contentView.getWindowToken();
            }
        } catch (Exception ignored) {
        }
    }

    public static void showEmojiMakerPopup(View contentView, String source) {
        if (contentView == null) {
            return;
        }
        try {
            contentView.getContext();
            if (contentView.getVisibility() == View.VISIBLE) {
                contentView.getWindowToken();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Re-arms the maker flag, then dismisses and clears the popup. Exceptions are swallowed, and
     * if dismiss throws, the reference stays set.
     */
    public static void dismissPopup() {
        try {
            if (mStickerPopupTips != null) {
                mIsShowMaker = true;
                mStickerPopupTips.dismiss();
                mStickerPopupTips = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lets the next online fetchItems show the maker popup again.
     */
    public static void enableShowMaker() {
        mIsShowMaker = true;
    }
}
