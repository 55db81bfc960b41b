/*
 * Keeps the keyboard's sticker groups in one JSON file, written and read with LoganSquare, and
 * applies the remote app config to them. Every file read and write takes one shared lock,
 * including the upsert, merge, update and remove steps, which all reload the file, change the list
 * and write the whole list back. Background tasks load the bundled defaults, fetch single groups
 * from the server, scan a local picture folder and report back to weakly held listeners on the
 * main thread. Preference-backed counters, remote-config switches and the last edited field decide
 * when the sticker board opens, with or without a red dot. flushAndSync flushes a disk HTTP cache
 * and, when its interval is due, refreshes every in-memory group from the server.
 */
package com.bralerix.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.inputmethod.latin.LatinIME;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bumptech.glide.Glide;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.config.AppConfigCache;
import com.bralerix.inputmethod.keyboard.pop.KeyboardPopManager;
import com.bralerix.inputmethod.keyboard.pop.flash.FlashEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util2.CryptoUtil;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PrefUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Process-wide singleton, built lazily by getInstance, that registers itself as an app-config
 * listener for its whole lifetime.
 */
public class StickerManager implements AppConfigCache.AppConfigListener {

    /**
     * Static and filled only by the constructor: "1" is always added, and "145" is added only if
     * canShowExtraSticker was true when the singleton was built. Changing that flag later does not
     * update this set.
     */
    public static final HashSet<String> enabledKeys = new HashSet<>(2);

    /**
     * Guards the local info file and the in-memory groups list. Java monitors are reentrant, so
     * methods such as upsertGroup can hold it while calling loadAllGroups and saveAllGroups, which
     * take it again.
     */
    private final Object lock = new Object();

    /**
     * Gates the periodic server refresh of the in-memory groups in flushAndSync.
     */
    private final IntervalPref updatePrefs;
    /**
     * Gates the setting report event that flushAndSync logs.
     */
    private final IntervalPref settingLogPrefs;

    /**
     * In-memory snapshot, separate from the file and filled only by replaceGroups; flushAndSync
     * refreshes the groups it holds.
     */
    private final List<Sticker2.StickerGroup> groups;

    /**
     * Latest stickerNewConfig group from the app config. A config without that field leaves the
     * previous value in place.
     */
    private Sticker2.StickerGroup pendingConfigGroup;
    /**
     * Wall-clock time of the last recordEditorField call, compared against a 5000 ms window.
     */
    private long lastEditTime;
    private long lastFieldId;
    /**
     * elapsedRealtime of the last replaceGroups call; stays 0 until then.
     */
    private long lastLoadTime;
    /**
     * Disk cache keyed by the MD5 of a URL and limited to 50 MiB in the app cache directory.
     */
    private DiskLruCache httpCache;

    /**
     * Defaults to showing labels until refreshLabelDisplay reads the remote value.
     */
    private boolean labelDisplayed = true;

    /**
     * upsertGroup and mergeGroups set this to true; only setSaving sets it back.
     */
    private boolean saving = false;

    public boolean pendingReminder = false;

    /**
     * Order matters here: enabled keys are set first, then the interval prefs, then the current
     * config is applied. The config listener is registered only after that, so later config loads
     * re-run applyConfig.
     */
    public StickerManager() {
        LogUtil.log("xthkb", "Sticker2Manager()");
        initEnabledKeys();

        groups = new ArrayList<>();

        lastLoadTime = 0;

        updatePrefs = new IntervalPref("pref_sitcker2_update");
        settingLogPrefs = new IntervalPref("pref_sticker2_setting_log_report");

        // Applies whatever config is already cached, so the manager does not wait for the next
        // load callback.
        applyConfig(AppConfigCache.getInstance().getConfig());
        AppConfigCache.getInstance().addListener(this);

        // Cache version 1 with one value per entry; 50 * 1024 * 1024 = 52,428,800 bytes is the
        // size limit.
        httpCache = DiskLruCache.create(FileSystem.SYSTEM, FileUtils.getCacheDir(AppContext.getContext()),
                1, 1, 50 * 1024 * 1024L);
    }

    /**
     * volatile so that a thread seeing a non-null reference also sees a fully built instance, as
     * the double-checked lock in getInstance requires.
     */
    private static volatile StickerManager sInstance;

    /**
     * Double-checked locking: the unsynchronized first check skips the class lock once the
     * instance exists, and the second check stops two racing threads from both constructing it.
     */
    public static StickerManager getInstance() {
        if (sInstance == null) {
            synchronized (StickerManager.class) {
                if (sInstance == null) {
                    sInstance = new StickerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sets the extra-sticker flag from the stored app version code. When the version code is 0
     * (not recorded), the flag is forced to 0. For versions 1 to 1659 the flag becomes 1, but only
     * if it is still unset (-1). For 1660 and above the flag is left alone. Example: a stored
     * version of 1500 and no flag gives 1, so canShowExtraSticker returns true.
     */
    public static void initExtraStickerFlag() {
        int versionCode = PrefUtils.getInt(AppContext.getContext(), "PREF_APP_VERSIONCODE", 0);
        if (versionCode == 0) {
            PrefUtils.setInt(AppContext.getContext(), "CAN_SHOW_KIKA_STICKER", 0);
        } else if (1660 > versionCode) {
            if (PrefUtils.getInt(AppContext.getContext(),
                    "CAN_SHOW_KIKA_STICKER",
                    -1) == -1) {
                PrefUtils.setInt(AppContext.getContext(), "CAN_SHOW_KIKA_STICKER", 1);
            }
        }
    }

    /**
     * Does nothing for a null config or one without stickerNewConfig. Otherwise it stores the
     * group and tags each non-null sticker with the source "online", skipping null entries.
     */
    private void applyConfig(AppConfig config) {
        if (config != null && config.stickerNewConfig != null) {
            pendingConfigGroup = config.stickerNewConfig;
            if (pendingConfigGroup.stickers != null && !pendingConfigGroup.stickers.isEmpty()) {
                for (Sticker2 sticker : pendingConfigGroup.stickers) {
                    if (sticker == null) {
                        continue;
                    }
                    sticker.source = "online";
                }
            }
        }
    }

    /**
     * True only when the stored flag is exactly 1; the unset default of -1 and the value 0 both
     * give false.
     */
    public static boolean canShowExtraSticker() {
        return PrefUtils.getInt(AppContext.getContext(), "CAN_SHOW_KIKA_STICKER", -1) == 1;
    }

    public void setSaving(boolean flag) {
        this.saving = flag;
    }

    /**
     * Called on each later config load, so pendingConfigGroup tracks the newest config.
     */
    @Override
    public void onConfigLoaded(AppConfig appConfig) {
        applyConfig(appConfig);
    }

    /**
     * Receives the group list built by LoadStickersTask on the main thread.
     */
    public interface StickerLoadListener {

        void onStickersLoaded(LoadStickersTask task, List<Sticker2.StickerGroup> groups);
    }

    /**
     * Told by SaveStickerGroupTask whether saving its group succeeded; the group passed on failure
     * can be null.
     */
    public interface StickerSaveListener {

        void onGroupSaved(Sticker2.StickerGroup group);

        void onGroupSaveFailed(Sticker2.StickerGroup group);
    }

    /**
     * Logs at error level under a fixed tag; the scan task uses it to print the paths it checks.
     */
    private static void logError(String logMsg) {
        Log.e("Sticker2 emojiMaker", logMsg);
    }

    /**
     * Receives the single-group list built by EmojiDiyScanTask.
     */
    public interface EmojiDiyScanListener {

        void onEmojiDiyScanned(EmojiDiyScanTask task, List<Sticker2.StickerGroup> groups);

    }

    private static void initEnabledKeys() {
        if (canShowExtraSticker()) {
            enabledKeys.add("145");
        }
        enabledKeys.add("1");
    }

    /**
     * Parses the bundled default_stickers raw resource into groups. Any read or parse exception is
     * logged and null is returned, so callers must null-check. The stream is closed in the finally
     * block on both paths. The per-group message is built inside a supplier, so its loop runs only
     * if the logger asks for the text.
     */
    private static List<Sticker2.StickerGroup> loadDefaultStickers() {
        InputStream is = null;
        try {
            is = AppContext.getContext().getResources().openRawResource(R.raw.default_stickers);
            final List<Sticker2.StickerGroup> groups = LoganSquare.parseList(is,
                    Sticker2.StickerGroup.class);
            LogUtil.logVerbose("Sticker2", new LogUtil.MessageSupplier() {
                @Override
                public String getMessage() {
                    StringBuilder builder = new StringBuilder();
                    builder.append("get sticker2group list from R.raw.default_stickers");
                    for (Sticker2.StickerGroup group : groups) {
                        builder.append(group.toString()).append("\n");
                    }
                    return builder.toString();
                }
            });
            return groups;
        } catch (Exception e) {
            LogUtil.logError(e, false);
        } finally {
            FileUtils.closeQuietly(is);
        }
        return null;
    }

    /**
     * Builds one group with key "-2" from image files in the Pictures/EmojiDiy folder on external
     * storage. It always returns a one-element list, even when nothing is found.
     */
    public static class EmojiDiyScanTask extends AsyncTask<Void, Void,
            List<Sticker2.StickerGroup>> {

        /**
         * Weak references let the activity or listener be collected while the scan runs; the
         * result is then dropped.
         */
        private WeakReference<EmojiDiyScanListener> listenerRef;
        private WeakReference<Context> contextRef;

        public EmojiDiyScanTask(Context context, EmojiDiyScanListener listener) {
            contextRef = new WeakReference<>(context);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected List<Sticker2.StickerGroup> doInBackground(Void... params) {
            List<Sticker2.StickerGroup> result = new ArrayList<>();

            Sticker2.StickerGroup emojiDiy = new Sticker2.StickerGroup();
            emojiDiy.key = "-2";

            Context context = contextRef.get();

            final List<Sticker2> stickers = new ArrayList<>();

            // A blank sticker always comes first, so scanned images start at index 1. If no images
            // are found, the group holds only this entry.
            Sticker2 header = new Sticker2();
            stickers.add(header);

            if (context != null) {
                // Both the companion package and the read-storage permission are required; if
                // either is missing, the group keeps only the header.
                if (PackageUtil.isPackageInstalled(context, "com.emoji.android.emojidiy")
                        && PermissionUtils.hasPermission(context,
                        "android.permission.READ_EXTERNAL_STORAGE")) {
                    File sdcard = Environment.getExternalStorageDirectory();
                    if (sdcard.exists()) {
                        logError(sdcard.getAbsolutePath());

                        String emojiDiyPath = sdcard.getAbsolutePath() + "/Pictures/EmojiDiy/";
                        logError(emojiDiyPath);
                        final File emojiDiyFolder = new File(emojiDiyPath);
                        if (emojiDiyFolder.exists()) {
                            // First pass: visible, readable .png or .gif files whose names do not
                            // contain "multi". For example, a.png is taken here, a_multi.gif waits
                            // for the second pass, and a.jpg is never taken.
                            final File[] files = emojiDiyFolder.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File file) {
                                    return file.isFile() &&
                                            !file.isHidden() &&
                                            file.canRead() &&
                                            (file.getName().endsWith(".png") ||
                                                    file.getName()
                                                            .endsWith(".gif")) &&
                                            !file.getName().contains("multi");
                                }
                            });

                            for (File file : files) {
                                Sticker2 sticker = new Sticker2();
                                Sticker2.Image image = new Sticker2.Image();
                                // Every single-image sticker gets a fixed size of 458 by 270
                                // rather than the file's real size.
                                image.height = 270;
                                image.width = 458;
                                image.url = file.getAbsolutePath();
                                sticker.image = image;
                                sticker.preview = image;
                                stickers.add(sticker);
                            }

                            // Second pass: the same filter, but only names containing "multi".
                            // These are added after all single images and carry no size.
                            final File[] multiFiles = emojiDiyFolder.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File file) {
                                    return file.isFile() &&
                                            !file.isHidden() &&
                                            file.canRead() &&
                                            (file.getName().endsWith(".png") ||
                                                    file.getName()
                                                            .endsWith(".gif")) &&
                                            file.getName().contains("multi");
                                }
                            });
                            for (File file : multiFiles) {
                                Sticker2 sticker = new Sticker2();
                                Sticker2.Image image = new Sticker2.Image();
                                image.url = file.getAbsolutePath();
                                sticker.image = image;
                                sticker.preview = image;
                                stickers.add(sticker);
                            }
                        }
                    }
                }
            }

            // The list is attached to the group only after both passes, keeping the order header,
            // single images, multi images.
            emojiDiy.stickers = stickers;

            result.add(emojiDiy);
            return result;
        }

        /**
         * Runs on the main thread. If the listener has been collected, the result is silently
         * dropped.
         */
        @Override
        protected void onPostExecute(List<Sticker2.StickerGroup> stickerGroupList) {
            super.onPostExecute(stickerGroupList);
            if (listenerRef != null) {
                EmojiDiyScanListener listener = listenerRef.get();

                if (listener != null) {
                    listener.onEmojiDiyScanned(this, stickerGroupList);
                }
            }
        }
    }

    /**
     * Builds the full group list by combining the stored file, the bundled defaults and,
     * optionally, one group fetched by key. It persists any change before reporting the list.
     */
    public static class LoadStickersTask extends AsyncTask<Void, Void,
            List<Sticker2.StickerGroup>> {

        private WeakReference<StickerLoadListener> listenerRef;
        private WeakReference<Context> contextRef;
        /**
         * When true, the bundled defaults overwrite stored groups with the same key; when false,
         * only defaults whose key is not stored are added.
         */
        private boolean replaceDefaults;
        /**
         * Optional key of a group that is fetched from the server and placed first when it is not
         * already stored.
         */
        private String groupKey;

        public LoadStickersTask(Context context, StickerLoadListener listener) {
            this(context, listener, false);
        }

        public LoadStickersTask(Context context, StickerLoadListener listener,
                boolean replaceDefaults) {
            contextRef = new WeakReference<>(context);
            listenerRef = new WeakReference<>(listener);
            this.replaceDefaults = replaceDefaults;
        }

        public LoadStickersTask(Context context, StickerLoadListener listener,
                boolean replaceDefaults, String groupKey) {
            contextRef = new WeakReference<>(context);
            listenerRef = new WeakReference<>(listener);
            this.replaceDefaults = replaceDefaults;
            this.groupKey = groupKey;
        }

        @Override
        protected List<Sticker2.StickerGroup> doInBackground(Void... params) {
            Sticker2.StickerGroup linkGroup = null;
            if (!TextUtils.isEmpty(groupKey)) {
                linkGroup = getInstance().fetchGroupRemote(groupKey);
            }
            Context context = contextRef.get();
            List<Sticker2.StickerGroup> result = new ArrayList<>();
            if (context != null) {
                List<Sticker2.StickerGroup> defalutGroups = loadDefaultStickers();
                // mergeGroups puts the defaults at the front and removes stored groups with the
                // same keys; the result is then read back from the file.
                if (replaceDefaults) {
                    if (defalutGroups != null) {
                        getInstance().mergeGroups(context, defalutGroups);
                    }
                    result.addAll(getInstance().loadAllGroups(context));
                } else {
                    List<Sticker2.StickerGroup> localGroups
                            = getInstance().loadAllGroups(context);
                    List<Sticker2.StickerGroup> newGroups = new ArrayList<>();
                    // Example: defaults [A,B] with stored [B,C] gives newGroups [A]. That becomes
                    // [A,B,C] and is merged and returned. If every default key is already stored,
                    // nothing is written.
                    for (int i = 0; defalutGroups != null && i < defalutGroups.size(); i++) {
                        boolean found = false;
                        for (int j = 0; j < localGroups.size(); j++) {
                            if (defalutGroups.get(i).key.equals(localGroups.get(j).key)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            newGroups.add(defalutGroups.get(i));
                        }
                    }
                    if (newGroups.size() > 0) {
                        newGroups.addAll(localGroups);
                        // newGroups already holds all stored groups, so the merge removes each
                        // stored group and writes the list back in the new order.
                        getInstance().mergeGroups(context, newGroups);
                        result.addAll(newGroups);
                    } else {
                        result.addAll(localGroups);
                    }
                }
            }
            // The fetched group is prepended and saved only when its key is absent; a stored group
            // with that key is kept as it is. If the context is gone, the application context is
            // used for the save.
            if (linkGroup != null) {
                boolean isContained = false;
                for (Sticker2.StickerGroup group : result) {
                    if (group.key.equals(linkGroup.key)) {
                        isContained = true;
                        break;
                    }
                }
                if (!isContained) {
                    result.add(0, linkGroup);
                    getInstance().saveGroup(context != null ? context : AppContext.getContext(),
                            linkGroup);
                }
            }
            return result;
        }

        /**
         * Delivers the list on the main thread, or drops it if the listener has been collected.
         */
        @Override
        protected void onPostExecute(List<Sticker2.StickerGroup> stickerGroupList) {
            super.onPostExecute(stickerGroupList);
            if (listenerRef != null) {
                StickerLoadListener listener = listenerRef.get();

                if (listener != null) {
                    listener.onStickersLoaded(this, stickerGroupList);
                }
            }
        }

    }

    /**
     * Saves one group to the local file. The group is either passed in ready-made or fetched from
     * the server by key in the background.
     */
    public static class SaveStickerGroupTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<StickerSaveListener> listenerRef;
        private WeakReference<Context> contextRef;
        private String groupKey;
        private Sticker2.StickerGroup group;

        public SaveStickerGroupTask(Context context, Sticker2.StickerGroup stickerGroup,
                StickerSaveListener listener) {
            contextRef = new WeakReference<>(context);
            group = stickerGroup;
            listenerRef = new WeakReference<>(listener);
        }

        /**
         * Key-only form: the group is fetched in doInBackground, so it can still be null when
         * onPostExecute runs.
         */
        public SaveStickerGroupTask(Context context, String group, StickerSaveListener listener) {
            contextRef = new WeakReference<>(context);
            groupKey = group;
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Fetches only when no group object was given; a failed fetch leaves the group null
            // and the result false.
            if (group == null && groupKey != null) {
                group = getInstance().fetchGroupRemote(groupKey);
            }

            boolean result = false;
            if (contextRef != null) {
                Context context = contextRef.get();
                // The save is skipped, and the task reports failure, when the context has been
                // collected or no group is available.
                if (context != null && group != null) {
                    result = getInstance().saveGroup(context, group);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (listenerRef != null) {
                StickerSaveListener listener = listenerRef.get();

                if (listener != null) {
                    if (isSuccess) {
                        listener.onGroupSaved(group);
                        // preload the group icon
                        final AppCompatImageView view = new AppCompatImageView(AppContext.getContext());
                        // Converts 24 dp to pixels; at a density of 3.0 that is 72 px. An
                        // off-screen view of that size lets Glide load the icon once, right after
                        // the save succeeds.
                        final int a2dpi = DensityUtils.dpToPx(AppContext.getContext(), 24.0F);
                        ViewGroup.LayoutParams layoutParams =
                                new ViewGroup.LayoutParams(a2dpi, a2dpi);
                        view.setLayoutParams(layoutParams);
                        Glide.with(AppContext.getContext()).load(group.icon).into(view);
                    } else {
                        listener.onGroupSaveFailed(group);
                    }
                }
            }
        }

    }

    /**
     * True only when an editor is active, the last recordEditorField call was less than 5000 ms
     * ago by the wall clock, and the current field id matches the recorded one. Example: recorded
     * at t and checked at t + 3 s in the same field gives true; checked at t + 6 s gives false.
     */
    private boolean isSameRecentField() {
        EditorInfo currentEditorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        if (currentEditorInfo == null) {
            return false;
        }

        boolean isRecentValidField = System.currentTimeMillis() - lastEditTime < 5000;
        return isRecentValidField && lastFieldId == currentEditorInfo.fieldId;
    }

    /**
     * Scans from the end and removes only the last group whose key matches, then returns 1, or 0
     * if none matched. The file is rewritten in both cases.
     */
    public int removeGroupByKey(Context context, String key) {
        int result = 0;
        synchronized (lock) {
            List<Sticker2.StickerGroup> groups = loadAllGroups(context);
            for (int i = groups.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(groups.get(i).key, key)) {
                    groups.remove(i);

                    result = 1;
                    break;
                }
            }

            saveAllGroups(context, groups);
        }

        return result;
    }

    /**
     * Reads and parses the file on every call, with no use of the in-memory list. A missing or
     * unparseable file gives an empty list, never null.
     */
    public List<Sticker2.StickerGroup> loadAllGroups(Context context) {
        synchronized (lock) {
            if (LogUtil.isVerboseLoggable("Sticker2")) {
                Log.v("Sticker2", "queryAll->load sticker2 groups from disk");
            }

            LogUtil.log("xthkb", "Sticker2Manager queryAll()");

            long start = SystemClock.elapsedRealtime();

            File file = FileUtils.getFile(context, ".sticker2_local_info");
            List<Sticker2.StickerGroup> result = new ArrayList<>();

            if (FileUtils.exists(file)) {
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    result.addAll(LoganSquare.parseList(is, Sticker2.StickerGroup.class));
                } catch (Exception e) {
                    LogUtil.logError("Sticker2", e, false);
                } finally {
                    FileUtils.closeQuietly(is);
                }
            }

            long end = SystemClock.elapsedRealtime();
            if (LogUtil.isVerboseLoggable("Sticker2")) {
                Log.v("Sticker2",
                        String.format("queryAll->done, size [%1$s], cost [%2$s]",
                                result.size(), end - start));
            }
            // When extra stickers are not allowed, the first group keyed "145" is dropped from the
            // returned list only; the file is unchanged. The break right after remove stops the
            // for-each loop from throwing ConcurrentModificationException.
            if (!canShowExtraSticker()) {
                for (Sticker2.StickerGroup group : result) {
                    if (group.key.equals("145")) {
                        result.remove(group);
                        break;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Looks up the MD5 of the URL. It returns null when there is no cache, on a miss, or on an
     * IOException. The caller owns any returned Snapshot, which is Closeable.
     */
    public DiskLruCache.Snapshot getCachedResponse(String url) {
        String key = CryptoUtil.md5String(url);
        if (httpCache != null) {
            try {
                return httpCache.get(key);
            } catch (IOException e) {
            }
        }

        return null;
    }

    /**
     * Stored in preferences and read back by getUnreadCount and hasUnreadStickers.
     */
    public void saveUnreadCount(int count) {
        PrefUtils.setInt(AppContext.getContext().getApplicationContext(),
                "sticker2_unread_stickers_count",
                count);
    }

    /**
     * Copies the given groups into this manager's own list, so later changes to the argument list
     * are not seen here. It also records the time of the load.
     */
    public void replaceGroups(List<Sticker2.StickerGroup> groupsList) {
        synchronized (lock) {
            groups.clear();
            groups.addAll(groupsList);

            lastLoadTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Insert mode: a stored group with the same key is replaced where it is; a new key goes to the
     * front.
     */
    public boolean saveGroup(Context context, Sticker2.StickerGroup group) {
        return upsertGroup(context, group, true);
    }

    /**
     * With isInsert true, stored [A,B,C] and B' gives [A,B',C], and an unknown D gives [D,A,B,C].
     * With isInsert false, B' gives [B',A,C]. A null group returns false before the saving flag or
     * the file is touched.
     */
    public boolean upsertGroup(Context context, Sticker2.StickerGroup group, boolean isInsert) {
        if (group == null) {
            return false;
        }

        // Set before the lock is taken and never cleared here.
        setSaving(true);

        synchronized (lock) {
            if (LogUtil.isVerboseLoggable("Sticker2")) {
                Log.v("Sticker2", "save->stickerGroup." + group.key);
            }

            LogUtil.log("xthkb", "Sticker2Manager save()=" + isInsert);

            long start = SystemClock.elapsedRealtime();

            // Works on a fresh copy read from disk; this local list hides the in-memory groups
            // field.
            List<Sticker2.StickerGroup> groups = loadAllGroups(context);

            int existIndex = -1;
            for (int i = 0, size = groups.size(); i < size; i++) {
                if (TextUtils.equals(groups.get(i).key, group.key)) {
                    existIndex = i;

                    if (isInsert) {
                        groups.set(i, group);
                    } else {
                        groups.remove(i);
                    }
                    break;
                }
            }

            // without isInsert the group is moved to the front
            if (!isInsert || existIndex == -1) {
                groups.add(0, group);
            }

            boolean result = saveAllGroups(context, groups);

            long end = SystemClock.elapsedRealtime();
            if (LogUtil.isVerboseLoggable("Sticker2")) {
                Log.v("Sticker2",
                        String.format("save->stickerGroup.%1$s, cost %2$s", group.key, end - start));
            }

            return result;
        }

    }

    /**
     * Rewrites the whole file from the given list. The old file is deleted first, so when
     * createFile fails the method returns false with no file left. Any serialization exception is
     * logged and gives false.
     */
    public boolean saveAllGroups(Context context, final List<Sticker2.StickerGroup> groups) {
        synchronized (lock) {
            LogUtil.log("xthkb", "Sticker2Manager saveAll()");

            File file = FileUtils.getFile(context, ".sticker2_local_info");

            FileUtils.deleteFile(file);

            try {
                FileUtils.createFile(file);
            } catch (IOException e) {
                return false;
            }

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                LoganSquare.serialize(groups, os, Sticker2.StickerGroup.class);
                // This runs after serialize, so it removes the "145" group only from the caller's
                // list, not from the file that was just written.
                if (!canShowExtraSticker()) {
                    for (Sticker2.StickerGroup group : groups) {
                        if (group.key.equals("145")) {
                            groups.remove(group);
                            break;
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                LogUtil.logError("Sticker2", e, false);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }

            return false;
        }
    }

    /**
     * Same pattern as removeGroupByKey, but matches on packageName. TextUtils.equals treats two
     * nulls as equal, so a null packageName matches a group whose packageName is null.
     */
    public int removeGroupByPackage(Context context, String packageName) {
        int result = 0;
        synchronized (lock) {
            List<Sticker2.StickerGroup> groups = loadAllGroups(context);
            for (int i = groups.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(groups.get(i).packageName, packageName)) {
                    groups.remove(i);

                    result = 1;
                    break;
                }
            }

            saveAllGroups(context, groups);
        }

        return result;
    }

    /**
     * Blocking Retrofit call, so it must not run on the main thread, where Android rejects network
     * access. It returns the body's data on a 2xx response and null on a non-success code or an
     * IOException. The elapsed time is logged only when verbose logging is on.
     */
    public Sticker2.StickerGroup fetchGroupRemote(String groupKey) {
        long start = SystemClock.elapsedRealtime();
        Call<ResultData<Sticker2.StickerGroup>> call = RequestManager.getInstance()
                .getApi().fetchStickerGroup(groupKey);
        try {
            Response<ResultData<Sticker2.StickerGroup>> result = call.execute();
            if (result.isSuccessful()) {
                Sticker2.StickerGroup group = result.body().data;
                if (LogUtil.isVerboseLoggable("Sticker2")) {
                    long end = SystemClock.elapsedRealtime();
                    Log.v("Sticker2", String
                            .format("fetch stickerGroup from remote, result \n %1$s" + "\ncost %2$s",
                                    group.toString(), String.valueOf(end - start)));
                }
                return group;
            }
        } catch (IOException e) {
            LogUtil.logError("Sticker2", e, false);
        }
        if (LogUtil.isVerboseLoggable("Sticker2")) {
            long end = SystemClock.elapsedRealtime();
            Log.v("Sticker2",
                    String.format("fetch stickerGroup from remote failed, " + "\ncost %1$s",
                            String.valueOf(end - start)));
        }
        return null;
    }

    /**
     * Stored in preferences and read back by getLastUpdateId.
     */
    public void saveLastUpdateId(int id) {
        PrefUtils.setInt(AppContext.getContext().getApplicationContext(),
                "sticker2_unread_stickers_last_update_id",
                id);
    }

    /**
     * Hiding is always posted. Showing is posted only when FlashPopManager reports ready;
     * otherwise nothing is posted.
     */
    public void postButtonVisibility(boolean visible) {
        if (!visible) {
            EventBus.getDefault().post(new FlashEvent(FlashEvent.Action.BtnGone));
            return;
        }
        if (!FlashPopManager.getInstance().isReady()) {
            return;
        }
        EventBus.getDefault().post(new FlashEvent(FlashEvent.Action.BtnVisible));
    }

    /**
     * Holds the lock so the delete cannot run in the middle of a load or save.
     */
    public boolean deleteLocalInfo(Context context) {
        synchronized (lock) {
            File file = FileUtils.getFile(context, ".sticker2_local_info");
            return FileUtils.deleteFile(file);
        }
    }

    /**
     * Replaces the first stored group with the same key and never inserts. An unknown key still
     * rewrites the file unchanged. The server refresh in flushAndSync calls this from its
     * callbacks.
     */
    public boolean updateGroup(Context context, Sticker2.StickerGroup group) {
        synchronized (lock) {
            if (LogUtil.isVerboseLoggable("Sticker2")) {
                Log.v("Sticker2", "update->stickerGroup." + group.key);
            }
            long start = SystemClock.elapsedRealtime();

            List<Sticker2.StickerGroup> groups = loadAllGroups(context);

            for (int i = 0, size = groups.size(); i < size; i++) {
                if (TextUtils.equals(groups.get(i).key, group.key)) {
                    groups.set(i, group);
                    break;
                }
            }

            long end = SystemClock.elapsedRealtime();
            if (LogUtil.isVerboseLoggable("Sticker2")) {
                Log.v("Sticker2", String.format("update->done.%1$s cost %2$sms", group.key, end - start));
            }
            boolean result = saveAllGroups(context, groups);
            return result;
        }
    }

    /**
     * Removes every stored group whose key matches any update, then puts the updates at the front
     * in their given order. Example: stored [A,B,C] with updates [C',D] gives [C',D,A,B].
     */
    public boolean mergeGroups(Context context, List<Sticker2.StickerGroup> updateGroups) {
        setSaving(true);
        synchronized (lock) {
            if (LogUtil.isVerboseLoggable("Sticker2")) {
                Log.v("Sticker2", "save->stickerGroups." + updateGroups.size());
            }

            long start = SystemClock.elapsedRealtime();

            List<Sticker2.StickerGroup> groups = loadAllGroups(context);
            int originSize = groups.size();
            int updateCount = updateGroups.size();

            // Walks backwards so removing index i does not shift the indices still to be visited.
            for (int i = originSize - 1; i >= 0; i--) {
                Sticker2.StickerGroup localGroup = groups.get(i);
                for (int j = 0; j < updateCount; j++) {
                    if (TextUtils.equals(localGroup.key, updateGroups.get(j).key)) {
                        groups.remove(i);
                        break;
                    }
                }
            }

            groups.addAll(0, updateGroups);
            boolean result = saveAllGroups(context, groups);

            long end = SystemClock.elapsedRealtime();
            if (LogUtil.isVerboseLoggable("Sticker2")) {
                Log.v("Sticker2",
                        String.format("save->stickerGroup.%1$s, cost %2$s", updateGroups.size(),
                                end - start));
            }

            return result;
        }
    }

    /**
     * Builds a five-column cursor with one row per stored group. It returns null, not an empty
     * cursor, when there are no groups.
     */
    public Cursor queryCursor(Context context) {
        List<Sticker2.StickerGroup> groups = loadAllGroups(context);
        if (groups != null && groups.size() > 0) {
            MatrixCursor matrixCursor = new MatrixCursor(
                    new String[] { "key", "name", "icon", "icon_big", "description" });
            for (Sticker2.StickerGroup group : groups) {
                matrixCursor.addRow(new Object[] { group.key, group.name, group.icon, group.iconBig,
                        group.description });
            }
            return matrixCursor;
        }
        return null;
    }

    /**
     * Reads the file and returns the first group with a matching key, or null.
     */
    public Sticker2.StickerGroup findGroup(Context context, String groupKey) {
        List<Sticker2.StickerGroup> groups = loadAllGroups(context);
        if (groups != null && groups.size() > 0) {
            for (Sticker2.StickerGroup group : groups) {
                if (TextUtils.equals(group.key, groupKey)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Runs three independent steps: it flushes the HTTP cache, logs the setting report when that
     * interval is due, and refreshes the in-memory groups from the server when the update interval
     * is due.
     */
    public void flushAndSync() {
        if (httpCache != null) {
            try {
                httpCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Marked done before the event is logged, so the event is counted once per interval.
        if (settingLogPrefs.isDue()) {
            settingLogPrefs.markDone();
            TraceLogger.logEvent(AppContext.getContext(),
                    "sticker2_manager",
                    "sticker2_setting_daily_report",
                    "item");
        }

        // Uses the in-memory list, so nothing is refreshed until replaceGroups has supplied
        // groups.
        if (groups != null && groups.size() > 0) {
            if (updatePrefs.isDue()) {
                // Marked done before any request is sent, so a failed refresh is not retried until
                // the next interval.
                updatePrefs.markDone();

                TaskChain.getInstance().from(groups)
                        .then(ExecutorProvider.getExecutor(),
                                new TaskChain.ChainStep<Void,
                                        List<Sticker2.StickerGroup>>() {
                            @Override
                            public Void work(List<Sticker2.StickerGroup> input) {
                                // The lock is held only while requests are queued. Each response
                                // arrives later on its callback and takes the lock again through
                                // updateGroup.
                                synchronized (lock) {
                                    for (Sticker2.StickerGroup group : groups) {
                                        // Null groups and groups with empty keys are skipped, so
                                        // no request is made for them.
                                        if (group != null && !TextUtils.isEmpty(group.key)) {
                                            RequestManager.getInstance()
                                                    .getApi()
                                                    .fetchStickerGroup(group.key)
                                                    .enqueue(new RequestManager
                                                            .RequestCallback<ResultData<Sticker2.StickerGroup>>() {
                                                        @Override
                                                        public void success(
                                                                Response<ResultData<Sticker2.StickerGroup>> response,
                                                                ResultData<Sticker2.StickerGroup> data) {
                                                            // Only a non-null payload replaces the stored group,
                                                            // and only if that key is already in the file.
                                                            if (data != null && data.data != null) {
                                                                updateGroup(AppContext.getContext(),
                                                                        data.data);
                                                            }
                                                        }
                                                    });
                                        }
                                    }

                                    return null;
                                }
                            }
                        })
                        .finish(ExecutorProvider.getExecutor(), result -> { });
            }
        }
    }

    /**
     * Sets a preference flag; no method here reads it back.
     */
    public void markFreshUser(Context context) {
        PrefUtils.setBoolean(context, "sticker2_fresh_user", true);
    }

    /**
     * A remote value of 0, which is also the default, shows labels; any other value hides them.
     * The result is cached for isLabelDisplayed.
     */
    public boolean refreshLabelDisplay() {
        int result = RemoteConfig.getInstance().getInt("sticker2_label_display",
                0);
        labelDisplayed = (result == 0);
        return labelDisplayed;
    }

    public boolean isLabelDisplayed() {
        return labelDisplayed;
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Returns whether any keyboard pop is showing right now.
     */
    public boolean isPopupEnabled() {
        return KeyboardPopManager.getInstance().isAnyPopShowing();
    }

    /**
     * Only the exact string "1" enables this; the default "0" and any other value disable it.
     */
    public boolean isNewStickerEnabled() {
        String enabled = RemoteConfig.getInstance()
                .getString("new_sticker2", "0");
        return enabled.equals("1");
    }

    /**
     * Maps the remote list-layout switch to "list", or to "grid" otherwise.
     */
    public String getLayoutType() {
        if (isListItemLayout()) {
            return "list";
        } else {
            return "grid";
        }
    }

    public boolean isListItemLayout() {
        String enabled = RemoteConfig.getInstance()
                .getString("new_sticker2_list_item_layout", "0");
        return enabled.equals("1");
    }

    /**
     * Only the exact remote string "1" enables reminding.
     */
    public boolean isRemindingEnabled() {
        String enabled = RemoteConfig.getInstance().getString("sticker2_reminding", "0");
        return enabled.equals("1");
    }

    public boolean hasUnreadStickers() {
        return getUnreadCount() > 0;
    }

    public int getUnreadCount() {
        return PrefUtils.getInt(AppContext.getContext().getApplicationContext(),
                "sticker2_unread_stickers_count",
                0);
    }

    public int getLastUpdateId() {
        return PrefUtils.getInt(AppContext.getContext().getApplicationContext(),
                "sticker2_unread_stickers_last_update_id",
                0);
    }

    /**
     * Opens the sticker board only when the current field is the one recorded less than 5 s ago
     * and external storage is available. The red_dot extra is true only when reminding is enabled
     * and the unread count is above 0.
     */
    public void notifyStickerEntry() {
        if (isSameRecentField()) {
            if (DeviceUtils.isExternalStorageAvailable()) {
                Intent intent = new Intent();
                intent.putExtra("red_dot", isRemindingEnabled() && hasUnreadStickers());

                KeyboardUiUtil.openModule(ModuleType.BOARD_STICKER, intent);
            }
        }
    }

    /**
     * The time is always updated, but the field id is updated only when an editor is active, so a
     * later isSameRecentField can still compare against an older field id.
     */
    public void recordEditorField() {
        LatinIME latinIME = LatinIME.getInstance();
        EditorInfo currentEditorInfo = latinIME.getCurrentInputEditorInfo();
        lastEditTime = System.currentTimeMillis();
        if (currentEditorInfo != null) {
            lastFieldId = currentEditorInfo.fieldId;
        }
    }

}
