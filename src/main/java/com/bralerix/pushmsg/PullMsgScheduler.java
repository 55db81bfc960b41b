package com.bralerix.pushmsg;

import android.content.Context;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.config.AppConfigCache;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.PushMsgConfig;
import com.bralerix.request.RequestManager;
import com.bralerix.util2.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Pulls push messages from the server ("push/pull" under the API base url) for devices push
 * does not reach. A pull is due once the fetch interval of the app config's push section has
 * passed since the last attempt, or its longer interval after a success; the times are kept in
 * preferences and read by loadTimestamps.
 */
public class PullMsgScheduler {

    private static final String PREF_LAST_FETCH = "pull_msg_last_fetch";
    private static final String PREF_LAST_SUCCESS = "pull_msg_last_success";

    private static long lastFetch;
    private static long lastSuccess;
    private static boolean fetching;

    /** Reads the times of the last pull and of the last successful one. */
    public static synchronized void loadTimestamps() {
        Context context = AppContext.getContext();
        lastFetch = PrefUtils.getLong(context, PREF_LAST_FETCH, 0L);
        lastSuccess = PrefUtils.getLong(context, PREF_LAST_SUCCESS, 0L);
    }

    /** Starts a pull when one is due; the answer's messages go to PushNotificationManager. */
    public static synchronized void fetchIfDue() {
        PushMsgConfig config = null;
        AppConfig appConfig = AppConfigCache.getInstance().getConfig();
        if (appConfig != null) {
            config = appConfig.pushMsgConfig;
        }
        long fetchInterval = config != null ? config.getFetchInterval() : PushMsgConfig.DEFAULT_FETCH_INTERVAL;
        long successInterval = config != null ? config.getIntervalAfterSuccess() : PushMsgConfig.DEFAULT_INTERVAL_AFTER_SUCCESS;
        long now = System.currentTimeMillis();
        if (fetching || now - lastFetch < fetchInterval || now - lastSuccess < successInterval) {
            return;
        }
        fetching = true;
        lastFetch = now;
        PrefUtils.putLong(AppContext.getContext(), PREF_LAST_FETCH, now);
        Request request = new Request.Builder()
                .url(RequestManager.getBaseUrl(AppContext.getContext()) + "push/pull")
                .build();
        RequestManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = null;
                try {
                    body = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                } finally {
                    response.close();
                    done(body);
                }
            }
        });
    }

    /** Hands the messages of an answer {"data": [{...}, ...]} on, and records a success. */
    private static void done(String body) {
        List<HashMap> messages = new ArrayList<>();
        boolean success = false;
        if (body != null) {
            try {
                JSONArray data = new JSONObject(body).optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null) {
                        messages.add(toMap(item));
                    }
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        synchronized (PullMsgScheduler.class) {
            fetching = false;
            if (success) {
                lastSuccess = System.currentTimeMillis();
                PrefUtils.putLong(AppContext.getContext(), PREF_LAST_SUCCESS, lastSuccess);
            }
        }
        if (!messages.isEmpty()) {
            PushNotificationManager.getInstance().processPulledMessages(messages);
        }
    }

    private static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
