/*
 * Replaces emoji in rendered text with per-app image sets when the keyboard is typing into an app
 * that has its own style. syncRemoteConfigs compares the remote list of app styles with the list
 * saved in preferences and queues downloads for new or newer entries. StyleExtractTask unpacks
 * each finished download, and its result rewrites the saved list. isStyleActive picks the style
 * folder for the current editor's package, and buildStyledText then maps each emoji to a PNG in
 * that folder through a bitmap cache. configLock guards the two config lists, bitmapLock guards
 * the cache, and init must run before anything reads the saved list.
 */
package com.bralerix.inputmethod.keyboard.ui.module;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kikatech.config.RemoteConfig;
import com.bralerix.application.AppContext;
import com.bralerix.download.core.DownloadInfo;
import com.bralerix.download.core.DownloadListener;
import com.bralerix.download.core.DownloadManager;
import com.bralerix.download.core.DownloadTask;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.model.app.ConfigSticker2;
import com.bralerix.model.app.ConfigSticker2.EmojiAppStyleConfig;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.FileUtils;

import im.amomo.andun7z.AndUn7z;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmojiAppStyleManager {
    private static EmojiAppStyleManager instance = null;
    /**
     * Guards cachedConfigs and remoteConfigs, which the sync, the extraction callbacks and
     * isStyleActive read or replace.
     */
    private Object configLock = new Object();
    private SharedPreferences prefs;
    private boolean initialized;
    /**
     * Folder of the active app's images; empty until isStyleActive or setStyleDir sets it.
     */
    private String styleDir = "";
    /**
     * Package whose style is active; it keeps the last matching package when the editor moves to
     * an app with no style.
     */
    private String currentPackage = "";
    private Object bitmapLock = new Object();
    /**
     * Keyed by file name only, not by folder, so it must be emptied whenever the active package
     * changes, which isStyleActive does.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Saved list of apps whose images have been unpacked; read from preferences and rewritten
     * after each successful extraction.
     */
    private EmojiAppStyleConfigs cachedConfigs;
    /**
     * Latest list parsed from remote config. Only syncRemoteConfigs sets it, and it does so before
     * any download is queued, so extraction callbacks can rely on it.
     */
    private EmojiAppStyleConfigs remoteConfigs;

    @JsonObject
    public static class EmojiAppStyleConfigs {
        @JsonField(name = {"emoji_app_style_config"})
        public List<ConfigSticker2.EmojiAppStyleConfig> apps;
    }

    public static class EmojiStyleDownload {
        /**
         * Base name for both the downloaded ".7z" file and the temporary folder it is unpacked
         * into; appName "pkg" gives "pkg_download".
         */
        public String archiveName;
        public String appName;
        public String url;
    }

    /**
     * The second value of the result pair is the 7z extractor's return code, or -1 when a computed
     * path fails the containment check.
     */
    public class StyleExtractTask extends AsyncTask<Void, Void, Pair<Integer, Integer>> {
        private EmojiStyleDownload style;
        private DownloadInfo archive;

        public StyleExtractTask(DownloadInfo archive, EmojiStyleDownload style) {
            this.style = style;
            this.archive = archive;
        }

        @Override
        protected Pair<Integer, Integer> doInBackground(Void... voids) {
            return extractArchive(voids);
        }

        // Unpacks the downloaded 7z archive into the folder named after the app; first is 0 on success.
        protected Pair<Integer, Integer> extractArchive(Void... voids) {
            String fileName = this.archive.getSavePath();
            String path = FileUtils.getDir(AppContext.getContext(), "emojiimagesdir").getAbsolutePath();
            File dstFolder = new File(path + "/" + this.style.archiveName);
            File dir = new File(path + "/" + this.style.appName);
            // Canonical paths are compared, so an app name containing "../" or separators cannot
            // place files outside the images folder.
            if (!isInsideDir(new File(path), dstFolder) || !isInsideDir(new File(path), dir)) {
                FileUtils.deleteFile(fileName);
                return new Pair(Integer.valueOf(1), Integer.valueOf(-1));
            }
            FileUtils.prepareDir(dstFolder);
            int result = AndUn7z.extract7z(fileName, dstFolder.getAbsolutePath());
            if (result != 0) {
                // Every failure path deletes the archive, so a retry at the next sync downloads it
                // again from scratch.
                FileUtils.deleteFile(fileName);
                FileUtils.deleteDir(dstFolder);
                return new Pair(Integer.valueOf(1), Integer.valueOf(result));
            }
            File[] files = dstFolder.listFiles();
            if (files == null || files.length == 0) {
                FileUtils.deleteFile(fileName);
                FileUtils.deleteDir(dstFolder);
                return new Pair(Integer.valueOf(1), Integer.valueOf(result));
            }
            // The old images are removed only once the new archive has unpacked to at least one
            // file, so a bad download leaves the previous set usable.
            FileUtils.deleteDir(dir);
            // Only the top-level entries listed in the temporary folder are handed to copyFile.
            for (File f : files) {
                FileUtils.copyFile(f, new File(dir + "/" + f.getName()), true);
            }
            FileUtils.deleteFile(fileName);
            FileUtils.deleteDir(dstFolder);
            return new Pair(Integer.valueOf(0), Integer.valueOf(result));
        }

        @Override
        protected void onPostExecute(Pair<Integer, Integer> status) {
            onExtractResult(status);
        }

        /**
         * Runs on the main thread. After a successful extraction, this app's remote entry is saved
         * and adopted, and the other remote apps keep their cached entries. An app whose update
         * failed is thus unchanged, still looks outdated and is retried at the next sync.
         */
        protected void onExtractResult(Pair<Integer, Integer> status) {
            if (status.first.intValue() == 0) {
                synchronized (EmojiAppStyleManager.this.configLock) {
                    EmojiAppStyleConfigs current = new EmojiAppStyleConfigs();
                    current.apps = new ArrayList<>();
                    EmojiAppStyleConfigs cachedList = EmojiAppStyleManager.this.cachedConfigs;
                    // Iterating the remote list drops apps that are no longer configured remotely.
                    // Example: remote [A v3, B v2], saved [A v2, B v2, C v1], and A's extraction
                    // succeeds; the new list is [A v3, B v2]. A remote app with neither a fresh
                    // extraction nor a saved entry is left out, so isStyleActive won't match it
                    // yet.
                    for (EmojiAppStyleConfig remote : EmojiAppStyleManager.this.remoteConfigs.apps) {
                        EmojiAppStyleConfig kept = remote.appName.equals(this.style.appName) ? remote : null;
                        if (kept == null && cachedList != null && cachedList.apps != null) {
                            // The loop does not break, so with duplicate names in the saved list
                            // the last match wins.
                            for (EmojiAppStyleConfig cached : cachedList.apps) {
                                if (remote.appName.equals(cached.appName)) {
                                    kept = cached;
                                }
                            }
                        }
                        if (kept != null) {
                            current.apps.add(kept);
                        }
                    }
                    EmojiAppStyleManager.this.saveConfigs(current);
                    // Each extraction rebuilds from the current saved list, so when several
                    // extractions finish in turn, each keeps the successes of the others.
                    EmojiAppStyleManager.this.cachedConfigs = current;
                }
            }
        }
    }

    public class StyleDownloadListener implements DownloadListener {
        private EmojiStyleDownload style;

        public StyleDownloadListener(EmojiStyleDownload style) {
            this.style = style;
        }

        @Override
        public void onComplete(DownloadTask task, DownloadInfo info) {
            // Only a completed download acts. The other callbacks are empty, so a stopped download
            // changes nothing until the next sync queues it again.
            startExtraction(info);
        }

        @Override
        public void onWait(DownloadTask downloadTask, DownloadInfo downloadInfo) {
        }

        @Override
        public void onStop(DownloadTask downloadTask, DownloadInfo downloadInfo, int i) {
        }

        @Override
        public void onStart(DownloadInfo downloadInfo) {
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
        }

        @Override
        public void onResume(DownloadTask downloadTask, DownloadInfo downloadInfo) {
        }

        @Override
        public void onFinish(DownloadInfo info) {
        }

        protected void startExtraction(DownloadInfo archive) {
            // The shared thread pool lets several archives unpack in parallel; onPostExecute then
            // runs on the main thread.
            new StyleExtractTask(archive, this.style).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public static EmojiAppStyleManager getInstance() {
        if (instance == null) {
            synchronized (EmojiAppStyleManager.class) {
                if (instance == null) {
                    instance = new EmojiAppStyleManager();
                }
            }
        }
        return instance;
    }

    private EmojiAppStyleManager() {
    }

    /**
     * Appending the separator stops a sibling such as "dirX" from passing as inside "dir". A path
     * that cannot be resolved counts as outside.
     */
    private static boolean isInsideDir(File base, File child) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return child.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public void init() {
        if (!this.initialized) {
            // prefs must be set before syncRemoteConfigs, since loadCachedConfigs reads from it;
            // initialized makes later calls do nothing.
            this.prefs = AppContext.getContext().getSharedPreferences("ui_module_emoji_app_style_manager", 0);
            syncRemoteConfigs();
            this.initialized = true;
        }
    }

    /**
     * Returns true only when the feature flag is on, the user keeps the default emoji style, and
     * the editor's package has a saved style entry.
     */
    public boolean isStyleActive() {
        if (!isFeatureEnabled()) {
            return false;
        }
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (!settings.getDefaultEmojiStyle().equals(settings.getEmojiStyle())) {
            return false;
        }
        EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return false;
        }
        String packageName = editorInfo.packageName;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Example: typing in configured app A sets currentPackage to A and styleDir to .../A.
        // Moving to unconfigured B clears the cache and returns false with currentPackage still A,
        // so each call in B repeats the scan. Returning to A then returns true at once.
        if (!this.currentPackage.equals(packageName)) {
            synchronized (this.bitmapLock) {
                this.bitmapCache.clear();
            }
            if (this.cachedConfigs == null || this.cachedConfigs.apps == null) {
                return false;
            }
            synchronized (this.configLock) {
                for (int i = 0; i < this.cachedConfigs.apps.size(); i++) {
                    if (packageName.equals(this.cachedConfigs.apps.get(i).appName)) {
                        this.currentPackage = packageName;
                        setStyleDir(FileUtils.getDir(AppContext.getContext(), "emojiimagesdir").getAbsolutePath() + "/" + packageName);
                        return true;
                    }
                }
            }
            return false;
        }
        // The same package returns true without rechecking the saved list.
        return true;
    }

    // Builds the image file name from the emoji's code points, e.g. "1F600.png".
    private String toFileName(String emoji) {
        // Null or empty input is returned unchanged rather than becoming ".png".
        if (TextUtils.isEmpty(emoji)) {
            return emoji;
        }
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < emoji.length()) {
            int c = Character.codePointAt(emoji, i);
            // Multi-code-point emoji are joined with "_", e.g. U+2764 U+FE0F gives
            // "2764_FE0F.png"; the trailing "_" is cut below.
            buffer.append(Integer.toHexString(c).toUpperCase() + "_");
            // Code points above the BMP take two UTF-16 chars, so the index also skips the low
            // surrogate.
            if (c > 65535) {
                i += 2;
            } else {
                i++;
            }
        }
        String out = buffer.toString();
        return out.substring(0, out.length() - 1) + ".png";
    }

    private Drawable loadEmojiDrawable(String directory, String fileName) {
        String path = directory + "/" + fileName;
        synchronized (this.bitmapLock) {
            // Each hit wraps the shared bitmap in a new drawable, so callers can set bounds
            // independently.
            if (this.bitmapCache.containsKey(fileName)) {
                return new BitmapDrawable(this.bitmapCache.get(fileName));
            }
        }
        File f = new File(path);
        String newFile;
        if (f.exists()) {
            newFile = fileName;
        } else {
            // Missing images fall back to a gendered variant, which depends on the app.
            String replaceKey;
            if (this.currentPackage.equals("com.whatsapp")) {
                replaceKey = "_200D_2642_FE0F.png";
            } else {
                replaceKey = "_200D_2640_FE0F.png";
            }
            // String.replace changes every ".png" in the name; names built by toFileName contain
            // it once, at the end.
            newFile = fileName.replace(".png", replaceKey);
            synchronized (this.bitmapLock) {
                if (this.bitmapCache.containsKey(newFile)) {
                    return new BitmapDrawable(this.bitmapCache.get(newFile));
                }
            }
            path = directory + "/" + newFile;
            f = new File(path);
            if (!f.exists()) {
                // Misses are not cached, so a missing image costs two file checks on every call.
                return null;
            }
        }
        Bitmap bitmap = DrawableUtils.decodeBitmap(path);
        synchronized (this.bitmapLock) {
            // Stored under the name that was actually found, so a fallback image is found in the
            // cache by its fallback name.
            this.bitmapCache.put(newFile, bitmap);
            return new BitmapDrawable(this.bitmapCache.get(newFile));
        }
    }

    public static boolean isFeatureEnabled() {
        // Only the exact string "1" enables the feature; a missing key yields "0".
        return RemoteConfig.getInstance().getString("feature_emoji_app_style_changed", "0").equals("1");
    }

    private void loadCachedConfigs() {
        String cachedConfig = this.prefs.getString("emoji_style_config", "");
        // An empty preference leaves cachedConfigs as it was. Unparseable JSON clears it, so every
        // remote app is then downloaded again.
        if (!TextUtils.isEmpty(cachedConfig)) {
            synchronized (this.configLock) {
                try {
                    this.cachedConfigs = LoganSquare.parse(cachedConfig, EmojiAppStyleConfigs.class);
                } catch (IOException e) {
                    this.cachedConfigs = null;
                }
            }
        }
    }

    /**
     * Null is ignored and serialization errors are dropped; apply writes to disk asynchronously.
     */
    private void saveConfigs(EmojiAppStyleConfigs configs) {
        if (configs != null) {
            try {
                String parsed = LoganSquare.serialize(configs);
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("emoji_style_config", parsed);
                editor.apply();
            } catch (IOException e) {
            }
        }
    }

    // Queues downloads for new or updated app styles and removes folders of apps no longer configured.
    private void syncRemoteConfigs() {
        if (isFeatureEnabled()) {
            loadCachedConfigs();
            List<EmojiStyleDownload> toDownload = new ArrayList();
            synchronized (this.configLock) {
                try {
                    List<EmojiAppStyleConfig> apps = LoganSquare.parseList(FirebaseRemoteConfig.getInstance().getString("emoji_app_style_config"), EmojiAppStyleConfig.class);
                    if (apps == null) {
                        // Returning inside the lock also skips the download step, and
                        // remoteConfigs keeps its previous value.
                        return;
                    }
                    this.remoteConfigs = new EmojiAppStyleConfigs();
                    this.remoteConfigs.apps = apps;
                    int i;
                    // With no saved list, every remote app is downloaded.
                    if (this.cachedConfigs == null || this.cachedConfigs.apps == null) {
                        for (i = 0; i < this.remoteConfigs.apps.size(); i++) {
                            EmojiStyleDownload download = new EmojiStyleDownload();
                            download.archiveName = this.remoteConfigs.apps.get(i).appName + "_download";
                            download.appName = this.remoteConfigs.apps.get(i).appName;
                            download.url = this.remoteConfigs.apps.get(i).url;
                            toDownload.add(download);
                        }
                    } else {
                        boolean needDownload;
                        for (EmojiAppStyleConfig remoteConfig : this.remoteConfigs.apps) {
                            needDownload = true;
                            for (EmojiAppStyleConfig cachedConfig : this.cachedConfigs.apps) {
                                // A download is skipped only if a saved entry with the same name
                                // has an equal or higher version. Example: remote A v3 is
                                // downloaded against saved A v2, but not against saved A v3 or A
                                // v4.
                                if (remoteConfig.appName.equals(cachedConfig.appName) && remoteConfig.version <= cachedConfig.version) {
                                    needDownload = false;
                                    break;
                                }
                            }
                            if (needDownload) {
                                EmojiStyleDownload download = new EmojiStyleDownload();
                                download.archiveName = remoteConfig.appName + "_download";
                                download.appName = remoteConfig.appName;
                                download.url = remoteConfig.url;
                                toDownload.add(download);
                            }
                        }
                        String basePath = FileUtils.getDir(AppContext.getContext(), "emojiimagesdir").getAbsolutePath();
                        Iterator<EmojiAppStyleConfig> it = this.cachedConfigs.apps.iterator();
                        while (it.hasNext()) {
                            EmojiAppStyleConfig cachedConfig = it.next();
                            Iterator<EmojiAppStyleConfig> it1 = this.remoteConfigs.apps.iterator();
                            // needDownload is reused here to mean "still listed remotely". Apps
                            // not listed lose their image folder but stay in cachedConfigs until
                            // an extraction rebuilds the saved list, so isStyleActive can still
                            // match them and then finds no images.
                            needDownload = false;
                            while (it1.hasNext()) {
                                if (cachedConfig.appName.equals(it1.next().appName)) {
                                    needDownload = true;
                                    break;
                                }
                            }
                            if (!needDownload) {
                                File staleDir = new File(basePath + "/" + cachedConfig.appName);
                                if (isInsideDir(new File(basePath), staleDir)) {
                                    FileUtils.deleteDir(staleDir);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception part way through still lets any downloads already collected be
                    // queued below.
                    e.printStackTrace();
                }
            }
            if (toDownload.size() > 0) {
                // Downloads start on a background executor, outside configLock.
                TaskChain.create().input(toDownload).execute(ExecutorProvider.background(), new TaskChain.ChainCallback() {
                    @Override
                    public void done(Object o) {
                        downloadStyles((List) o);
                    }

                    public void downloadStyles(List<EmojiStyleDownload> styles) {
                        if (styles != null && styles.size() >= 1) {
                            for (EmojiStyleDownload style : styles) {
                                EmojiAppStyleManager.this.downloadStyle(style);
                            }
                        }
                    }
                });
            }
        }
    }

    private void downloadStyle(EmojiStyleDownload style) {
        String zipName = style.archiveName + ".7z";
        String savePath = FileUtils.getDir(AppContext.getContext(), "emojiimagesdir").getAbsolutePath();
        // Rejects app names that would put the archive outside the images folder.
        if (!isInsideDir(new File(savePath), new File(savePath + "/" + zipName))) {
            return;
        }
        DownloadTask t = DownloadManager.getInstance().createTask(style.url, savePath + "/" + zipName);
        t.setListener(new StyleDownloadListener(style));
        DownloadManager.getInstance().submit(t);
    }

    public void setStyleDir(String styleDir) {
        this.styleDir = styleDir;
    }

    public List<EmojiLoader.EmojiTextPart> splitEmojis(String text) {
        return ((EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI)).splitEmojiText(text);
    }

    /**
     * Call isStyleActive first, since it sets the styleDir this method reads. Returns null for
     * null or empty text.
     */
    public SpannableString buildStyledText(String text, float imageSize, float textSize, int textColor) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<EmojiLoader.EmojiTextPart> emojis = splitEmojis(text);
        SpannableString str = new SpannableString(text);
        int i = 0;
        // i tracks each part's offset, which assumes the parts join back into exactly text.
        // Example: "hi😀" gives "hi" at 0 to 2 with size and colour spans, and the emoji at 2 to 4
        // with an image span from "1F600.png".
        for (EmojiLoader.EmojiTextPart part : emojis) {
            if (part.isEmoji) {
                Drawable drawable = loadEmojiDrawable(this.styleDir, toFileName(part.text));
                // An emoji with no image gets no span at all, so it keeps the system glyph without
                // size or colour spans.
                if (drawable != null) {
                    drawable.setBounds(0, 0, (int) imageSize, (int) imageSize);
                    str.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), i, part.text.length() + i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else {
                str.setSpan(new AbsoluteSizeSpan((int) textSize), i, part.text.length() + i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(textColor), i, part.text.length() + i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += part.text.length();
        }
        return str;
    }
}
