/*
 * Shows a single horizontal row of trending or searched GIF thumbnails inside the keyboard's fun
 * panel, using whichever GIF source RequestConfig currently selects. setup() builds the layout,
 * recycler view, progress bar and empty views, and must run before load() or showAndGetHeight().
 * load() switches to LOADING and starts one asynchronous request. The request callback then sets
 * NORMAL, EMPTY or NO_NETWORK and turns the response into GifThumb objects, which it hands to
 * GifAdapter. itemHeight is chosen once from a feature flag and sizes the strip, the adapter items
 * and the height reported to the caller.
 */
package com.bralerix.inputmethod.keyboard.ui.view.fun.top.topGif;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.KeyboardSession;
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
import com.bralerix.inputmethod.keyboard.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.ui.model.SearchInfo;
import com.bralerix.inputmethod.keyboard.ui.model.SearchResultData;
import com.bralerix.inputmethod.keyboard.ui.view.fun.top.FunTopBaseSubView;
import com.bralerix.inputmethod.keyboard.ui.view.fun.top.topGif.adapter.GifAdapter;
import com.bralerix.inputmethod.keyboard.ui.view.fun.top.topGif.model.GifThumb;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.model.tenor.TenorGifObject;
import com.bralerix.model.tenor.TenorGifResultData;
import com.bralerix.model.tenor.TenorMediaObject;
import com.bralerix.request.RequestConfig;
import com.bralerix.request.RequestManager;
import com.bralerix.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class FunTopGifView extends FunTopBaseSubView {

    private View rootView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * Null until setCurrentState first runs; load() reads it to ignore calls while a request is
     * still in flight.
     */
    private ViewState currentState;
    /**
     * Pixel height picked in createRootView. It is the strip height, the value returned by
     * showAndGetHeight, and, minus 8dp, the width handed to the adapter.
     */
    private int itemHeight;

    private GifAdapter adapter;

    private final int pageSize = 20;

    /**
     * Each value maps to one arrangement of the recycler view, the progress bar and the empty
     * layout in setCurrentState.
     */
    private enum ViewState {
        NORMAL,
        LOADING,
        EMPTY,
        NO_NETWORK
    }

    public FunTopGifView(@NonNull final Context context) {
        super(context);
    }

    public FunTopGifView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public FunTopGifView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the thumb list from a Giphy trending response, registers each usable Media with
     * GiphyAdTagManager, logs how many ads arrived, and replaces the adapter's contents.
     */
    private void addGiphyThumbs(ListMediaResponse response) {
        int adCount = 0;
        List<GifThumb> thumbs = new ArrayList<>();
        for (Media result : response.getData()) {
            // An item is kept only if it has a fixed-height-downsampled image with a GIF URL,
            // which becomes the thumbnail, and also a fixed-width image with an MP4 URL.
            boolean contain = result.getImages() != null && result.getImages().getFixedHeightDownsampled() != null;
            if (contain) {
                final Image img = result.getImages().getFixedHeightDownsampled();

                if (img == null || TextUtils.isEmpty(img.getGifUrl()) ) {
                    continue;
                }

                final Image imgMp4 = result.getImages().getFixedWidth();
                contain = imgMp4 != null && !TextUtils.isEmpty(imgMp4.getMp4Url());
                if (!contain) {
                    continue;
                }

                // A non-empty tid marks the item as an ad.
                boolean isAd = result != null && !TextUtils.isEmpty(result.getTid());

                try {
                    final String url = img.getGifUrl();
                    int height = img.getHeight();
                    int width = img.getWidth();
                    GifThumb thumb = new GifThumb(url, width, height, RequestConfig.GifSource.GIPHY, result.getId());
                    // Ads are inserted at index 0, so they lead the row in reverse arrival order.
                    // For example, arrivals N1, A1, N2, A2 end up as A2, A1, N1, N2.
                    if (isAd) {
                        adCount++;
                        thumbs.add(0, thumb);
                    }else {
                        thumbs.add(thumb);
                    }
                } catch (Exception e) {
                }

                // Registered under the media id with the "emoji_tab" key; the adapter later passes
                // the thumb's id to get this Media back for tracking and send logging.
                GiphyAdTagManager.getInstance().putMedia(result.getId(), result, "emoji_tab");
            }
        }

        EventTracker.EventExtras extras = new EventTracker.EventExtras();
        extras.put("ad_count", adCount + "");
        TraceLogger.logEvent(AppContext.getContext(), "fun_top_gif", "load", "query", extras);
        AnalyticsManager.getInstance().logEventWithFlags("f_t_g_l_q", extras.getBundle(), 2);

        // The caller has already switched to NORMAL, so an empty list flips the view to EMPTY
        // here. Otherwise the row jumps back to its start so a reload does not keep the old scroll
        // offset.
        adapter.setThumbs(thumbs);
        if (adapter.getItemCount() == 0) {
            setCurrentState(ViewState.EMPTY);
        } else {
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Converts a search result into thumbs, skipping entries with an empty URL. These thumbs carry
     * no id, so the adapter has nothing to look up for them.
     */
    private void addKikaThumbs(SearchResultData result) {
        List<SearchInfo> infos = result.data.infos;
        List<GifThumb> thumbs = new ArrayList<>();
        for (SearchInfo info : infos) {
            String url = info.picInfo.url;
            int width = info.picInfo.width;
            int height = info.picInfo.height;

            if (TextUtils.isEmpty(url)) {
                continue;
            }

            GifThumb thumb = new GifThumb(url, width, height, RequestConfig.GifSource.KIKA);
            thumbs.add(thumb);
        }

        adapter.setThumbs(thumbs);
        if (adapter.getItemCount() == 0) {
            setCurrentState(ViewState.EMPTY);
        } else {
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Converts a Tenor result into thumbs. It uses the "tinygif" rendition from the first media
     * map of each object, with dims[0] as the width and dims[1] as the height.
     */
    private void addTenorThumbs(TenorGifResultData<TenorGifObject> results) {
        List<TenorGifObject> objects = results.results;
        List<GifThumb> thumbs = new ArrayList<>();
        for (TenorGifObject object : objects) {
            if (object.tenorMedia != null && object.tenorMedia.size() > 0) {
                TenorMediaObject mediaObject = object.tenorMedia.get(0).get("tinygif");
                // Objects with no media, no tinygif entry or fewer than two dimensions are dropped
                // silently.
                if (mediaObject != null && mediaObject.tenorDims != null && mediaObject.tenorDims.length >= 2) {
                    String url = mediaObject.tenorUrl;
                    int width = mediaObject.tenorDims[0];
                    int height = mediaObject.tenorDims[1];

                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }

                    // tenorId is stored as the thumb's extra; the adapter passes it to
                    // GifShareUtils.shareTenorGif when the GIF is sent.
                    GifThumb thumb = new GifThumb(url, width, height, RequestConfig.GifSource.TENOR, object.tenorId);
                    thumbs.add(thumb);
                }
            }
        }

        adapter.setThumbs(thumbs);
        if (adapter.getItemCount() == 0) {
            setCurrentState(ViewState.EMPTY);
        } else {
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Inflates with attachToRoot false and then adds the view with explicit parameters, so the
     * fixed itemHeight wins over whatever the layout file declares.
     */
    private void createRootView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_fun_top_gif_view, this, false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 68dp when the new-height flag is on, otherwise 84dp. At density 2.0 that gives 136px or
        // 168px.
        if (FeatureFlags.StickerAndGifFlags.isGifNewHeightEnabled()) {
            itemHeight = DensityUtils.dp2px(getContext(),68f);
        } else {
            itemHeight = DensityUtils.dp2px(getContext(),84f);
        }
        lp.height = itemHeight;
        addView(rootView, lp);
    }

    /**
     * Must run after createRootView, because it looks up the container in rootView and derives the
     * item width from itemHeight.
     */
    private void initRecyclerView() {
        recyclerView = rootView.findViewById(com.drarino.appkit.R.id.container);
        // Item width is itemHeight minus 8dp, each converted to pixels separately. For example,
        // 168px minus 16px gives 152px at density 2.0.
        adapter = new GifAdapter(getContext(), itemHeight - DensityUtils.dp2px(getContext(),8));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Giphy visibility tracking is attached only if Giphy is the source at setup time; a
        // source change afterwards does not attach it.
        final RequestConfig.GifSource defaultSource = RequestConfig.getInstance().getGifSource();
        if (defaultSource == RequestConfig.GifSource.GIPHY) {
            if (recyclerView != null) {
                adapter.attachTracking(recyclerView);
            }
        }
    }

    private void initProgressBar() {
        progressBar = rootView.findViewById(R.id.loading);
    }

    private void initEmptyViews() {
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        emptyImage = rootView.findViewById(R.id.img_search_res_tips);
        emptyText = rootView.findViewById(R.id.tv_search_res_tips);
    }

    /**
     * Requests 20 results from position 0 for the device language, with an empty emoji filter.
     */
    private void loadKikaResults() {
        String language = Locale.getDefault().getLanguage();
        String emoji = "";
        int pos = 0;
        int len = 20;

        RequestManager.getInstance().getKikaApi().search(
                language,
                emoji,
                pos,
                len
        ).enqueue(new RequestManager.RequestCallback<SearchResultData>() {
            @Override
            public void success(Response<SearchResultData> response, SearchResultData result) {
                // A missing or empty list is treated as a failure. The request is passed to
                // RequestManager.handleError with the OkHttp client, and the view shows EMPTY
                // instead of NO_NETWORK.
                if (result == null || result.data == null || result.data.infos == null || result.data.infos.size() == 0) {
                    RequestManager.handleError(RequestManager.getInstance().getOkHttpClient(), response.raw().request());
                    setCurrentState(ViewState.EMPTY);
                    return;
                }
                setCurrentState(ViewState.NORMAL);
                addKikaThumbs(result);
            }

            @Override
            public void onError() {
                // A transport failure shows the no-internet message.
                setCurrentState(ViewState.NO_NETWORK);
            }
        });
    }

    /**
     * Asks Tenor for 20 trending GIFs in the keyboard session's locale, using the configured
     * client key.
     */
    private void loadTenorResults() {
        String clientKey = AppConfig2.tenorKey;
        int len = 20;

        RequestManager.getInstance().getTenorApi().trending(
                clientKey,
                KeyboardSession.getInstance().getLocale().toString(),
                "minimal",
                "medium",
                len
        ).enqueue(new RequestManager.RequestCallback<TenorGifResultData<TenorGifObject>>() {

            @Override
            public void success(Response<TenorGifResultData<TenorGifObject>> response, TenorGifResultData<TenorGifObject> result) {
                // Only a null body or a null results list counts as a failure here. An empty list
                // reaches addTenorThumbs, which then sets EMPTY.
                if (result == null || result.results == null) {
                    RequestManager.handleError(RequestManager.getInstance().getGifClient(), response.raw().request());
                    setCurrentState(ViewState.EMPTY);
                    return;
                }
                // NORMAL is set before the thumbs are added so that addTenorThumbs can still
                // override it with EMPTY.
                setCurrentState(ViewState.NORMAL);
                addTenorThumbs(result);
            }

            @Override
            public void onError() {
                setCurrentState(ViewState.NO_NETWORK);
            }
        });
    }

    /**
     * Fetches 20 trending GIFs with a G rating through the Giphy client registered for
     * "emoji_tab".
     */
    private void loadGiphyResults() {
        RequestConfig.getInstance().getGiphyClient("emoji_tab").trending(MediaType.gif, 20, null, RatingType.g, new CompletionHandler<ListMediaResponse>() {
            @Override
            public void onComplete(final ListMediaResponse result, final Throwable e) {
                // Any error, network failures included, shows EMPTY here rather than NO_NETWORK.
                if (e != null) {
                    setCurrentState(ViewState.EMPTY);
                    return;
                }
                setCurrentState(ViewState.NORMAL);
                addGiphyThumbs(result);
            }
        });
    }

    /**
     * Shows exactly one of the recycler view, the progress bar or the empty layout. EMPTY and
     * NO_NETWORK share the empty layout and differ only in image and text. The state is recorded
     * last, for the guard in load().
     */
    private void setCurrentState(ViewState state) {
        switch (state) {
            case EMPTY:
                recyclerView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                emptyLayout.setVisibility(VISIBLE);
                emptyImage.setImageResource(R.drawable.newpopup_ic_no_found);
                emptyText.setText("No Gif's found");
                break;
            case LOADING:
                recyclerView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                emptyLayout.setVisibility(GONE);
                break;
            case NO_NETWORK:
                recyclerView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                emptyLayout.setVisibility(VISIBLE);
                emptyImage.setImageResource(R.drawable.newpopup_ic_on_internet);
                emptyText.setText("Unable to connect the Internet");
                break;
            case NORMAL:
                recyclerView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                emptyLayout.setVisibility(GONE);
                break;
        }
        currentState = state;
    }

    /*********************************************************************************************
     *                                      Public Methods
     ********************************************************************************************/

    @Override
    public void setup() {
        // Order matters: createRootView sets rootView and itemHeight, and all three init methods
        // depend on them.
        createRootView();
        initRecyclerView();
        initEmptyViews();
        initProgressBar();
    }

    @Override
    public void load() {
        // Prevents overlapping requests. The flag clears only when a callback moves the state out
        // of LOADING.
        if (currentState != null && currentState == ViewState.LOADING) {
            return;
        }

        setCurrentState(ViewState.LOADING);

        // The source is read on every load, so a configuration change takes effect on the next
        // load without rebuilding the view.
        RequestConfig.GifSource defaultSource = RequestConfig.getInstance().getGifSource();

        if (defaultSource == RequestConfig.GifSource.KIKA) {
            loadKikaResults();
        } else if (defaultSource == RequestConfig.GifSource.TENOR) {
            loadTenorResults();
        } else if (defaultSource == RequestConfig.GifSource.GIPHY) {
            loadGiphyResults();
        }
    }

    @Override
    public int showAndGetHeight() {
        // Replaces any existing layout parameters with FrameLayout ones of height itemHeight, and
        // returns that height so the caller can size its container to match.
        setVisibility(VISIBLE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.height = itemHeight;
        setLayoutParams(lp);
        return itemHeight;
    }

    @Override
    public void hide() {
        // Only hides the view; the current thumbs and state stay as they are for the next show.
        setVisibility(GONE);
    }
}
