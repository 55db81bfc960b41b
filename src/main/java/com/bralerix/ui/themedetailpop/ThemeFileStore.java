/*
 * Persists the pop's data in two places. The theme list goes through PrefUtils under one cache
 * key, while the set of shown packages is written as a UTF-8 JSON array of strings to a private
 * app file. ThemeCache calls these methods from its background executor.
 */
package com.bralerix.ui.themedetailpop;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralerix.model.app.Theme;
import com.bralerix.util2.PrefUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

public class ThemeFileStore {
    private static final Gson GSON = new Gson();

    public static List<Theme> readCachedThemes() {
        return PrefUtils.loadList(Theme.class, "themeDetailPop.cache");
    }

    public static void clearCache(Application appContext) {
        PrefUtils.deleteCache(appContext, "themeDetailPop.cache");
    }

    public static void saveShownPackagesFile(Application appContext, final Set<String> theme) throws Exception {
        String data = GSON.toJson(theme);
        // MODE_PRIVATE replaces any existing file, so each save writes the full set rather than
        // appending to it.
        try (OutputStream outputStream = appContext.openFileOutput("shownPopThemes.cache", Context.MODE_PRIVATE)) {
            outputStream.write(data.getBytes("UTF-8"));
        }
    }

    public static void saveThemes(List<Theme> themes) {
        if (themes != null) {
            PrefUtils.saveList(themes, Theme.class, "themeDetailPop.cache");
        }
    }

    public static Set<String> readShownPackages(Application appContext) throws Exception {
        // openFileInput throws FileNotFoundException when nothing has been saved yet, and
        // ThemeCache catches that type to mean an empty set.
        InputStream inputStream = appContext.openFileInput("shownPopThemes.cache");
        String data = StreamUtil.readStreamToString(inputStream, "UTF-8");
        inputStream.close();
        Type listType = new TypeToken<Set<String>>(){}.getType();
        return GSON.fromJson(data, listType);
    }

    public static void deleteShownPackages(Application appContext) {
        appContext.deleteFile("shownPopThemes.cache");
    }
}
