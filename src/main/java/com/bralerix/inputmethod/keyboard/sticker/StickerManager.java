package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.model.app.Sticker;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.util2.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's local sticker packs, in the user's order, and the recently sent online
 * stickers. Both lists are stored as JSON in preferences and read back on first use.
 */
public class StickerManager {

    private static final String PREF_LOCAL_STICKERS = "pref_local_sticker_list";
    private static final String PREF_RECENT_STICKERS = "pref_recent_online_stickers";

    private static StickerManager instance;

    private final Gson gson = new Gson();
    private List<Sticker> localStickers;
    private List<OnlineStickerObject> recentStickers;

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    private StickerManager() {
    }

    private <T> List<T> read(String key, Type type) {
        String json = PrefUtils.getString(AppContext.getContext(), key, "");
        List<T> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = gson.fromJson(json, type);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<T>();
    }

    private List<Sticker> local() {
        if (localStickers == null) {
            localStickers = read(PREF_LOCAL_STICKERS, new TypeToken<List<Sticker>>() {
            }.getType());
        }
        return localStickers;
    }

    private void storeLocal() {
        PrefUtils.setString(AppContext.getContext(), PREF_LOCAL_STICKERS, gson.toJson(localStickers));
    }

    /**
     * A copy of all local sticker packs, downloaded or not; never null.
     */
    public synchronized List<Sticker> getLocalStickers() {
        return new ArrayList<>(local());
    }

    /**
     * The local packs that are downloaded; never null.
     */
    public synchronized List<Sticker> getStickers() {
        List<Sticker> stickers = new ArrayList<>();
        for (Sticker sticker : local()) {
            if (sticker.hasDownload) {
                stickers.add(sticker);
            }
        }
        return stickers;
    }

    /**
     * Replaces all local packs with the given list.
     */
    public synchronized void saveLocalStickers(List<Sticker> stickers) {
        localStickers = stickers == null ? new ArrayList<Sticker>() : new ArrayList<>(stickers);
        storeLocal();
    }

    /**
     * Stores a new order: the given packs first, in their order, then the local packs not in the
     * list, in their old order.
     */
    public synchronized void saveStickers(List<Sticker> stickers) {
        List<Sticker> ordered = new ArrayList<>();
        if (stickers != null) {
            ordered.addAll(stickers);
        }
        for (Sticker sticker : local()) {
            if (!ordered.contains(sticker)) {
                ordered.add(sticker);
            }
        }
        localStickers = ordered;
        storeLocal();
    }

    /**
     * Adds a pack at the front, replacing an equal one.
     */
    public synchronized void addSticker(Sticker sticker) {
        if (sticker == null) {
            return;
        }
        List<Sticker> stickers = local();
        stickers.remove(sticker);
        stickers.add(0, sticker);
        storeLocal();
    }

    public synchronized void removeSticker(Sticker sticker) {
        if (sticker != null && local().remove(sticker)) {
            storeLocal();
        }
    }

    /**
     * The recently sent online stickers, most recent first; never null.
     */
    public synchronized List<OnlineStickerObject> getRecentStickers() {
        if (recentStickers == null) {
            recentStickers = read(PREF_RECENT_STICKERS, new TypeToken<List<OnlineStickerObject>>() {
            }.getType());
        }
        return new ArrayList<>(recentStickers);
    }

    public synchronized void saveRecentStickers(Context context, List<OnlineStickerObject> stickers) {
        recentStickers = stickers == null ? new ArrayList<OnlineStickerObject>() : new ArrayList<>(stickers);
        PrefUtils.setString(context, PREF_RECENT_STICKERS, gson.toJson(recentStickers));
    }

    /**
     * The items of one local sticker list, never null. Type 5 is a sticker pack installed as an
     * app: its stickers are the "gif" and "png" assets of packageName, named without extension
     * (the list shows them as that package's drawables of the same name). Any other type lists the
     * image files in the folder category, as paths.
     */
    public List<String> loadLocalStickers(Context context, String packageName, int type, String category) {
        List<String> items = new ArrayList<>();
        if (type == 5) {
            try {
                Context packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                for (String folder : new String[]{"gif", "png"}) {
                    String[] names = packageContext.getAssets().list(folder);
                    if (names == null) {
                        continue;
                    }
                    for (String name : names) {
                        int dot = name.lastIndexOf('.');
                        items.add(dot > 0 ? name.substring(0, dot) : name);
                    }
                }
            } catch (PackageManager.NameNotFoundException | IOException e) {
                e.printStackTrace();
            }
            return items;
        }
        if (TextUtils.isEmpty(category)) {
            return items;
        }
        File[] files = new File(category).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".png") || name.endsWith(".gif")
                        || name.endsWith(".jpg") || name.endsWith(".webp"))) {
                    items.add(file.getAbsolutePath());
                }
            }
        }
        return items;
    }
}
