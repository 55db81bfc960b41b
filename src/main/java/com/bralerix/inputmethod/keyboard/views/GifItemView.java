package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.KeyboardSession;
import com.bralerix.application.AppConfig2;
import com.bralerix.inputmethod.keyboard.SearchBaseView;
import com.bralerix.inputmethod.keyboard.gif.GifCallback;
import com.bralerix.inputmethod.keyboard.gif.GifShareUtils;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.tenor.TenorGifObject;
import com.bralerix.model.tenor.TenorGifResultData;
import com.bralerix.model.tenor.TenorMediaObject;
import com.bralerix.request.RequestConfig;
import com.bralerix.request.RequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One page of the GIF tag pager: a grid of the GIFs of one tag key. The key "recent" shows the
 * GIFs shared before; any other key is fetched from Tenor or from the app's GIF API, as
 * RequestConfig says. A click goes to the listener together with a {@link GifItemType} that shows
 * the share progress on this page.
 */
public class GifItemView extends SearchBaseView {

    private static final String RECENT_KEY = "recent";
    private static final int LIMIT_COUNT = 30;

    /**
     * Progress of the share a click on this page started.
     */
    public interface GifItemType extends GifCallback {
    }

    public interface GifItemListener {
        void onLocalGifClick(LocalGif gif, int index, GifItemType types);

        void onGifClick(Gif gif, int index, String keyword, GifItemType types);
    }

    private final String key;
    private final int shuffle;
    private GifItemListener listener;
    private int spanCount = 3;
    private int side;
    private Call<?> call;

    private final GifItemType shareProgress = new GifItemType() {
        @Override
        public void onPreShare() {
            showLoading();
        }

        @Override
        public void onFinish() {
            hideProgress();
        }

        @Override
        public void onFailed() {
            hideProgress();
        }
    };

    public GifItemView(Context context, String key, int shuffle, String sourceName) {
        super(context);
        this.key = key;
        this.shuffle = shuffle;
    }

    public void setListener(GifItemListener listener) {
        this.listener = listener;
    }

    public void setSpanCount(int spanCount) {
        if (spanCount > 0) {
            this.spanCount = spanCount;
        }
    }

    /**
     * The side of one square cell in pixels; 0 or less sizes the cells from the grid width.
     */
    public void setSide(int side) {
        this.side = side;
    }

    /**
     * Shows the grid and loads the GIFs of the key if the grid is still empty.
     */
    public void load() {
        showList();
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        return new GifGridAdapter();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_gif";
    }

    @Override
    protected void onEmptyState() {
        if (RECENT_KEY.equals(key)) {
            List<LocalGif> recent = GifShareUtils.getRecentGifs();
            if (recent == null || recent.isEmpty()) {
                showError();
            } else {
                showItems(new ArrayList<Object>(recent));
            }
            return;
        }
        cancelCall();
        showLoading();
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.TENOR) {
            Call<TenorGifResultData<TenorGifObject>> tenorCall = RequestManager.getInstance()
                    .getTenorApi().search(AppConfig2.tenorKey,
                            KeyboardSession.getInstance().getLocale().toString(), key,
                            "minimal", "medium", LIMIT_COUNT);
            call = tenorCall;
            tenorCall.enqueue(new RequestManager.RequestCallback<TenorGifResultData<TenorGifObject>>() {
                @Override
                public void success(Response<TenorGifResultData<TenorGifObject>> response,
                        TenorGifResultData<TenorGifObject> body) {
                    List<Object> gifs = new ArrayList<>();
                    if (body != null && body.results != null) {
                        for (TenorGifObject object : body.results) {
                            Gif gif = toGif(object, gifs.size());
                            if (gif != null) {
                                gifs.add(gif);
                            }
                        }
                    }
                    onLoaded(gifs);
                }

                @Override
                public void onError() {
                    showErrorWithRetry();
                }
            });
        } else {
            String language = KeyboardSession.getInstance().getLanguage().toLanguageTag();
            Call<ResultData<Gif.GifList>> gifCall = RequestManager.getInstance().getKikaApi()
                    .getGifs(key, language.toLowerCase(), shuffle, "base", RequestManager.getApiKey());
            call = gifCall;
            gifCall.enqueue(new RequestManager.RequestCallback<ResultData<Gif.GifList>>() {
                @Override
                public void success(Response<ResultData<Gif.GifList>> response,
                        ResultData<Gif.GifList> body) {
                    List<Object> gifs = new ArrayList<>();
                    if (body != null && body.data != null && body.data.resources != null) {
                        gifs.addAll(body.data.resources);
                    }
                    onLoaded(gifs);
                }

                @Override
                public void onError() {
                    showErrorWithRetry();
                }
            });
        }
    }

    @Override
    public void reset() {
        super.reset();
        cancelCall();
    }

    private void cancelCall() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        call = null;
    }

    private void onLoaded(List<Object> gifs) {
        call = null;
        if (gifs.isEmpty()) {
            showError();
        } else {
            showItems(gifs);
        }
    }

    private void showItems(List<Object> items) {
        GifGridAdapter adapter = (GifGridAdapter) getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.setItems(items);
        showRecycler();
    }

    /**
     * A Tenor result as a Gif, from the first media map; null without both a "tinygif" and an
     * "mp4" entry.
     */
    private static Gif toGif(TenorGifObject object, int index) {
        if (object.tenorMedia == null || object.tenorMedia.isEmpty()) {
            return null;
        }
        Map<String, TenorMediaObject> media = object.tenorMedia.get(0);
        Gif.Resource tiny = toResource(media.get("tinygif"));
        Gif.Resource mp4 = toResource(media.get("mp4"));
        if (tiny == null || mp4 == null) {
            return null;
        }
        Gif gif = new Gif();
        gif.gif = tiny;
        gif.tinyGif = tiny;
        gif.mp4 = mp4;
        gif.tenorId = object.tenorId;
        gif.sourceId = object.tenorId;
        gif.source = "tenor.com";
        gif.title = object.tenorTitle;
        gif.preview = tiny.url;
        gif.index = index;
        return gif;
    }

    private static Gif.Resource toResource(TenorMediaObject media) {
        if (media == null || media.tenorDims == null || media.tenorDims.length < 2) {
            return null;
        }
        Gif.Resource resource = new Gif.Resource();
        resource.url = media.tenorUrl;
        resource.width = media.tenorDims[0];
        resource.height = media.tenorDims[1];
        return resource;
    }

    private class GifGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Object> items = new ArrayList<>();

        void setItems(List<Object> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = side > 0 ? side : parent.getWidth() / spanCount;
            imageView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Object item = items.get(position);
            String url;
            if (item instanceof LocalGif) {
                LocalGif localGif = (LocalGif) item;
                url = localGif.preViewUrl != null ? localGif.preViewUrl : localGif.gifUrl;
            } else {
                Gif gif = (Gif) item;
                url = gif.preview != null ? gif.preview : (gif.gif != null ? gif.gif.url : null);
            }
            ImageView imageView = (ImageView) holder.itemView;
            Glide.with(imageView.getContext()).load(url)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    if (item instanceof LocalGif) {
                        listener.onLocalGifClick((LocalGif) item, position, shareProgress);
                    } else {
                        listener.onGifClick((Gif) item, position, key, shareProgress);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
