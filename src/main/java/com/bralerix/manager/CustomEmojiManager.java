/*
 * Keeps a local set of custom emoji images in step with a remote list, and tells the emoji service
 * when to reload. refresh starts a background thread that first moves files from the old cache
 * subdirectory into the files subdirectory. That thread then fetches the list, stores the raw
 * JSON, deletes images the new list no longer names, and rebuilds an ordered name list and a
 * name-to-emoji map. New or changed entries are queued for download and join the map through
 * onComplete. UI callers read the map and list under their locks, while two flags hold pending
 * reloads.
 */
package com.bralerix.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.google.gson.Gson;
import com.kikatech.config.RemoteConfig;
import com.bralerix.download.core.DownloadInfo;
import com.bralerix.download.core.DownloadListener;
import com.bralerix.download.core.DownloadManager;
import com.bralerix.download.core.DownloadTask;
import com.bralerix.util2.FileUtils;
import com.bralerix.inputmethod.keyboard.config.ConfigCache;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.kika_custom_emoji.KikaCustomEmoji;
import com.bralerix.inputmethod.keyboard.ui.model.kika_custom_emoji.KikaCustomEmojiBundle;
import com.bralerix.request.RequestConfig;
import com.bralerix.request.RequestManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 此类负责自定义Emoji的更新问题
 */
public class CustomEmojiManager extends ConfigCache implements DownloadListener {
    public static final String TAG = CustomEmojiManager.class.getSimpleName();

    /**
     * Built eagerly in the static block, so getInstance only hands back this one object.
     */
    private static final CustomEmojiManager INSTANCE;

    //  之前的应用包名和当前点击的应用包名
    private String mPreviousPackageName = "";
    private String mCurrentPackageName = "";
    /**
     * Sum of keyboard height and container height, last seen by the constructor or
     * checkKeyboardHeight; a different sum triggers a height-change event.
     */
    private int mCurrKeyboardHeight;
    /**
     * Set by the worker thread or download callbacks whenever an emoji enters the map, and cleared
     * on the caller's thread; volatile so each thread sees the other's write.
     */
    private volatile boolean mNeedShowTipView;
    /**
     * Names from the latest list, in server order; getCustomEmojis uses this order, and names with
     * no map entry yet (download pending) are skipped.
     */
    private ArrayList<String> mCustomEmojiNamesList;
    /**
     * Emoji id to its ready image; filled only for files already on disk, either at update time or
     * when a download completes.
     */
    private HashMap<String, KikaCustomEmoji> mCustomEmojisMap;
    /**
     * Set by the worker thread when the fetched JSON differs from the stored one;
     * applyConfigChange consumes it.
     */
    private boolean mConfigChanged;

    static {
        INSTANCE = new CustomEmojiManager();
    }

    private CustomEmojiManager() {
        mCurrentPackageName = "";
        mCurrKeyboardHeight = KeyboardUiUtil.getKeyboardHeight()
                + KeyboardUiUtil.getKeyboardContainerHeight();
        mNeedShowTipView = false;
        mCustomEmojiNamesList = new ArrayList<>();
        mCustomEmojisMap = new HashMap<>();
        mConfigChanged = false;

    }

    public static synchronized CustomEmojiManager getInstance() {
        return INSTANCE;
    }

    private String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/kika_custom_emoji";
    }

    private String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/kika_custom_emoji";
    }

    /**
     * Returns the raw JSON of the last stored list response, or an empty string if none was
     * stored; reads the same preferences file and key that saveEmojiData writes.
     */
    private String getSavedData(Context context) {
        SharedPreferences sp = context.getSharedPreferences("777889635428542",
                Context.MODE_PRIVATE);
        return sp.getString("5685248", "");
    }

    private String getListUrl() {
        return RequestConfig.getInstance().getApiBaseUrl() + "emoji/list";
    }

    /**
     * markRefreshed runs before the background check is started, so it takes effect whether or not
     * the fetch later succeeds.
     */
    public final void refresh(final Context context) {
        if (!needsRefresh()) {
            return;
        }
        markRefreshed();
        checkConfig(context);
    }

    /**
     * 检查是否有更新
     *
     * @param context context
     */
    private void checkConfig(final Context context) {
        // The remote switch is checked on the caller's thread, so when it is off no thread is
        // started at all.
        if (!isEnabled()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Migration runs first on the same thread so that cleanUnused, needsDownload
                    // and addLocalEmoji, which all work in the files subdirectory, see the copied
                    // images.
                    migrateOldDirectory(context);
                    fetchEmojiData(context);
                } catch (Exception e) {
                    Log.e(TAG, "KikaCustomEmojiManager onCheckConfig Exception:" + e.toString());
                }
            }
        }).start();
    }

    /**
     * 迁移表情管理逻辑到filesDir
     *
     * @param context context
     */
    private void migrateOldDirectory(Context context) {
        File cacheDir = new File(getCacheDirPath(context));
        File filesDir = new File(getFilesDirPath(context));
        // Only the top-level entries of the old directory are copied; the old directory is then
        // deleted whether or not each copy succeeded.
        if (cacheDir.exists()) {
            filesDir.mkdirs();
            String[] list = cacheDir.list();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    FileUtils.copyFile(new File(cacheDir, list[i]), new File(filesDir, list[i]));
                }
            }
            FileUtils.delete(cacheDir);
        }
    }

    /**
     * 获取接口数据
     *
     * @param context context
     */
    private void fetchEmojiData(Context context) {
        if (context == null) {
            return;
        }
        final Request.Builder builder = new Request.Builder().url(getListUrl()).get();

        final Call call = RequestManager.getInstance().getOkHttpClient().newCall(builder.build());

        try {
            // execute blocks, which is acceptable here because this runs on the worker thread
            // started by checkConfig.
            Response response = call.execute();
            if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
                String realData = response.body().string();
                String cacheData = getSavedData(context);

                // By operator precedence this reads as (both non-empty and different) or (nothing
                // stored yet). For example, a first run with stored "" marks a change, while an
                // identical response marks none.
                if (!TextUtils.isEmpty(realData) && !TextUtils.isEmpty(cacheData)
                        && !cacheData.equals(realData) || TextUtils.isEmpty(cacheData)) {
                    mConfigChanged = true;
                }

                Gson gson = new Gson();
                // The old bundle is parsed from the stored string before saveEmojiData overwrites
                // it, so needsDownload can compare old and new URLs.
                KikaCustomEmojiBundle oldBundle = gson.fromJson(cacheData,
                        KikaCustomEmojiBundle.class);
                KikaCustomEmojiBundle newBundle = gson.fromJson(realData,
                        KikaCustomEmojiBundle.class);
                saveEmojiData(context, realData);
                // Unlisted files are removed before updateEmojis runs, so the existence checks in
                // needsDownload only see files the new list still names.
                cleanUnused(getFilesDirPath(context), newBundle);
                updateEmojis(context, newBundle, oldBundle);
            } else if (response != null) {
                response.close();
            }
        } catch (Throwable e) {
            Log.e(TAG, "startGetEmojiData Throwable:" + e.toString());
        }
    }

    /**
     * 保存获取到的数据
     *
     * @param context
     * @param realData
     */
    private void saveEmojiData(Context context, String realData) {
        SharedPreferences sp = context.getSharedPreferences("777889635428542",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("5685248", realData);
        editor.apply();
    }

    /**
     * 更新表情数据
     *
     * @param context   context
     * @param newBundle newBundle
     * @param oldBundle oldBundle
     */
    private void updateEmojis(Context context, KikaCustomEmojiBundle newBundle,
                              KikaCustomEmojiBundle oldBundle) {
        // On a bad or error response, the existing map and list are left untouched.
        if (context == null || newBundle == null || newBundle.getErrorCode() != 0
                || newBundle.getData() == null
                || newBundle.getData().getInfo() == null) {
            return;
        }
        List<KikaCustomEmojiBundle.DataBean.InfoBean> emojiInfos = newBundle.getData().getInfo();
        File newDirFile = new File(getFilesDirPath(context));

        // Both collections are cleared and rebuilt from scratch, so emojis dropped from the list
        // vanish from getCustomEmojis. Entries still downloading reappear only through onComplete.
        synchronized (mCustomEmojisMap) {
            mCustomEmojisMap.clear();
        }

        synchronized (mCustomEmojiNamesList) {
            mCustomEmojiNamesList.clear();
        }

        for (KikaCustomEmojiBundle.DataBean.InfoBean info : emojiInfos) {
            if (info == null || TextUtils.isEmpty(info.getName())) {
                continue;
            }
            String emojiName = info.getName();
            // Skips names that would resolve outside the emoji directory, so they are never
            // listed, downloaded or written.
            if (!isInsideDir(newDirFile, emojiName)) {
                continue;
            }
            synchronized (mCustomEmojiNamesList) {
                mCustomEmojiNamesList.add(emojiName);
            }
            // A matching name with an unchanged URL and an existing file is reused; any other case
            // is downloaded again.
            if (needsDownload(oldBundle, newDirFile, info)) {
                downloadEmoji(context, newDirFile, info);
            } else {
                addLocalEmoji(newDirFile, emojiName);
            }
        }
    }

    /**
     * 下载单个自定义表情
     *
     * @param context context
     * @param newDir  save emoji dir
     * @param info    info
     */
    private void downloadEmoji(Context context, File newDir, KikaCustomEmojiBundle.DataBean.InfoBean info) {
        String originalUrl = info.getUrl();
        String emojiName = info.getName();
        File targetFile = new File(newDir, emojiName);
        // Deletes the old file and map entry first, so a stale image is not shown while the new
        // one downloads.
        removeEmoji(emojiName, targetFile);
        DownloadTask task = DownloadManager.getInstance().createTask(originalUrl,
                targetFile.getAbsolutePath());
        if (task == null) {
            return;
        }
        // This manager is the listener; only onComplete acts, adding the saved file to the map.
        task.setListener(this);
        task.setPriority(10);
        DownloadManager.getInstance().submit(task);
    }

    /**
     * 添加本地的自定义表情
     *
     * @param newDir  save emoji dir
     * @param emojiId emoji id,同时是图片的文件名
     */
    private void addLocalEmoji(File newDir, String emojiId) {
        File emojiFile = new File(newDir, emojiId);
        // The emoji code wraps the id in fixed delimiters: id "smile" gives "{[(smile)]}", with
        // the file's absolute path as its image.
        KikaCustomEmoji emoji = new KikaCustomEmoji("{[(" + emojiId + ")]}",
                emojiFile.getAbsolutePath());
        synchronized (mCustomEmojisMap) {
            mCustomEmojisMap.put(emojiId, emoji);
        }
        // Flags a reload for applyPendingRefresh, since the map changed outside the UI's view.
        mNeedShowTipView = true;
    }

    /**
     * 清理不需要的自定义表情
     *
     * @param newDirPath save imagePath
     * @param bundle     bundle
     */
    private void cleanUnused(String newDirPath, KikaCustomEmojiBundle bundle) {
        if (bundle == null || bundle.getData() == null || bundle.getData().getInfo() == null) {
            return;
        }
        File newDirFile = new File(newDirPath);
        if (!newDirFile.exists()) {
            return;
        }
        File[] files = newDirFile.listFiles();
        if (files == null) {
            return;
        }
        // Only top-level entries are checked. For example, with a.png and b.png on disk and only
        // a.png listed, b.png is deleted; unlisted subdirectories are removed with all their
        // contents.
        for (File file : files) {
            if (!file.exists()) {
                continue;
            }
            if (isNotInBundle(file.getName(), bundle)) {
                deleteRecursive(file);
            }
        }
    }

    /**
     * 删除表情
     *
     * @param id      emoji id
     * @param newFile new File targetFile
     */
    private void removeEmoji(String id, File newFile) {
        // The map removal happens even when no file exists, so a recorded emoji whose file
        // vanished is still dropped.
        if (newFile.exists()) {
            deleteRecursive(newFile);
        }
        synchronized (mCustomEmojisMap) {
            if (mCustomEmojisMap.containsKey(id)) {
                mCustomEmojisMap.remove(id);
            }
        }
    }

    /**
     * 判断本地缓存是否存在最新的自定义表情
     *
     * @param oldBundle 先前表情的
     * @param newDir    新的表情的存储目标路径
     * @param info      最新的表情Info
     * @return 是否需要下载自定义表情
     */
    private boolean needsDownload(KikaCustomEmojiBundle oldBundle, File newDir,
                                  KikaCustomEmojiBundle.DataBean.InfoBean info) {
        //首先判断本地缓存文件是否存在该表情，不存在则说明要下载该表情
        if (oldBundle == null || oldBundle.getErrorCode() != 0) {
            // Without a usable old list, every entry is downloaded, for example on the first run.
            return true;
        }
        // A missing file forces a download even when the URL is unchanged.
        if (!new File(newDir, info.getName()).exists()) {
            return true;
        }
        List<KikaCustomEmojiBundle.DataBean.InfoBean> oldInfos = oldBundle.getData().getInfo();
        for (int i = 0; i < oldInfos.size(); i++) {
            KikaCustomEmojiBundle.DataBean.InfoBean oldInfo = oldInfos.get(i);
            if (oldInfo.getName().equals(info.getName())) {
                boolean ret = !oldInfo.getUrl().equals(info.getUrl());
                if (ret) {
                    return true;
                } else {
                    // The matched entry is removed from the parsed old list, which only lives for
                    // this update pass.
                    oldInfos.remove(i);
                    return false;
                }
            }
        }
        // A name absent from the old list counts as new.
        return true;
    }

    private boolean isInsideDir(File dir, String name) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = new File(dir, name).getCanonicalPath();
            // Compares canonical paths with a trailing separator. Name "a.png" gives dir/a.png and
            // passes; "../x" resolves outside and fails; "." resolves to dir itself, which lacks
            // the separator and fails. An IOException also counts as outside.
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Children are deleted before their directory, because File.delete only removes empty
     * directories; the return value covers only the top-level delete.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * 判断name是否在bundle中存在
     *
     * @param name
     * @return true:不存在
     */
    private boolean isNotInBundle(String name, KikaCustomEmojiBundle bundle) {
        // An empty file name never matches and so counts as absent, which makes cleanUnused delete
        // it.
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        for (KikaCustomEmojiBundle.DataBean.InfoBean info : bundle.getData().getInfo()) {
            String targetName = info.getName();
            if (TextUtils.isEmpty(targetName)) {
                continue;
            }
            if (targetName.equals(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The remaining download callbacks are intentionally empty; only onComplete changes state.
     */
    @Override
    public void onStart(DownloadInfo downloadInfo) {

    }

    @Override
    public void onWait(DownloadTask downloadTask, DownloadInfo downloadInfo) {

    }

    @Override
    public void onStop(DownloadTask downloadTask, DownloadInfo downloadInfo,
                       int i) {

    }

    @Override
    public void onProgress(DownloadInfo downloadInfo) {

    }

    @Override
    public void onResume(DownloadTask downloadTask, DownloadInfo downloadInfo) {

    }

    @Override
    public void onFinish(DownloadInfo downloadInfo) {

    }

    @Override
    public void onComplete(final DownloadTask downloadTask, DownloadInfo downloadInfo) {
        // The parent directory and file name of the save path give addLocalEmoji the same
        // directory and id that downloadEmoji used to build the target.
        File emojiFile = new File(downloadInfo.getSavePath());
        if (emojiFile.exists()) {
            addLocalEmoji(emojiFile.getParentFile(), emojiFile.getName());
        }
    }

    public boolean hasCustomEmojis() {
        // Needs at least one ready emoji and the remote switch on; pending downloads do not count.
        return getCustomEmojis().size() > 0 && isEnabled();
    }

    public boolean isEnabled() {
        // The switch is on only for the exact string "1"; a missing key defaults to "0" and counts
        // as off.
        String enableStr = RemoteConfig.getInstance().getString("kika_emoji", "0");
        return "1".equals(enableStr);
    }

    public ArrayList<KikaCustomEmoji> getCustomEmojis() {
        ArrayList<KikaCustomEmoji> emojis = new ArrayList<>();
        // The map lock is taken before the list lock; any other code that nests these locks must
        // use the same order.
        synchronized (mCustomEmojisMap) {
            synchronized (mCustomEmojiNamesList) {
                for (String emojiName : mCustomEmojiNamesList) {
                    if (mCustomEmojisMap.containsKey(emojiName)) {
                        emojis.add(mCustomEmojisMap.get(emojiName));
                    }
                }
            }
        }
        return emojis;
    }

    /**
     * 检查用户的输入文本框的包名是否改变
     */
    public void checkPackageChange() {
        if (LatinIME.getInstance() == null) {
            return;
        }
        final EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return;
        }
        // Each call shifts the current package into previous, so only consecutive calls are
        // compared.
        mPreviousPackageName = mCurrentPackageName;
        mCurrentPackageName = editorInfo.packageName;

        // 判断是否是切换进入/离开 FB Messenger
        boolean comeinFB2 = !"com.facebook.orca".equals(mPreviousPackageName)
                && "com.facebook.orca".equals(mCurrentPackageName);
        boolean comeoutFB2 = "com.facebook.orca".equals(mPreviousPackageName)
                && !"com.facebook.orca".equals(mCurrentPackageName);

        // Only entering or leaving that one package forces a reload; moving between two other apps
        // does nothing. The pending tip flag is cleared because this reload already covers it.
        if (comeinFB2 || comeoutFB2) {
            mNeedShowTipView = false;
            EmojiLoader emojiService = (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
            emojiService.reloadEmojis(true);
        }
    }

    /**
     * 刷新自定义表情
     */
    public void applyPendingRefresh() {
        if (mNeedShowTipView) {
            // The flag is cleared before reloading, so several changes made before this call cause
            // one reload.
            mNeedShowTipView = false;
            EmojiLoader emojiService = (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
            emojiService.reloadEmojis(true);
        }

    }

    /**
     * 检查当前的键盘高度是否相同，如果不相同则需要进行更新
     */
    public void checkKeyboardHeight() {
        int keyboardHeight = KeyboardUiUtil.getKeyboardHeight()
                + KeyboardUiUtil.getKeyboardContainerHeight();
        // The event is posted only when the summed height changes from the last recorded value.
        if (mCurrKeyboardHeight != keyboardHeight) {
            mCurrKeyboardHeight = keyboardHeight;
            // 通知组件更新选择器的高度
            EventBus.getDefault().post(
                    new KeyboardEvent(KeyboardEvent.EventType.FUN_CHANGE_KEYBOARD_HEIGHT)
            );
        }
    }

    public boolean isConfigChanged() {
        return mConfigChanged;
    }

    public void applyConfigChange() {
        // Consumes the flag set by fetchEmojiData, so a changed list triggers exactly one reload
        // here.
        if (mConfigChanged) {
            mConfigChanged = false;
            EmojiLoader service = (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
            service.reloadEmojis(true);
        }
    }

}
