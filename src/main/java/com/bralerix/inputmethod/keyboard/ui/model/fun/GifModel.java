/*
 * Runs the GIF tab of the keyboard's fun panel. It loads tag categories and GIF lists from
 * whichever backend RequestConfig selects, turns the responses into FunCategoryModel and
 * FunItemModel rows, and shares a GIF when a row is tapped. fetchCategories puts a "recent" entry
 * at the head of the category list. fetchItems sends that entry to locally stored GIFs and every
 * other key to a KIKA, Tenor or Giphy request, whose callback builds Gif objects that each hold a
 * gif and an mp4 resource. In-flight Retrofit calls are kept in fields so the cancel methods can
 * stop them; Giphy requests keep no call handle, so a flag and a counter make stale results be
 * dropped.
 */
package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.drarino.flags.FeatureFlags;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppConfig2;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gif.GifCallback;
import com.bralerix.inputmethod.keyboard.gif.GifShareUtils;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.tracking.BaseTracker;
import com.bralerix.inputmethod.keyboard.ui.tracking.GifTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.MauiManager;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.keyboard.gif.GifTag;
import com.bralerix.model.tenor.TenorCategoryObject;
import com.bralerix.model.tenor.TenorCategoryResultData;
import com.bralerix.model.tenor.TenorGifObject;
import com.bralerix.model.tenor.TenorGifResultData;
import com.bralerix.model.tenor.TenorMediaObject;
import com.bralerix.request.RequestConfig;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Category and item model for GIFs; the constructor is package-private, so instances come from
 * code in this package.
 */
public class GifModel extends FunContentModel {
    /**
     * Sent as the "from" extra on every share, whether the GIF came from the network or from the
     * recent list.
     */
    private final String mFrom = "gif_cg";
    /**
     * Records the category-load end time and the per-request search outcomes; getEventSender
     * exposes it.
     */
    private final GifTracker mGifEventSender;
    /**
     * Latest KIKA item request, kept so cancelFetchItems can cancel it; nulled after each cancel.
     */
    private Call<ResultData<Gif.GifList>> mDataCall;
    private Call<TenorGifResultData<TenorGifObject>> mDataCallFromTenor;
    /**
     * True from the moment fetchItems starts a Giphy request until the next cancelFetchItems; it
     * is never cleared when a request completes.
     */
    private boolean mDataCallFromGiphy;
    /**
     * Incremented by every cancelFetchItems; each CallbackGiphy compares its own copy against this
     * value.
     */
    private int mGiphyCancelCount;
    /**
     * Category calls for KIKA and Tenor; unlike the item calls, they are not nulled after
     * cancelling.
     */
    private Call<ResultData<GifTag.GifTagList>> mCall;
    private Call<TenorCategoryResultData<TenorCategoryObject>> mCallCategoryTenor;
    /**
     * Page size passed to Tenor search and trending and to Giphy search and trending; the KIKA
     * request takes a page number instead.
     */
    private int LIMIT_COUNT = 30;

    GifModel() {
        mGifEventSender = new GifTracker();
    }

    /**
     * Builds the first category, index 0, whose key "recent" is the exact string isRecentModel
     * matches; changing either one stops that tab from loading local GIFs.
     */
    private FunCategoryModel createRecentTag() {
        String recentGif = AppContext.getContext().getResources().getString(R.string.gif_recent).
                toUpperCase();
        return new FunCategoryModel(FunCategoryModel.PresentType.TEXT, 0, "recent",
                recentGif, getColumnCount());
    }

    /**
     * Read from resources on each call, so every category built in one load gets the same column
     * count.
     */
    private int getColumnCount() {
        return AppContext.getContext().getResources().getInteger(R.integer.fun_gif_column_count);
    }

    @Override
    public void cancelFetchCategories() {
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
        if (mCallCategoryTenor != null && !mCallCategoryTenor.isCanceled()) {
            mCallCategoryTenor.cancel();
        }
    }

    @Override
    public void cancelFetchItems() {
        if (mDataCall != null && !mDataCall.isCanceled()) {
            mDataCall.cancel();
        }
        mDataCall = null;

        if (mDataCallFromTenor != null && !mDataCallFromTenor.isCanceled()) {
            mDataCallFromTenor.cancel();
        }
        mDataCallFromTenor = null;
        if (mDataCallFromGiphy) {
            mDataCallFromGiphy = false;
        }
        // Incremented on every call, even when the current source is KIKA or Tenor and no Giphy
        // request is pending.
        mGiphyCancelCount++;
    }

    @Override
    public void fetchCategories(OnFetchCategoriesFinishListener listener) {
        if (listener == null) {
            return;
        }
        int requestId = RequestManager.getApiKey();
        String keyword = null;
        if (MauiManager.getInstance().isMauiReady()) {
            keyword = MauiManager.getInstance().getCurrentThemeKeyword();
        }
        if (TextUtils.isEmpty(keyword)) {
            keyword = "pro";
        }

        Call call = null;

        // Only the TENOR source uses Tenor categories; every other source, GIPHY included, loads
        // tags from the KIKA endpoint.
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.TENOR) {
            mCallCategoryTenor = RequestManager.getInstance().getTenorApi().getCategories(AppConfig2.tenorKey, KeyboardSession.getInstance().getLocale().toString(), "medium");
            call = mCallCategoryTenor;

            call.enqueue(new RequestManager.RequestCallback<TenorCategoryResultData<TenorCategoryObject>>() {

                @Override
                public void success(Response<TenorCategoryResultData<TenorCategoryObject>> apiResponse, TenorCategoryResultData<TenorCategoryObject> data) {
                    if (data != null && data.tags != null && data.tags.size() > 0) {
                        List<GifTag> recentTags = new ArrayList<>();
                        for (TenorCategoryObject tag : data.tags) {
                            GifTag recentGifTag = new GifTag();
                            recentGifTag.id = 0;
                            recentGifTag.image = tag.tenorImage;
                            recentGifTag.path = tag.tenorPath;
                            recentGifTag.name = tag.tenorName;
                            recentGifTag.key = tag.tenorSearchterm;
                            recentTags.add(recentGifTag);
                        }
                    }

                    // Categories are numbered after the recent entry. For example, search terms
                    // ["happy", "sad"] give recent at 0, HAPPY at 1 and SAD at 2, with the
                    // lower-case term as the key later sent to Tenor search. A null or empty tag
                    // list reports an error instead.
                    if (data != null && data.tags != null && data.tags.size() > 0) {
                        List<FunCategoryModel> models = new ArrayList<>();
                        models.add(createRecentTag());
                        int index = 0;
                        index++;
                        for (TenorCategoryObject tagObject : data.tags) {
                            models.add(new FunCategoryModel(FunCategoryModel.PresentType.TEXT, index,
                                    tagObject.tenorSearchterm, tagObject.tenorSearchterm.
                                    toUpperCase(), getColumnCount()));
                            index++;
                        }
                        listener.onFetchCategoryFinish(models);
                        // The tracker's end time is set only when categories are delivered, never
                        // on error.
                        mGifEventSender.setEndTime(SystemClock.elapsedRealtime());
                    } else {
                        listener.onFetchCategoryError();
                    }
                }

                @Override
                public void onError() {
                    if (listener != null) {
                        listener.onFetchCategoryError();
                    }
                }
            });
        } else {
            // The KIKA branch sends the request id from getApiKey and the keyword chosen above.
            mCall = RequestManager.getInstance().getKikaApi()
                    .getTags(requestId, keyword);
            call = mCall;

            call.enqueue(new RequestManager.RequestCallback<ResultData<GifTag.GifTagList>>() {
                @Override
                public void success(Response<ResultData<GifTag.GifTagList>> response, ResultData<GifTag.GifTagList> body) {
                    // Unlike the Tenor branch, a non-null but empty tag list counts as success
                    // here and delivers a list holding only the recent entry.
                    if (body != null && body.data != null && body.data.tagList != null) {
                        List<FunCategoryModel> models = new ArrayList<>();
                        models.add(createRecentTag());
                        int index = 0;
                        // Starts at 1 because index 0 belongs to the recent entry added just
                        // before.
                        index++;
                        for (GifTag tag : body.data.tagList) {
                            models.add(new FunCategoryModel(FunCategoryModel.PresentType.TEXT,
                                    index, tag.key, tag.key.toUpperCase(), getColumnCount()));
                            index++;
                        }
                        listener.onFetchCategoryFinish(models);
                        mGifEventSender.setEndTime(SystemClock.elapsedRealtime());
                    } else {
                        listener.onFetchCategoryError();
                    }
                }

                @Override
                public void serverError(Response<ResultData<GifTag.GifTagList>> response, String errorBody) {
                    if (listener != null) {
                        listener.onFetchCategoryError();
                    }
                }

                @Override
                public void unauthenticated(Response<ResultData<GifTag.GifTagList>> response) {
                    if (listener != null) {
                        listener.onFetchCategoryError();
                    }
                }

                @Override
                public void clientError(Response<ResultData<GifTag.GifTagList>> response, RequestManager.Error error, String errorBody) {
                    if (listener != null) {
                        listener.onFetchCategoryError();
                    }
                }

                @Override
                public void networkError(IOException e) {
                    if (listener != null) {
                        listener.onFetchCategoryError();
                    }
                }

                @Override
                public void unexpectedError(Throwable t) {
                    if (listener != null) {
                        listener.onFetchCategoryError();
                    }
                }
            });
        }
    }

    @Override
    public void fetchItems(FunCategoryModel funCategoryModel,
                           OnItemFetchedListener listener) {
        // A null category or listener returns without a request and without any callback.
        if (funCategoryModel == null || listener == null) {
            return;
        }
        // The recent tab is served from local storage and never hits the network.
        if (isRecentModel(funCategoryModel)) {
            fetchRecentData(funCategoryModel, listener);
            return;
        }

        Call call = null;
        // KIKA requests ask for page 1 of the "base" set, using the lower-case language tag of the
        // keyboard language.
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.KIKA) {
            String language = KeyboardSession.getInstance().getLanguage().toLanguageTag();
            mDataCall = RequestManager.getInstance().getKikaApi()
                    .getGifs(funCategoryModel.getKey(), language.toLowerCase(), 1, "base",
                            RequestManager.getApiKey());
            call = mDataCall;
            call.enqueue(new Callback(funCategoryModel, listener));
        } else if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.TENOR) {
            // A search call is built first and then replaced by a trending call when the key is
            // empty or "trending" in any case. Only the call left in the field is enqueued, and a
            // Retrofit call sends nothing until it is run.
            mDataCallFromTenor = RequestManager.getInstance().getTenorApi().search(AppConfig2.tenorKey, KeyboardSession.getInstance().getLocale().toString(), funCategoryModel.getKey(), "minimal", "medium", LIMIT_COUNT);
            if (TextUtils.isEmpty(funCategoryModel.getKey()) || "trending".equalsIgnoreCase(funCategoryModel.getKey())) {
                mDataCallFromTenor = RequestManager.getInstance().getTenorApi()
                        .trending(AppConfig2.tenorKey, KeyboardSession.getInstance().getLocale().toString(), "minimal", "medium", LIMIT_COUNT);
            }
            call = mDataCallFromTenor;
            call.enqueue(new CallbackTenor(funCategoryModel, listener));
        } else if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
            // The flag is set before the request starts, so a result that arrives after a cancel
            // finds it false or finds the counter moved on.
            mDataCallFromGiphy = true;
            // Uses the same rule as the Tenor branch: an empty key or "trending" in any case loads
            // trending, and any other key is searched, both with rating g.
            if (!TextUtils.isEmpty(funCategoryModel.getKey()) && !"trending".equalsIgnoreCase(funCategoryModel.getKey())) {
                RequestConfig.getInstance().getGiphyClient("gif_tab").search(funCategoryModel.getKey(), MediaType.gif, LIMIT_COUNT, null, RatingType.g, null, null,
                        new CallbackGiphy(funCategoryModel, listener));
            } else {
                RequestConfig.getInstance().getGiphyClient("gif_tab").trending(MediaType.gif, LIMIT_COUNT, null, RatingType.g,
                        new CallbackGiphy(funCategoryModel, listener));

            }
        }
    }

    /**
     * Exact, case-sensitive match against the key createRecentTag uses.
     */
    private boolean isRecentModel(FunCategoryModel model) {
        return "recent".equals(model.getKey());
    }

    @Override
    public void fetchRecentData(FunCategoryModel funCategoryModel,
                                OnItemFetchedListener listener) {
        // Builds rows synchronously from GifShareUtils and calls the listener before returning.
        if (funCategoryModel == null || listener == null) {
            return;
        }
        List<FunItemModel> result = new ArrayList<>();
        List<LocalGif> recentList = GifShareUtils.getRecentGifs();
        if (recentList != null) {
            for (LocalGif gif : recentList) {
                // Recent rows are built with type 6, while network results use 5, and they share
                // the click listener that routes LocalGif items to onLocalGifItemClick.
                FunItemModel model = new FunItemModel(funCategoryModel, gif, 6);
                model.setOnItemClickListener(mOnGifClickListener);
                result.add(model);
            }
        }
        // A null or empty recent list reports onResultEmpty rather than onFetchError.
        if (result.size() == 0) {
            listener.onResultEmpty();
        } else {
            listener.onFetchFinish(result);
        }
    }

    @Override
    public BaseTracker getEventSender() {
        return mGifEventSender;
    }

    @Override
    public boolean refreshItems(FunCategoryModel dataItem, OnItemFetchedListener listener) {
        fetchItems(dataItem, listener);
        return true;
    }

    /**
     * One listener is shared by every row this model builds; onItemClick picks the handler by the
     * runtime type of the row's data.
     */
    private FunItemModel.OnItemClickListener mOnGifClickListener = new FunItemModel.OnItemClickListener() {

        private void onGifItemClick(int position, FunItemModel item) {
            // Network rows hold a Gif; the click does nothing unless both the gif and the mp4
            // resource are present.
            Gif gif = (Gif) item.dataItem;
            if (gif == null || gif.gif == null || gif.mp4 == null) {
                return;
            }
            String target;
            // When the feature flag is off and the app context is a MessageShareActivity, the
            // fixed package string is reported as the share target; otherwise the product id is
            // reported.
            if (!FeatureFlags.flagFacebookShare.booleanValue()
                    && AppContext.getContext() instanceof MessageShareActivity) {
                target = "com.facebook.orca";
            } else {
                target = EventTracker.productId;
            }

            {
                String language = KeyboardSession.getInstance().getLanguage().toLanguageTag();
                // Reports the share to the KIKA API whatever the current GIF source is, with an
                // empty callback, so its outcome never affects the local share below.
                RequestManager.getInstance().getKikaApi()
                        .reportShare(gif.sourceId, target, language.toLowerCase(), gif.index,
                                item.categoryModel.getKey(), RequestManager.getApiKey())
                        .enqueue(RequestManager.getEmptyCallback());
            }
            LocalGif localGif = new LocalGif();
            localGif.tenorId = gif.tenorId;
            localGif.gifUrl = gif.gif.url;
            localGif.mp4Url = gif.mp4.url;
            // The share source URL is set to the mp4 URL. Sizes copied here are 0 for Tenor and
            // Giphy rows, because their callbacks set fileSize to 0.
            localGif.gifSourceUrl = localGif.mp4Url;
            localGif.preViewUrl = gif.preview;
            localGif.gifSize = gif.gif.fileSize;
            localGif.mp4Size = gif.mp4.fileSize;
            EventTracker.EventExtras values = EventTracker.newExtra();
            values.put("from", mFrom);
            // Both "input" and "tag" carry the category key; "i" is the row position as a string.
            values.put("input", item.categoryModel.getKey());
            values.put("i", String.valueOf(position));
            values.put("tag", item.categoryModel.getKey());

            values.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());


            GifShareUtils.shareGif(AppContext.getContext(), localGif, mShareCallback, values);
        }

        private void onLocalGifItemClick(int position, FunItemModel item) {

            LocalGif localGif = (LocalGif) item.dataItem;
            if (localGif == null) {
                return;
            }
            EventTracker.EventExtras values = EventTracker.newExtra();
            values.put("from", mFrom);
            values.put("input", item.categoryModel.getKey());
            values.put("i", String.valueOf(position));
            values.put("tag", item.categoryModel.getKey());
            values.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
            GifShareUtils.shareGif(AppContext.getContext(), localGif, mShareCallback, values);
        }

        @Override
        public void onItemClick(View view, int position, FunItemModel item) {
            // A row whose data is neither Gif nor LocalGif is ignored.
            if (item.dataItem instanceof Gif) {
                onGifItemClick(position, item);
            } else if (item.dataItem instanceof LocalGif) {
                onLocalGifItemClick(position, item);
            }
        }

        @Override
        public boolean onItemLongClick(View view, int position, FunItemModel item) {
            // Returns false, so long presses are not consumed here.
            return false;
        }
    };

    /**
     * Passed to every shareGif call from this model.
     */
    private GifCallback mShareCallback = new GifCallback() {
        @Override
        public void onPreShare() {

        }

        @Override
        public void onFinish() {
            LatinIME.getInstance().hideWindow();
            KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
        }

        @Override
        public void onFailed() {

        }
    };

    /**
     * Turns KIKA item responses into rows. The start time is taken when the callback is
     * constructed, just before enqueue, so reported durations cover the whole request.
     */
    class Callback extends RequestManager.RequestCallback<ResultData<Gif.GifList>> {
        private FunCategoryModel mFunCategoryModel;
        private OnItemFetchedListener mListener;
        private long mStartTime;

        public Callback(FunCategoryModel model, OnItemFetchedListener listener) {
            mFunCategoryModel = model;
            mStartTime = System.currentTimeMillis();
            mListener = listener;
        }

        @Override
        public void success(Response<ResultData<Gif.GifList>> response,
                            ResultData<Gif.GifList> body) {
            // Only a non-empty resource list produces rows; a null body, null data or empty list
            // reports a fetch error.
            if (body != null && body.data != null && body.data.resources != null
                    && body.data.resources.size() > 0) {
                List<FunItemModel> models = new ArrayList<>();
                for (Gif gif : body.data.resources) {
                    FunItemModel model = new FunItemModel(mFunCategoryModel, gif, 5);
                    model.setOnItemClickListener(mOnGifClickListener);
                    models.add(model);
                }
                mListener.onFetchFinish(models);
                mGifEventSender.reportResultShow(mFunCategoryModel.getKey());
            } else {
                mListener.onFetchError();
            }
            // Runs after both branches, so an empty body still reports code 0 once the listener
            // has been given the error.
            mGifEventSender.reportSearchResult(0, mFunCategoryModel.getKey(), mStartTime, null);
        }

        @Override
        public void unexpectedError(Throwable t) {
            mListener.onFetchError();
            // Failures report -2 for unexpected errors, -1 for network errors, the Error's code
            // for client errors, and the HTTP status for server and auth errors, each with the
            // message or body.
            mGifEventSender.reportSearchResult(-2, mFunCategoryModel.getKey(), mStartTime, t.getMessage());
        }

        @Override
        public void clientError(Response<ResultData<Gif.GifList>> response, RequestManager.Error error, String errorBody) {
            mListener.onFetchError();
            mGifEventSender.reportSearchResult(error.code, mFunCategoryModel.getKey(), mStartTime, errorBody);
        }

        @Override
        public void serverError(Response<ResultData<Gif.GifList>> response, String errorBody) {
            mListener.onFetchError();
            mGifEventSender.reportSearchResult(response.code(), mFunCategoryModel.getKey(), mStartTime, errorBody);
        }

        @Override
        public void unauthenticated(Response<ResultData<Gif.GifList>> response) {
            mListener.onFetchError();
            mGifEventSender.reportSearchResult(response.code(), mFunCategoryModel.getKey(), mStartTime, "unauthenticated");
        }

        @Override
        public void networkError(IOException e) {
            mListener.onFetchError();
            mGifEventSender.reportSearchResult(-1, mFunCategoryModel.getKey(), mStartTime, e.getMessage());
        }

    }

    /**
     * Turns Tenor responses into the same Gif rows the KIKA path produces, so the click listener
     * handles both alike.
     */
    class CallbackTenor extends RequestManager.RequestCallback<TenorGifResultData<TenorGifObject>> {
        private FunCategoryModel mFunCategoryModel;
        private OnItemFetchedListener mListener;
        private long mStartTime;

        public CallbackTenor(FunCategoryModel model, OnItemFetchedListener listener) {
            mFunCategoryModel = model;
            mStartTime = System.currentTimeMillis();
            mListener = listener;
        }

        @Override
        public void clientError(Response<TenorGifResultData<TenorGifObject>> response, RequestManager.Error error, String errorName) {
            mListener.onFetchError();
            mGifEventSender.reportSearchResult(error.code,
                    mFunCategoryModel.getKey(), mStartTime, errorName);
        }

        @Override
        public void networkError(IOException e) {
            mListener.onFetchError();
            mGifEventSender.reportSearchResult(-1,
                    mFunCategoryModel.getKey(), mStartTime, e.getMessage());
        }

        @Override
        public void serverError(Response<TenorGifResultData<TenorGifObject>> response, String errorName) {
            mListener.onFetchError();
            mGifEventSender.reportSearchResult(response.code(),
                    mFunCategoryModel.getKey(), mStartTime, errorName);
        }

        @Override
        public void success(Response<TenorGifResultData<TenorGifObject>> response,
                            TenorGifResultData<TenorGifObject> body) {
            // A null or empty results list reports an error; if every result is skipped below,
            // onFetchFinish still gets an empty list.
            if (body != null && body.results != null && body.results.size() > 0) {
                List<FunItemModel> models = new ArrayList<>();
                int index = 0;
                for (TenorGifObject object : body.results) {
                    // Only the first media map of each result is read. Results whose map lacks
                    // "tinygif" or "mp4" with at least two dimensions are skipped.
                    if (object.tenorMedia != null && object.tenorMedia.size() > 0) {
                        TenorMediaObject media = object.tenorMedia.get(0).get("tinygif");
                        if (media == null || media.tenorDims == null || media.tenorDims.length < 2) {
                            continue;
                        }

                        media = object.tenorMedia.get(0).get("mp4");
                        if (media == null || media.tenorDims == null || media.tenorDims.length < 2) {
                            continue;
                        }


                        Gif gif = new Gif();

                        Gif.Resource _gif = new Gif.Resource();
                        _gif.duration = 0.0f;
                        _gif.fileSize = 0;
                        // Tenor dims are read as width at [0] and height at [1].
                        _gif.height = object.tenorMedia.get(0).get("tinygif").tenorDims[1];
                        _gif.width = object.tenorMedia.get(0).get("tinygif").tenorDims[0];
                        _gif.url = object.tenorMedia.get(0).get("tinygif").tenorUrl;

                        Gif.Resource _mp4 = new Gif.Resource();
                        _mp4.duration = 0.0f;
                        _mp4.fileSize = 0;
                        _mp4.height = object.tenorMedia.get(0).get("mp4").tenorDims[1];
                        _mp4.width = object.tenorMedia.get(0).get("mp4").tenorDims[0];
                        _mp4.url = object.tenorMedia.get(0).get("mp4").tenorUrl;

                        gif.gif = _gif;
                        gif.mp4 = _mp4;
                        gif.id = 0;
                        gif.tenorId = object.tenorId;
                        // The index only counts kept results, so it stays dense: results A
                        // (valid), B (no mp4) and C (valid) get indices 0 and 1.
                        gif.index = index;
                        // The tinygif URL is both the preview and the gif resource, while the mp4
                        // entry supplies the video used for sharing.
                        gif.preview = object.tenorMedia.get(0).get("tinygif").tenorUrl;
                        gif.source = "tenor.com";
                        // The Tenor id goes into both tenorId and sourceId; sourceId is what the
                        // share report sends.
                        gif.sourceId = object.tenorId;
                        gif.tinyGif = _gif;
                        gif.title = object.tenorTitle;

                        FunItemModel model = new FunItemModel(mFunCategoryModel, gif, 5);
                        model.setOnItemClickListener(mOnGifClickListener);
                        models.add(model);

                        index++;
                    }
                }
                mListener.onFetchFinish(models);
                mGifEventSender.reportResultShow(mFunCategoryModel.getKey());
            } else {
                mListener.onFetchError();
            }
            mGifEventSender.reportSearchResult(0, mFunCategoryModel.getKey(), mStartTime, null);
        }

        @Override
        public void unexpectedError(Throwable t) {
            mListener.onFetchError();
            mGifEventSender.reportSearchResult(-2, mFunCategoryModel.getKey(), mStartTime, t.getMessage());
        }

        @Override
        public void unauthenticated(Response<TenorGifResultData<TenorGifObject>> response) {
            mListener.onFetchError();
            mGifEventSender.reportSearchResult(response.code(), mFunCategoryModel.getKey(), mStartTime, "unauthenticated");
        }
    }

    /**
     * Giphy SDK handler for search and trending results; these requests keep no cancellable call
     * here.
     */
    class CallbackGiphy implements CompletionHandler<ListMediaResponse> {


        /**
         * Field initializers run at construction, so this copies the cancel counter at the moment
         * fetchItems creates the callback.
         */
        private final int mCancelCount = mGiphyCancelCount;
        private FunCategoryModel mFunCategoryModel;
        private OnItemFetchedListener mListener;
        private long mStartTime;

        public CallbackGiphy(FunCategoryModel model, OnItemFetchedListener listener) {
            mFunCategoryModel = model;
            mStartTime = System.currentTimeMillis();
            mListener = listener;
        }

        @Override
        public void onComplete(ListMediaResponse result, Throwable e) {
            // The flag is shared by every Giphy callback. cancelFetchItems clears it and bumps the
            // cancel count, so results of a request issued before a cancel are dropped, even after
            // the next Giphy fetch sets the flag again.
            if (!mDataCallFromGiphy || mCancelCount != mGiphyCancelCount) {
                return;
            }

            // A null result or empty data list reports an error, unlike Tenor, where all-filtered
            // results yield an empty list.
            if (result != null && result.getData() != null
                    && result.getData().size() > 0) {
                List<FunItemModel> models = new ArrayList<>();
                int index = 0;
                int ad_count = 0;
                for (Media media : result.getData()) {
                    // Each media needs a fixed-height-downsampled image with a GIF URL and a
                    // fixed-width image with an mp4 URL; otherwise it is skipped and the index
                    // does not advance.
                    if (media.getImages() != null && media.getImages().getFixedHeightDownsampled() != null) {
                        Image image = media.getImages().getFixedHeightDownsampled();
                        if (image == null || TextUtils.isEmpty(image.getGifUrl())) {
                            continue;
                        }
                        Image image_mp4 = media.getImages().getFixedWidth();
                        if (image_mp4 == null || TextUtils.isEmpty(image_mp4.getMp4Url())) {
                            continue;
                        }

                        Gif gif = new Gif();

                        Gif.Resource _gif = new Gif.Resource();
                        _gif.duration = 0.0f;
                        _gif.fileSize = 0;
                        _gif.height = image.getHeight();
                        _gif.width = image.getWidth();
                        _gif.url = image.getGifUrl();

                        Gif.Resource _mp4 = new Gif.Resource();
                        _mp4.duration = 0.0f;
                        _mp4.fileSize = 0;
                        _mp4.height = image_mp4.getHeight();
                        _mp4.width = image_mp4.getWidth();
                        _mp4.url = image_mp4.getMp4Url();

                        gif.gif = _gif;
                        gif.mp4 = _mp4;
                        gif.id = 0;
                        // The Giphy media id fills tenorId and sourceId, so the LocalGif and the
                        // share report carry the Giphy id.
                        gif.tenorId = image.getMediaId();
                        gif.index = index;
                        gif.preview = image.getGifUrl();
                        gif.source = "giphy.com";
                        gif.sourceId = image.getMediaId();
                        gif.tinyGif = _gif;
                        gif.title = "";

                        // The full Media object is kept on the Gif in addition to the fields
                        // copied above.
                        gif.setGiphyMedia(media);

                        FunItemModel model = new FunItemModel(mFunCategoryModel, gif, 5);
                        model.setOnItemClickListener(mOnGifClickListener);

                        // Media with a non-empty tid is inserted at the front, so these rows end
                        // up first in reverse arrival order: normal N1, then tagged T1 and T2,
                        // gives T2, T1, N1. Each one is logged with its tags and counted in
                        // ad_count.
                        if (!TextUtils.isEmpty(media.getTid())) {
                            models.add(0, model);
                            GiphyAdTagManager.getInstance().logSearch(mFunCategoryModel.getKey(), media.getTags());
                            ad_count++;
                        } else {
                            models.add(model);
                        }
                        // The index follows arrival order among kept media, not the final list
                        // position after front insertion.
                        index++;

                        // Every kept media is registered by id under "gif_tab", whether or not it
                        // carries a tid.
                        GiphyAdTagManager.getInstance().putMedia(media.getId(), media, "gif_tab");
                    }
                }

                // The count of tid-carrying media is logged to two loggers before the rows are
                // delivered.
                EventTracker.EventExtras emojiExtras = new EventTracker.EventExtras();
                emojiExtras.put("ad_count", "" + ad_count);
                TraceLogger.logEvent(AppContext.getContext(), "gif_model", "load", "query", emojiExtras);
                AnalyticsManager.getInstance().logEventWithFlags("g_m_l_q", emojiExtras.getBundle(), 2);
                mListener.onFetchFinish(models);
                mGifEventSender.reportResultShow(mFunCategoryModel.getKey());
                mGifEventSender.reportSearchResult(0, mFunCategoryModel.getKey(), mStartTime, null);
            } else {
                mListener.onFetchError();
                // A search result is reported only when the response carries meta, using its
                // status and message; a null result reports nothing to the tracker.
                if (result != null && result.getMeta() != null) {
                    mGifEventSender.reportSearchResult(result.getMeta().getStatus(), mFunCategoryModel.getKey(), mStartTime, result.getMeta().getMsg());
                }
            }
        }
    }
}
