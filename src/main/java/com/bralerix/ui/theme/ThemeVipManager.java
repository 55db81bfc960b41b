/*
 * Keeps purchased theme ids in memory and persists them as a JSON string list in preferences. A
 * lazily created singleton loads the list once on a background thread through loadVipList. Until
 * that load's callback runs, isThemeBought reports false and addVipTheme ignores new ids. Each
 * addition appends in memory and writes a snapshot of the whole list in the background, cancelling
 * any save task still held.
 */
package com.bralerix.ui.theme;

import android.os.AsyncTask;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.application.AppContext;
import com.bralerix.util2.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThemeVipManager {

    private static ThemeVipManager instance;
    /**
     * Null until the load callback assigns it; duplicates are possible because addVipTheme appends
     * without checking.
     */
    private List<String> boughtThemeIds;
    /**
     * Set only in the load callback, so any loadVipList call after completion returns at once.
     */
    private boolean loaded;

    private SaveVipListTask saveTask;

    private ThemeVipManager() {
    }

    public static ThemeVipManager getInstance() {
        if (instance == null) {
            synchronized (ThemeVipManager.class) {
                if (instance == null) {
                    instance = new ThemeVipManager();
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to a new empty list when parsing throws or yields null or no entries, so the load
     * callback never receives null.
     */
    private static List<String> readSavedList() {
        String json = readSavedJson();
        try {
            List<String> list = LoganSquare.parseList(json, String.class);
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<String>();
    }

    /**
     * Synchronized on the class so concurrent save tasks write the preference one at a time.
     */
    private synchronized static void writeSavedJson(String json) {
        PrefUtils.putString(AppContext.getContext(), "themeVipBought", json);
    }

    private static String readSavedJson() {
        return PrefUtils.getString(AppContext.getContext(), "themeVipBought", "");
    }

    public boolean isThemeBought(String themeId) {
        if (boughtThemeIds == null) {
            return false;
        }
        if (boughtThemeIds.contains(themeId)) {
            return true;
        }
        return false;
    }

    public void loadVipList() {
        if (loaded) {
            return;
        }
        // While a load is in flight the list is still null, so each call made before completion
        // starts its own load task.
        if (boughtThemeIds == null) {
            new LoadVipListTask(new ResultCallback<List<String>>() {
                @Override
                public void onResult(List<String> result) {
                    // Runs on the main thread through onPostExecute, and from here on
                    // isThemeBought sees the loaded ids.
                    boughtThemeIds = result;
                    loaded = true;
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void addVipTheme(String themeId) {
        // Ids added before loading completes are dropped, not queued.
        if (!loaded) {
            return;
        }
        boughtThemeIds.add(themeId);
        // Cancels the held save, possibly interrupting it, since the newer snapshot already
        // contains its data.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        saveTask = new SaveVipListTask(new ResultCallback<Void>() {
            @Override
            public void onResult(Void result) {
                saveTask = null;
            }
        });
        // Passes a copy so later additions don't change the list while it is being serialized.
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList<>(boughtThemeIds));
    }

    interface ResultCallback<T> {
        void onResult(T t);
    }

    private static class SaveVipListTask extends AsyncTask<List<String>, Void, Void> {

        private ResultCallback<Void> callback;

        public SaveVipListTask(ResultCallback<Void> callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(List<String>... voids) {
            // A null argument is saved as an empty JSON list.
            List<String> list = voids[0] == null ? new ArrayList<String>() : voids[0];
            try {
                ThemeVipManager.writeSavedJson(LoganSquare.serialize(list));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private static class LoadVipListTask extends AsyncTask<Void, Void, List<String>> {

        private ResultCallback<List<String>> callback;

        public LoadVipListTask(ResultCallback<List<String>> callback) {
            this.callback = callback;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            return readSavedList();
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

}
