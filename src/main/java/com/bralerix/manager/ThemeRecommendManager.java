/*
 * Keeps an in-memory list of theme recommendations and refreshes it in the background.
 * loadRecommendations is throttled by network availability and a four-hour gap. When the cache is
 * empty it first fills it through LoadTask, then hands the cache to UpdateTask, and both tasks
 * report back through Callback on the main thread. UpdateTask rebuilds the list from the locally
 * cached theme store and persists only its error count and request time, which gate the next
 * rebuild. getRecommendations copies the cache into two lists, trims themes to 20 and drops
 * installed ones.
 */
package com.bralerix.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.bralerix.application.AppContext;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.model.app.Theme;
import com.bralerix.ui.themedetailpop.ThemeFileStore;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.util2.PackageUtil;
import com.drarino.flags.FeatureFlags;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Manage theme recommend data. Loads cached data, refreshes it and
 * removes installed themes from the recommended list.
 */
public class ThemeRecommendManager {

    private static final String TAG = LogUtil.truncateTag("ThemeRecommend");

    private static ThemeRecommendManager instance;

    /**
     * Non-null while an UpdateTask is running. startUpdate refuses to start a second task, and the
     * task's callback clears this field.
     */
    private UpdateTask updateTask;
    /**
     * Latest data delivered by either task. getRecommendations reads it, and each update uses it
     * as its base.
     */
    private ReqData cachedData;
    /**
     * Time of the last local load that found themes, set by LoadTask. Its initial value of 0 lets
     * the first shouldRequest pass.
     */
    private long lastRequestTime = 0;

    private ThemeRecommendManager() {
    }

    public static synchronized ThemeRecommendManager getInstance() {
        if (instance == null) instance = new ThemeRecommendManager();
        return instance;
    }

    private synchronized void startUpdate(ReqData data) {
        if (updateTask != null) {
            return;
        }
        // The callback runs in onPostExecute. A null result means no rebuild was needed, so the
        // previous cache is kept, but the task slot is freed either way.
        updateTask = new UpdateTask(data, new Callback() {
            @Override
            public void onResult(ReqData data) {
                if (data != null) {
                    cachedData = data;
                }
                updateTask = null;
            }
        });
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Remove installed packages from recommended list.
     * @param recommendInfos the recommend list.
     */
    private void removeInstalledThemes(List<RecommendData> recommendInfos) {
        if (recommendInfos == null || recommendInfos.isEmpty()) return;
        Iterator<RecommendData> it = recommendInfos.iterator();
        while (it.hasNext()) {
            RecommendData currentData = it.next();
            // Only theme entries with a package name are checked. An entry is removed when its
            // package passes isTrustedPackage, or when the onlineThemeFilter flag is on and
            // ThemeManager reports it installed as an online theme. An exception from these checks
            // is logged without stopping the loop.
            if (currentData.pkg_name != null && currentData.type == RecommendType.theme) {
                try {
                    if (PackageUtil.isTrustedPackage(AppContext.getContext(), currentData.pkg_name)) {
                        it.remove();
                    }
                    if (FeatureFlags.onlineThemeFilter
                            && ThemeManager.getInstance().isOnlineThemeInstalled(currentData.pkg_name)) {
                        it.remove();
                    }
                } catch (Exception e) {
                    LogUtil.logError(e, false);
                }
            }
        }
    }

    private boolean shouldRequest(Context context) {
        boolean isNetOk = NetworkUtils2.isNetworkAvailable(context);
        if (!isNetOk) return false;
        long now = System.currentTimeMillis();
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, String.format("Check request time at %1$s\n last check at %2$s", String.valueOf(now), String.valueOf(lastRequestTime)));
        }
        // If the last load was 3 hours ago this returns false; if it was 5 hours ago it returns
        // true.
        return now - lastRequestTime > 14400000L; // request 4 hours at least.
    }

    public synchronized void loadRecommendations() {
        boolean shouldRequest = shouldRequest(AppContext.getContext());
        if (!shouldRequest) {
            return;
        }
        // With no cache, local data is loaded first, and the update starts from it only if that
        // load yields themes. Otherwise the existing cache becomes the update's base.
        if (cachedData == null) {
            new LoadTask(new Callback() {
                @Override
                public void onResult(ReqData data) {
                    cachedData = data;
                    startUpdate(cachedData);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            startUpdate(cachedData);
        }
    }

    public Pair<List<RecommendData>, List<RecommendData>> getRecommendations() {
        // Both lists are new copies, so filtering them never changes cachedData. When there is no
        // cache, both come back empty.
        List<RecommendData> recomms = new LinkedList<>();
        List<RecommendData> themes = new LinkedList<>();
        if (cachedData != null) {
            if (cachedData.recommendList != null && cachedData.recommendList.size() > 0) {
                // Only the first 20 cached entries are taken, so 35 cached themes yield 20.
                // Installed ones are removed afterwards, so the result may hold fewer than 20.
                themes.addAll(cachedData.recommendList.size() > 20
                        ? cachedData.recommendList.subList(0, 20) // limit theme recommend size to 20
                        : cachedData.recommendList);
            }
            removeInstalledThemes(recomms);
            removeInstalledThemes(themes);
            RecommendData r;
            // recomms has no entries before this point, so the else branch supplies a blank entry
            // of type recomm. Either branch leaves exactly one item. The if branch would pick an
            // index from the clock, so time 1003 with 4 entries picks index 3.
            if (!recomms.isEmpty()) {
                int size = recomms.size();
                int pos = (int) (System.currentTimeMillis() % size);
                r = recomms.get(pos);
                recomms.clear();
            } else {
                r = new RecommendData();
                r.type = RecommendType.recomm;
            }
            recomms.add(r);
        }
        return new Pair<>(recomms, themes);
    }

    /**
     * Receives a task's result on the main thread, since both tasks call it from onPostExecute.
     */
    interface Callback {
        void onResult(ReqData data);
    }

    /**
     * Reads the local data on a background thread and passes it on only when it holds at least one
     * recommendation.
     */
    private static class LoadTask extends AsyncTask<Void, Void, ReqData> {

        private Callback callback;

        LoadTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected ReqData doInBackground(Void... params) {
            return loadLocalData(params);
        }

        @Override
        protected void onPostExecute(ReqData reqData) {
            deliverLocalData(reqData);
        }

        protected ReqData loadLocalData(Void... params) {
            ReqData reqData = new ReqData();
            reqData.load();
            return reqData;
        }

        protected void deliverLocalData(ReqData result) {
            super.onPostExecute(result);
            if (result != null) {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    Log.v(TAG, String.format("init ReqData succeed!%n%1$s", result));
                }
                // An empty load neither replaces the cache nor sets lastRequestTime and starts no
                // update, so the next loadRecommendations tries the load again.
                if (result.recommendList != null && result.recommendList.size() > 0) {
                    callback.onResult(result);
                    // save last request time
                    ThemeRecommendManager.getInstance().lastRequestTime = System.currentTimeMillis();
                }
            } else {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    Log.v(TAG, "init ReqData none");
                }
            }
        }
    }

    private static class UpdateTask extends AsyncTask<Void, Void, ReqData> {
        /**
         * Holds the base data weakly. If the data has been collected, the update starts from zero
         * errors and requestTime 0, which forces a rebuild.
         */
        private WeakReference<ReqData> dataRef;
        private Callback callback;

        UpdateTask(ReqData data, Callback callback) {
            dataRef = new WeakReference<>(data);
            this.callback = callback;
        }

        @Override
        protected ReqData doInBackground(Void... params) {
            return updateData(params);
        }

        @Override
        protected void onPostExecute(ReqData reqData) {
            deliverResult(reqData);
        }

        protected ReqData updateData(Void... params) {
            ReqData reqData = new ReqData();
            ReqData tmpReqData = null;
            if (dataRef != null && dataRef.get() != null) {
                tmpReqData = dataRef.get();
            }
            if (tmpReqData != null) {
                reqData.errCount = tmpReqData.errCount;
                reqData.requestTime = tmpReqData.requestTime;
            }

            long now = System.currentTimeMillis();
            // requestTime can hold a backdated value written after failures. Because of that, the
            // day-long threshold used after errors really acts as the retry delay set below.
            long curRequest = now - reqData.requestTime;
            // update at most every 4 hours; after errors, requestTime is measured against one day
            if (reqData.requestTime >= now || curRequest >= (reqData.errCount != 0 ? 86400000L : 14400000L)) {

                boolean isSuccess = false;
                List<Theme> themeList = null;
                try {
                    themeList = ThemeFileStore.readCachedThemes();
                } catch (Exception e) {}
                // Success means the theme store returned a list, even an empty one. It resets the
                // error count and stamps the current time.
                if (themeList != null) {
                    for (Theme t : themeList) {
                        RecommendData r = new RecommendData();
                        r.copyFrom(t);
                        r.type = RecommendType.theme;
                        reqData.recommendList.add(r);
                    }
                    isSuccess = true;
                    reqData.errCount = 0;
                    reqData.requestTime = System.currentTimeMillis();
                }

                if (!isSuccess) {
                    // A failure raises the error count, capped at 20, and carries over the
                    // previous recommendations so that the list keeps its entries.
                    reqData.errCount += 1;
                    if (reqData.errCount > 20) reqData.errCount = 20;
                    if (tmpReqData != null) {
                        reqData.recommendList.addAll(tmpReqData.recommendList);
                    }
                }
                // requestTime is set back by one day minus the delay, so the day-long check
                // expires once the delay has passed. With 3 errors the delay is 6 hours and
                // requestTime becomes now minus 18 hours, so a retry is allowed 6 hours later.
                // From 12 errors on, the delay stays at the full 24 hours.
                if (reqData.errCount != 0) {
                    // two hours per error, at most one day
                    long delayed = reqData.errCount * 7200000L;
                    if (delayed > 86400000L) delayed = 86400000L;
                    // delayed * 24 / 86400000 converts the delay from milliseconds to hours.
                    if (LogUtil.isVerboseLoggable(TAG)) Log.v(TAG, "delay hours for error: " + delayed * 24 / 86400000L);
                    delayed = 86400000L - delayed;
                    reqData.requestTime = System.currentTimeMillis() - delayed;
                }

                if (reqData.recommendList == null) {
                    reqData.recommendList = new LinkedList<>();
                }
                if (LogUtil.isVerboseLoggable(TAG))
                    Log.v(TAG, String.format("update theme recommend list succeed!%n %1$s", reqData.toString()));
                // Only the counters are written. The list itself is rebuilt from the theme store
                // on the next load.
                reqData.save();
            } else {
                if (LogUtil.isVerboseLoggable(TAG))
                    Log.v(TAG, String.format("Do NOT need to update data! time[%1$s]%n%2$s", String.valueOf(curRequest), String.valueOf(reqData.requestTime)));
                // null tells the callback that nothing changed, so the cache stays as it was.
                reqData = null;
            }
            return reqData;
        }

        protected void deliverResult(ReqData result) {
            super.onPostExecute(result);
            callback.onResult(result);
        }
    }

    /**
     * Request state shared by both tasks. errCount counts consecutive failed rebuilds, from 0 to
     * 20, and requestTime is the base for the next rebuild check.
     */
    private static class ReqData implements Serializable {
        int errCount = 0;
        long requestTime = 0;

        List<RecommendData> recommendList = new LinkedList<>();


        public void save() {
            // Stored under the name sRecommFile as a JSON string with the keys errCnt and reqTime.
            FileUtils.saveObject(AppContext.getContext(), "sRecommFile", toJson().toString());
            if (LogUtil.isVerboseLoggable(TAG))
            Log.v(TAG, "save recommend data succeed");
        }

        public void load() {
            List<Theme> themeList = null;
            try {
                themeList = ThemeFileStore.readCachedThemes();
            } catch (Exception e) {}
            // When the theme store yields no list, the method returns before reading the saved
            // counters, leaving errCount and requestTime at 0.
            if (themeList == null) return;
            for (Theme t : themeList) {
                RecommendData r = new RecommendData();
                r.copyFrom(t);
                r.type = RecommendType.theme;
                recommendList.add(r);
            }
            String recommText = FileUtils.readObject(AppContext.getContext(), "sRecommFile", String.class);
            if (recommText != null) {
                try {
                    JSONObject jsonObject = new JSONObject(recommText);
                    // reqTime is required and errCnt is optional. A missing or bad reqTime is
                    // logged and leaves both counters at 0.
                    requestTime = jsonObject.getLong("reqTime");
                    errCount = jsonObject.optInt("errCnt");
                } catch (Exception e) {
                    LogUtil.logErrorSampled(e, 1);
                }
            }
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("errCnt", errCount);
                json.put("reqTime", requestTime);
            } catch (Exception e) {
                LogUtil.logErrorSampled(e, 1);
            }
            return json;
        }

        @Override
        public String toString() {
            return "ReqData{" +
                    "recommendList2=" + recommendList +
                    ", errCnt=" + errCount +
                    ", reqTime=" + requestTime +
                    '}';
        }
    }

    public static class RecommendData extends Theme {
        /**
         * The constructor is private, so entries are created only here, either as copies of a
         * Theme or as the blank recomm placeholder.
         */
        private RecommendData() {
        }

        /**
         * Defaults to recomm; entries built from the theme store are switched to theme.
         */
        public RecommendType type = RecommendType.recomm;


        /**
         * Copies field by field, so only the fields listed here are carried over from the Theme.
         */
        private void copyFrom(Theme t) {
            this.id = t.id;
            this.key = t.key;
            this.name = t.name;
            this.author = t.author;
            this.size = t.size;
            this.description = t.description;
            this.icon = t.icon;
            this.priority = t.priority;
            this.start_num = t.start_num;
            this.preview = t.preview;
            this.url = t.url;
            this.download_url = t.download_url;
            this.pkg_name = t.pkg_name;
            this.carousel_icon = t.carousel_icon;
            this.pushIcon = t.pushIcon;
            this.pushBanner = t.pushBanner;
            this.extra_image_googleplay1 = t.extra_image_googleplay1;
            this.extra_image_googleplay2 = t.extra_image_googleplay2;
            this.extra_image_googleplay3 = t.extra_image_googleplay3;
            this.extra_image_googleplay4 = t.extra_image_googleplay4;
            this.zip_url = t.zip_url;
            this.apk7z_url = t.apk7z_url;
        }


        public void reportClick(String type, int pos) {
            reportClickDetail(type, pos, null);
        }

        /**
         * For a recomm entry, the n extra is the type name. For other types it is
         * type-package-extra when extra is given, such as "theme-p-x" for package p and extra x,
         * or just the package name. The i extra is added only for a non-negative position, so a
         * position of -1 omits it.
         */
        public void reportClickDetail(String type, int pos, String extra) {
            EventTracker.EventExtras extra1 = EventTracker.newExtra();
            if (this.type == RecommendType.recomm) {
                extra1.put("n", this.type.name());
            } else {
                if (extra != null) {
                    extra1.put("n",
                            this.type.name() + "-" + this.pkg_name + "-" + extra);
                } else {
                    extra1.put("n", this.pkg_name);
                }
            }
            if (pos >= 0) {
                extra1.put("i", "" + pos);
            }
            TraceLogger.logEventWithExtras(AppContext.getContext(),
                    "keyboard_menu_theme",
                    type,
                    "item",//event_content
                    extra1);
        }

        @Override
        public String toString() {
            return "RecommendData{" +
                    "type=" + type +
                    ", id=" + id +
                    ", key='" + key + '\'' +
                    ", name='" + name + '\'' +
                    ", author=" + author +
                    ", size='" + size + '\'' +
                    ", description='" + description + '\'' +
                    ", icon='" + icon + '\'' +
                    ", priority=" + priority +
                    ", start_num=" + start_num +
                    ", preview='" + preview + '\'' +
                    ", url='" + url + '\'' +
                    ", download_url='" + download_url + '\'' +
                    ", pkg_name='" + pkg_name + '\'' +
                    ", carousel_icon='" + carousel_icon + '\'' +
                    ", pushIcon='" + pushIcon + '\'' +
                    ", pushBanner='" + pushBanner + '\'' +
                    ", extra_image_googleplay1='" + extra_image_googleplay1 + '\'' +
                    ", extra_image_googleplay2='" + extra_image_googleplay2 + '\'' +
                    ", extra_image_googleplay3='" + extra_image_googleplay3 + '\'' +
                    ", extra_image_googleplay4='" + extra_image_googleplay4 + '\'' +
                    ", zip_url='" + zip_url + '\'' +
                    ", apk7z_url='" + apk7z_url + '\'' +
                    '}';
        }
    }

    public enum RecommendType {
        recomm, cata, theme
    }
}
