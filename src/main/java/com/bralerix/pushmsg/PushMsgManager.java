package com.bralerix.pushmsg;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.util2.PrefUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers, across restarts, which push messages have been shown, which arrived through the
 * pull channel, and when a notification was last posted. Ids are kept as comma-separated lists in
 * the preferences; each list keeps the newest MAX_IDS ids.
 */
public class PushMsgManager {

    private static final String PREF_SHOWN_IDS = "push_msg_shown_ids";
    private static final String PREF_PULL_IDS = "push_msg_pull_ids";
    private static final String PREF_LAST_SHOWN_TIME = "push_msg_last_shown_time";
    private static final int MAX_IDS = 100;

    private static PushMsgManager sInstance;

    private PushMsgManager() {
    }

    public static synchronized PushMsgManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushMsgManager();
        }
        return sInstance;
    }

    /** Records that a notification was posted now. */
    public void recordShownTime(Context context) {
        PrefUtils.putLong(context, PREF_LAST_SHOWN_TIME, System.currentTimeMillis());
    }

    /** Records that the message pubId has been shown. */
    public synchronized void recordShown(Context context, int pubId) {
        addId(context, PREF_SHOWN_IDS, pubId);
    }

    public synchronized boolean hasShownId(Context context, int pubId) {
        return readIds(context, PREF_SHOWN_IDS).contains(String.valueOf(pubId));
    }

    /** Records that the message pubId came through the pull channel. */
    public synchronized void addPullHistory(Context context, int pubId) {
        addId(context, PREF_PULL_IDS, pubId);
    }

    public synchronized boolean isInPullHistory(Context context, int pubId) {
        return readIds(context, PREF_PULL_IDS).contains(String.valueOf(pubId));
    }

    private static Set<String> readIds(Context context, String key) {
        Set<String> ids = new LinkedHashSet<>();
        String stored = PrefUtils.getString(context, key, "");
        if (!TextUtils.isEmpty(stored)) {
            for (String id : stored.split(",")) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static void addId(Context context, String key, int pubId) {
        Set<String> ids = readIds(context, key);
        String id = String.valueOf(pubId);
        ids.remove(id);
        ids.add(id);
        while (ids.size() > MAX_IDS) {
            ids.remove(ids.iterator().next());
        }
        PrefUtils.putString(context, key, TextUtils.join(",", ids));
    }
}
