package com.bralerix.stickerbar;

import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.util.AppStoreUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the sticker bar. They come from the remote config "sticker_bar_items", a JSON list
 * of {"image": ..., "url": ...}; items without an image or a url are left out.
 */
public class StickerManager {

    private static final String CONFIG_KEY = "sticker_bar_items";
    private static final String LAYOUT = "keyboard_sticker_bar";

    public interface StickerBarListener {
        void onStickersLoaded();
    }

    private static StickerManager instance;

    private List<StickerBarModel> stickers;
    private StickerBarListener listener;

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    public void setListener(StickerBarListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the items from the remote config and tells the listener. A missing or unparsable
     * config gives an empty list.
     */
    public void loadStickers() {
        List<StickerBarModel> result = new ArrayList<>();
        String json = FirebaseRemoteConfig.getInstance().getString(CONFIG_KEY);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    String image = item.optString("image");
                    String url = item.optString("url");
                    if (!TextUtils.isEmpty(image) && !TextUtils.isEmpty(url)) {
                        result.add(new StickerBarModel(image, url));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stickers = result;
        if (listener != null) {
            listener.onStickersLoaded();
        }
    }

    /** The items of the last load, or null before any load. */
    public List<StickerBarModel> getStickers() {
        return stickers;
    }

    /** Opens the item's link: store links in the store, others in the browser. */
    public void openSticker(String url) {
        AppStoreUtils.openUrl(AppContext.getContext(), url);
    }

    public void reportEvent(String eventName, String operateType) {
        TraceLogger.reportEvent(AppContext.getContext(), LAYOUT, eventName, operateType);
    }

    /**
     * The user closed the bar: it is not shown again, and the bar's presenter no longer gets
     * load results.
     */
    public void close() {
        listener = null;
        StickerBarManager.getInstance().setClosed();
    }
}
