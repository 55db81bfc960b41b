package com.bralerix.inputmethod.keyboard.ui.model.fun;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.giphy.sdk.analytics.models.enums.ActionType;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.tracking.GifTrackingCallback;
import com.giphy.sdk.tracking.GifTrackingManager;
import com.giphy.sdk.tracking.GifVisibilityListener;
import com.bralerix.inputmethod.keyboard.gif.GiphyAdTagManager;
import com.bralerix.inputmethod.keyboard.ui.gamemenu.FunContentAdapter;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.request.RequestConfig;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One category (page) of a fun tab. It is also the page's tab in the category indicator; how the
 * tab looks is given by the PresentType and the resource data (a text, a drawable id, an icon index
 * or an image address). The page's adapter is created on first use and kept.
 */
public class FunCategoryModel extends IndicatorItem {

    public enum PresentType {
        /** resData is the tab text. */
        TEXT,
        /** Like TEXT, with a red dot while the category has unseen updates. */
        TEXT_WITH_RED_DOT,
        /** resData is the index of the emoji category icon. */
        EMOJI_IMAGE,
        /** resData is a drawable resource id. */
        RES_IMAGE,
        /** resData is the address of the tab image. */
        URL_IMAGE
    }

    /** Giphy media of the GIF tab are registered under this source. */
    private static final String GIPHY_SOURCE = "gif_tab";

    private final PresentType categoryType;
    private final String key;
    private final Object resData;
    private final int columnCount;
    private boolean needColored;
    private Integer textColor;
    private long updateTime;
    private FunContentAdapter adapter;
    private GifTrackingManager trackingManager;
    /** Embed addresses already reported as seen since the last clearGiphyUrlRecord. */
    private final Set<String> seenUrls = new HashSet<>();

    public FunCategoryModel(PresentType categoryType, int position, String key, Object resData,
                            int columnCount) {
        this.categoryType = categoryType;
        this.index = position;
        this.key = key;
        this.resData = resData;
        this.columnCount = columnCount;
    }

    public PresentType getCategoryType() {
        return categoryType;
    }

    /**
     * Position of the category in its tab's category list.
     */
    public int getPosition() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public Object getResData() {
        return resData;
    }

    public boolean getNeedColored() {
        return needColored;
    }

    public void setNeedColored(boolean needColored) {
        this.needColored = needColored;
    }

    /**
     * Color of the tab text, or null for the theme color.
     */
    public Integer getTextColor() {
        return textColor;
    }

    /**
     * Time of the category's last update, compared with the last seen one for the red dot.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public FunContentAdapter getAdapter() {
        if (adapter == null) {
            adapter = new FunContentAdapter(key);
        }
        return adapter;
    }

    /**
     * A grid of the category's column count. Banner items (type 9) take a whole row.
     */
    public RecyclerView.LayoutManager getLayoutManager(Context context, final List<FunItemModel> items) {
        final int spanCount = columnCount > 0 ? columnCount : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items != null && position < items.size() && items.get(position).dataType == 9) {
                    return spanCount;
                }
                return 1;
            }
        });
        return layoutManager;
    }

    /**
     * Starts Giphy tracking of the page's list. Only the first call attaches; a seen report is sent
     * once per fully visible GIF until clearGiphyUrlRecord.
     */
    public void setGiphyTackingManager(RecyclerView recyclerView) {
        if (trackingManager != null || recyclerView == null) {
            return;
        }
        trackingManager = new GifTrackingManager();
        trackingManager.attachToRecyclerView(recyclerView, new GifTrackingCallback() {
            @Override
            public Media mediaForIndex(int i) {
                return getMedia(i);
            }

            @Override
            public boolean isMediaLoadedForIndex(int i, Function0<Unit> onceLoaded) {
                return true;
            }
        });
        trackingManager.addGifVisibilityListener(new GifVisibilityListener() {
            @Override
            public void reset() {
            }

            @Override
            public void onVisible(int i, Media media, View view, float v) {
                if (media == null || v != 1.0f || !isGiphySource()) {
                    return;
                }
                if (seenUrls.add(media.getEmbedUrl())) {
                    trackingManager.trackMedia(media, ActionType.SEEN, "", "");
                }
            }
        });
    }

    /**
     * Lets the page's adapter report loaded GIFs (to re-check visibility) and clicked GIFs (as
     * click and send) to Giphy.
     */
    public void setGiphyTrackingItemListener() {
        getAdapter().setListener(new FunContentAdapter.FunItemListener() {
            @Override
            public void onLoaded(Media media) {
                updateGiphyTracking();
            }

            @Override
            public void onClick(int pos) {
                Media media = getMedia(pos);
                if (trackingManager != null && media != null && isGiphySource()) {
                    trackingManager.trackMedia(media, ActionType.CLICK, "", "");
                    trackingManager.trackMedia(media, ActionType.SENT, "", "");
                }
            }
        });
    }

    /**
     * Re-checks which GIFs are visible, with the Giphy source only.
     */
    public void updateGiphyTracking() {
        if (trackingManager != null && isGiphySource()) {
            trackingManager.updateTracking();
        }
    }

    /**
     * Forgets the GIFs reported as seen, so they are reported again when next shown.
     */
    public void clearGiphyUrlRecord() {
        seenUrls.clear();
        if (trackingManager != null) {
            trackingManager.reset();
        }
    }

    private boolean isGiphySource() {
        return RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY;
    }

    /**
     * The Giphy media of the GIF at the given adapter position, or null.
     */
    private Media getMedia(int position) {
        if (adapter == null || position < 0 || position >= adapter.getItems().size()) {
            return null;
        }
        FunItemModel item = adapter.getItems().get(position);
        if (item == null || !(item.dataItem instanceof Gif)) {
            return null;
        }
        String id = ((Gif) item.dataItem).sourceId;
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return GiphyAdTagManager.getInstance().getMedia(id, GIPHY_SOURCE);
    }
}
