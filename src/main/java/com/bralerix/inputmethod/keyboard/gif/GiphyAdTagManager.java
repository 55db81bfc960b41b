/*
 * Keeps per-tab caches of GIPHY Media keyed by search keyword, and collects the tags returned for
 * GIF searches so their counts can be sent to the server. logSearch logs each search event and,
 * when the remote flag is on, buffers the tags in memory. A main-thread handler flushes that
 * buffer about 10 seconds after the last search by writing it to a local file and calling
 * uploadAdTags. uploadAdTags reads the file on the io executor, counts the tags on the computation
 * executor and posts the JSON from the main executor, and it empties the file after a successful
 * response. One lazily created shared instance holds all of this state.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.giphy.sdk.core.models.Media;
import com.bumptech.glide.signature.ObjectKey;
import com.kikatech.config.RemoteConfig;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.app.GiphyAdTagResponse;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;
import com.bralerix.request.RequestConfig;
import com.bralerix.request.RequestManager;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.PrefUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.collection.ArrayMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GiphyAdTagManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile GiphyAdTagManager instance;

    public static GiphyAdTagManager getInstance() {
        if (instance == null) {
            synchronized (GiphyAdTagManager.class) {
                if (instance == null) {
                    instance = new GiphyAdTagManager();
                }
            }
        }
        return instance;
    }

    /**
     * Media caches, one per tab name, keyed by keyword; getMedia, putMedia and clearMedia all lock
     * on the GiphyAdTagManager class object before touching them.
     */
    private ArrayMap<String, Media> popupMedia;
    private ArrayMap<String, Media> lightingMedia;
    private ArrayMap<String, Media> emojiTabMedia;
    private ArrayMap<String, Media> gifTabMedia;
    private ArrayMap<String, Media> fbMedia;

    private final String adTagFileName = "giphy_ad_tag_file";
    /**
     * Guards pendingWords, which logSearch fills and the upload handler swaps for a fresh builder.
     */
    private Object wordsLock;
    private StringBuilder pendingWords;

    private final int uploadMessageWhat = 111;
    private final String uploadTimeKey = "time_upload_giphy_ad_tag";
    /**
     * Set while an upload is in flight so that uploadAdTags and the flush handler skip new work;
     * each branch of the final upload callback sets it back to false.
     */
    private boolean uploading = false;

    /**
     * Cached remote flag, null until isAdTagEnabled first reads it.
     */
    private Boolean adTagEnabled = null;

    // Tags are stored in the file separated by "&nbsp;"
    private void appendWord(String word) {
        synchronized (wordsLock) {
            // Each tag is followed by the separator, so tags a and b become "a&nbsp;b&nbsp;" and
            // splitting later yields just a and b.
            pendingWords.append(word + "&nbsp;");
        }
    }

    /**
     * Runs on the main looper. Each flush takes the buffered words and swaps in a new builder
     * under the lock, so tags added during the file write go into the next flush.
     */
    private Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case uploadMessageWhat:
                    // While an upload is running the message is dropped and the words stay
                    // buffered for a later flush.
                    if (!uploading) {
                        String wordsBuilder = null;
                        synchronized (wordsLock) {
                            wordsBuilder = pendingWords.toString();
                            pendingWords = new StringBuilder();
                        }

                        TaskChain.getInstance().start(wordsBuilder)
                                .then(ExecutorProvider.io(), new TaskChain.ChainCallback<String>() {
                                    public void onTagsPersist(String pendingTags) {
                                        // Writes this batch to the tag file, then tries an upload,
                                        // which the time checks in uploadAdTags may still skip.
                                        FileUtils.saveToFile(AppContext.getContext(), adTagFileName, pendingTags, true);

                                        uploadAdTags();
                                    }

                                    @Override
                                    public void done(String result) {
                                        onTagsPersist(result);
                                    }
                                });
                    }
                    break;
            }
        }
    };

    private GiphyAdTagManager() {
        popupMedia = new ArrayMap<>();
        lightingMedia = new ArrayMap<>();
        emojiTabMedia = new ArrayMap<>();
        gifTabMedia = new ArrayMap<>();
        fbMedia = new ArrayMap<>();
        wordsLock = new Object();
        pendingWords = new StringBuilder();
    }

    // Clears the stored tags when the last successful upload is at least a day old
    private void clearExpiredTags() {
        // -1 means no success time has been stored yet, so the first failure starts the 24-hour
        // window from now instead of clearing anything.
        long successUploadTime = PrefUtils.getLong(AppContext.getContext(), uploadTimeKey + "_SUCCESS", -1);
        if (successUploadTime == -1) {
            PrefUtils.putLong(AppContext.getContext(), uploadTimeKey + "_SUCCESS", System.currentTimeMillis());
        } else if (System.currentTimeMillis() - successUploadTime >= 24 * 60 * 60 * 1000) {
            // 24 * 60 * 60 * 1000 is 86,400,000 ms; once that has passed, the unsent tags are
            // dropped by overwriting the file with an empty string.
            FileUtils.saveToFile(AppContext.getContext(), adTagFileName, "", false);
        }
    }

    /**
     * Returns the cached Media for keyword in the given tab, or null when keyword is empty or not
     * cached. tab must be non-null, because a switch on a null String throws NullPointerException.
     */
    public Media getMedia(String keyword, String tab) {
        synchronized (GiphyAdTagManager.class) {
            switch (tab) {
                case "popup":
                    if (popupMedia == null || TextUtils.isEmpty(keyword)) {
                        return null;
                    }
                    return popupMedia.get(keyword) != null ? popupMedia.get(keyword) : null;
                case "lighting":
                // Both lighting tab names share one cache.
                case "lighting_suggest":
                    if (lightingMedia == null || TextUtils.isEmpty(keyword)) {
                        return null;
                    }
                    return lightingMedia.get(keyword) != null ? lightingMedia.get(keyword) : null;
                case "emoji_tab":
                    if (emojiTabMedia == null || TextUtils.isEmpty(keyword)) {
                        return null;
                    }
                    return emojiTabMedia.get(keyword) != null ? emojiTabMedia.get(keyword) : null;
                case "gif_tab":
                    if (gifTabMedia == null || TextUtils.isEmpty(keyword)) {
                        return null;
                    }
                    return gifTabMedia.get(keyword) != null ? gifTabMedia.get(keyword) : null;
                case "fb":
                    if (fbMedia == null || TextUtils.isEmpty(keyword)) {
                        return null;
                    }
                    return fbMedia.get(keyword) != null ? fbMedia.get(keyword) : null;
                // Any other tab name falls back to the popup cache, matching putMedia.
                default:
                    if (popupMedia == null || TextUtils.isEmpty(keyword)) {
                        return null;
                    }
                    return popupMedia.get(keyword) != null ? popupMedia.get(keyword) : null;
            }
        }
    }

    /**
     * Uses the same tab-to-cache mapping as getMedia so that a later lookup with the same names
     * finds the entry; an existing entry for keyword is replaced.
     */
    public void putMedia(String keyword, Media media, String tab) {
        synchronized (GiphyAdTagManager.class) {
            switch (tab) {
                case "popup":
                    if (popupMedia == null) {
                        popupMedia = new ArrayMap<>();
                    }

                    popupMedia.put(keyword, media);
                    break;
                case "lighting":
                case "lighting_suggest":
                    if (lightingMedia == null) {
                        lightingMedia = new ArrayMap<>();
                    }

                    lightingMedia.put(keyword, media);
                    break;
                case "emoji_tab":
                    if (emojiTabMedia == null) {
                        emojiTabMedia = new ArrayMap<>();
                    }

                    emojiTabMedia.put(keyword, media);
                    break;
                case "gif_tab":
                    if (gifTabMedia == null) {
                        gifTabMedia = new ArrayMap<>();
                    }

                    gifTabMedia.put(keyword, media);
                    break;
                case "fb":
                    if (fbMedia == null) {
                        fbMedia = new ArrayMap<>();
                    }

                    fbMedia.put(keyword, media);
                    break;
                default:
                    if (popupMedia == null) {
                        popupMedia = new ArrayMap<>();
                    }

                    popupMedia.put(keyword, media);
                    break;
            }
        }
    }

    /**
     * Logs a giphy_ad_search event with the search word and the comma-joined tags. For example,
     * tags [cat, Ad, dog] give "cat,Ad,dog", and with the flag on only cat and dog are buffered
     * because ad is skipped regardless of case.
     */
    public void logSearch(String searchWord, List<String> tags) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("words", searchWord);

        if (tags != null && tags.size() > 0) {
            StringBuffer tagsBuilder = new StringBuffer();
            for (int i = 0; i < tags.size(); i++) {
                tagsBuilder.append(tags.get(i) + ((i < tags.size() - 1) ? "," : ""));
                if (isAdTagEnabled() && !tags.get(i).toLowerCase().equals("ad")) {
                    appendWord(tags.get(i));
                }

            }
            extras.put("tags", tagsBuilder.toString());

            // Restarts the 10-second delay on each search with tags, so a burst of searches
            // triggers one flush 10 seconds after the last one.
            uploadHandler.removeMessages(uploadMessageWhat);
            uploadHandler.sendEmptyMessageDelayed(uploadMessageWhat, 10 * 1000);
        }

        // The event is logged even when tags is null or empty, with only the words extra set.
        TraceLogger.logEventExtras(AppContext.getContext(), "giphy_ad_search", "ad", "item", extras);
    }

    /**
     * Empties all five caches but keeps the map objects.
     */
    public void clearMedia() {
        synchronized (GiphyAdTagManager.class) {
            if (popupMedia != null)
                popupMedia.clear();
            if (lightingMedia != null)
                lightingMedia.clear();
            if (emojiTabMedia != null)
                emojiTabMedia.clear();
            if (gifTabMedia != null)
                gifTabMedia.clear();
            if (fbMedia != null)
                fbMedia.clear();
        }
    }

    /**
     * Reads the remote value only once; only the string "1" enables the feature, and later changes
     * are not picked up by this instance.
     */
    public boolean isAdTagEnabled() {
        if (adTagEnabled == null) {
            adTagEnabled = RemoteConfig.getInstance().getString("giphy_ad_tag", "0").equals("1");
        }
        return adTagEnabled;
    }

    // For GIPHY the key changes once per day
    public ObjectKey createDayKey() {
        ObjectKey dayKey;
        if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.GIPHY) {
            // Whole days since the epoch in UTC: for example, 1,700,000,000,000 ms / 86,400,000
            // gives 19675, so the key changes at each UTC midnight.
            long day = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
            dayKey = new ObjectKey(day);
        } else {
            // Other sources get a constant key, so their signature never changes.
            dayKey = new ObjectKey(1);
        }
        return dayKey;
    }

    /**
     * Uploads tag counts at most once every six hours. The very first call only records a start
     * time, and later calls go ahead once 21,600,000 ms have passed since the stored time.
     */
    public void uploadAdTags() {
        if (uploading || !isAdTagEnabled()) {
            return;
        }

        long uploadTime = PrefUtils.getLong(AppContext.getContext(), uploadTimeKey, -1);
        if (uploadTime == -1) {
            PrefUtils.putLong(AppContext.getContext(), uploadTimeKey, System.currentTimeMillis());
            return;
        }

        if (System.currentTimeMillis() - uploadTime < 6 * 60 * 60 * 1000) {
            return;
        }

        // The time is stored before the request is sent, so a failed upload also waits another six
        // hours.
        PrefUtils.putLong(AppContext.getContext(), uploadTimeKey, System.currentTimeMillis());

        uploading = true;
        // The steps run in order on the io, computation and main executors. A null from the
        // counting step reaches upload, which then only clears uploading.
        TaskChain.getInstance().start(Void.class)
                .then(ExecutorProvider.io(), new TaskChain.ChainStep<String, Class>() {
                    @Override
                    public String work(Class param) {
                        return FileUtils.readText(AppContext.getContext(), adTagFileName);
                    }
                })
                .then(ExecutorProvider.computation(), new TaskChain.ChainStep<String, String>() {
                    @Override
                    public String work(String param) {
                        if (TextUtils.isEmpty(param)) {
                            return null;
                        }

                        // Count how often each tag occurs
                        Map<String, Integer> head = new HashMap<>();
                        // split drops trailing empty strings and the check below skips inner ones,
                        // so "cat&nbsp;dog&nbsp;cat&nbsp;" counts as {cat=2, dog=1}.
                        String[] tags = param.split("&nbsp;");
                        for (String tag : tags) {
                            // Scanning stops once 401 distinct tags are held, and tags after that
                            // point are not counted, even ones already in the map.
                            if (head.size() > 400) {
                                break;
                            }

                            if (!TextUtils.isEmpty(tag)) {
                                int number = head.containsKey(tag) ? head.get(tag) : 0;
                                head.put(tag, ++number);
                            }
                        }
                        try {
                            // LoganSquare turns the map into a JSON object of tag to count; if
                            // that throws, null is returned and no request is made.
                            String jsonBody = LoganSquare.serialize(head);
                            return jsonBody;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return null;
                    }
                })
                .then(ExecutorProvider.main(), new TaskChain.ChainCallback<String>() {
                    public void upload(String jsonBody) {
                        if (!TextUtils.isEmpty(jsonBody)) {
                            RequestBody requestBody = null;
                            try {
                                // If creating the body fails, the flag is cleared so that later
                                // uploads can still run.
                                requestBody = RequestBody.create(MediaType.parse("application/json"), jsonBody);
                            } catch (Exception e) {
                                e.printStackTrace();
                                uploading = false;
                                return;
                            }
                            RequestManager.getInstance().getApi().uploadAdTag(requestBody).enqueue(new Callback<GiphyAdTagResponse>() {
                                @Override
                                public void onFailure(Call<GiphyAdTagResponse> call, Throwable t) {
                                    clearExpiredTags();
                                    uploading = false;
                                }

                                @Override
                                public void onResponse(Call<GiphyAdTagResponse> call, Response<GiphyAdTagResponse> response) {
                                    // Success needs HTTP 200 and a body whose error code is 0;
                                    // only then is the success time stored and the file emptied.
                                    if (response.code() == 200
                                            && response.body() != null
                                            && response.body().getErrorCode() == 0) {
                                        PrefUtils.putLong(AppContext.getContext(), uploadTimeKey + "_SUCCESS", System.currentTimeMillis());
                                        FileUtils.saveToFile(AppContext.getContext(), adTagFileName, "", false);
                                    } else {
                                        // Any other response is handled like a network failure:
                                        // the file is kept unless the last success is at least 24
                                        // hours old.
                                        clearExpiredTags();
                                    }
                                    uploading = false;
                                }
                            });
                        } else {
                            uploading = false;
                        }
                    }

                    @Override
                    public void done(String result) {
                        upload(result);
                    }
                });
    }
}
