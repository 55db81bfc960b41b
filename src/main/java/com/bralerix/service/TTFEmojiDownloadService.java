/*
 * A foreground service that downloads an emoji font as a 7z archive per URL, unpacks it, registers
 * the .ttf and preview image with FontManager, and reports progress and status through local
 * broadcasts. Callers use startDownload and cancelDownload, which send action intents to
 * onStartCommand. startTask submits a task to DownloadManager with a DownloadCallback that does
 * the unpacking once the download completes. Two maps keyed by URL hold the running tasks and
 * their callbacks, and the service stops itself whenever the task map becomes empty.
 */
package com.bralerix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.download.core.DownloadInfo;
import com.bralerix.download.core.DownloadListener;
import com.bralerix.download.core.DownloadManager;
import com.bralerix.download.core.DownloadTask;
import com.bralerix.font.FontCallbacks;
import com.bralerix.font.FontManager;
import com.bralerix.util.NotificationBuilder;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;

import im.amomo.andun7z.AndUn7z;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTFEmojiDownloadService extends Service {
    private final int notificationId = 111;

    /**
     * Running downloads by URL; an entry keeps the service alive, and stopIfIdle ends it once the
     * map is empty.
     */
    private Map<String, DownloadTask> downloadTasks = new HashMap<>();
    /**
     * Callbacks by URL, so a repeated start of the same URL reuses its callback instead of making
     * a new one.
     */
    private Map<String, DownloadListener> listeners = new HashMap<>();

    /**
     * Receives events for one download and keeps the URL and font name it was created with, which
     * decide the file paths and map entries it cleans up.
     */
    private class DownloadCallback implements DownloadListener {
        private final String name;
        private final String url;

        public DownloadCallback(String url, String name) {
            this.name = name;
            this.url = url;
        }

        @Override
        public void onStart(DownloadInfo downloadInfo) {
        }

        @Override
        public void onWait(DownloadTask downloadTask, DownloadInfo downloadInfo) {

        }

        @Override
        public void onStop(DownloadTask dt, DownloadInfo d, int reason) {
            // A stopped download counts as failed: the partial files are deleted and status 3 is
            // broadcast with a tip.
            finishTask(d.getUrl(), true);
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {

        }

        @Override
        public void onResume(DownloadTask downloadTask, DownloadInfo downloadInfo) {
            finishTask(downloadInfo.getUrl(), false);
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            broadcastProgress(url, name, downloadInfo.getProgress());
        }

        /**
         * Failure cleanup shared by the callbacks. The url argument only goes into the broadcast,
         * while the maps and listener are cleared with the URL this callback was made for; the
         * archive and any unpacked folder for the name are deleted.
         */
        private void finishTask(String url, boolean showTip) {
            detachListener(this.url);
            deleteFiles(name);
            broadcastStatus(3, name, url, showTip);
            downloadTasks.remove(this.url);
            listeners.remove(this.url);
            stopIfIdle();
        }

        @Override
        public void onComplete(DownloadTask downloadTask, DownloadInfo downloadInfo) {
            // Without a name there is no file path to unpack, so the download is treated as
            // failed.
            if (TextUtils.isEmpty(name)) {
                finishTask(downloadInfo.getUrl(), true);
                if (LogUtil.isErrorLoggable("TTFEmojiDownloadService")) {
                    Log.e("TTFEmojiDownloadService", "success: mName null");
                }
                return;
            }
            File zipFile = FileUtils.getTtfEmojiFile(getApplicationContext(), name);
            File unzipFile = FileUtils.getTtfEmojiDir(getApplicationContext(), name);
            // Unpacks the downloaded archive into the font's folder; any result other than 0 is
            // handled as a failure.
            int result = AndUn7z.extract7z(zipFile.getAbsolutePath(), unzipFile.getAbsolutePath());
            if (result != 0) {
                Log.e("TTFEmojiDownloadService", "un7z result: failed");
                finishTask(downloadInfo.getUrl(), true);
                return;
            }
            // Finished unpacking is reported as 90 percent; 100 is sent only after FontManager has
            // accepted the font.
            broadcastProgress(url, name, 90);

            File[] unzipResultFiles = unzipFile.listFiles();
            if (unzipResultFiles == null || unzipResultFiles.length == 0) {
                Log.e("TTFEmojiDownloadService", "un7z result: folder empty");
                finishTask(downloadInfo.getUrl(), true);
                return;
            } else {
                File ttfFile = null;
                File previewFile = null;
                // Only regular files at the top of the folder are checked. A name ending in .ttf
                // wins over the preview check, so preview.ttf counts as the font, and with several
                // matches the last one listed is kept.
                for (File file : unzipResultFiles) {
                    if (file.isFile()) {
                        String absolutePath = file.getAbsolutePath();
                        if (absolutePath.endsWith(".ttf")) {
                            ttfFile = file;
                        } else if (file.getName().startsWith("preview")) {
                            previewFile = file;
                        }
                    }
                }
                if (FileUtils.exists(ttfFile) && FileUtils.exists(previewFile)) {
                    if (FontManager.getInstance().addTtfEmoji(name,
                            ttfFile.getAbsolutePath(), previewFile.getAbsolutePath()) != null) {
                        // Success sends progress 100 and status 1 without a tip; if FontManager is
                        // not available, it is reloaded and this download is reported as failed.
                        if (FontManager.getInstance().isAvailable()) {
                            broadcastProgress(url, name, 100);
                            broadcastStatus(1, name, downloadInfo.getUrl(), false);
                        } else {
                            FontManager.getInstance().reload((FontCallbacks.Callback) null);
                            finishTask(downloadInfo.getUrl(), true);
                        }
                    } else {
                        finishTask(downloadInfo.getUrl(), true);
                    }
                } else {
                    Log.e("TTFEmojiDownloadService", "un7z result: file lost");
                    finishTask(downloadInfo.getUrl(), true);
                    return;
                }
            }
            // On the success path only the archive is deleted; the unpacked folder stays, because
            // FontManager was given paths inside it.
            FileUtils.deleteFile(zipFile);
            detachListener(url);
            downloadTasks.remove(url);
            listeners.remove(url);
            stopIfIdle();
        }
    }

    private DownloadTask startTask(String url, String name) {
        DownloadTask tt = DownloadManager.getInstance()
                .createTask(url, FileUtils.getTtfEmojiFile(getApplicationContext(), name).getAbsolutePath());
        tt.setDownloadMode(1);
        // Any DownloadCallback already on the task is removed before one is added, so repeated
        // starts of a URL leave a single callback attached.
        removeListeners(tt);

        DownloadListener listener = listeners.get(url);
        if (listener == null) {
            listener = new DownloadCallback(url, name);
            listeners.put(url, listener);
        }
        tt.addListener(listener);

        DownloadManager.getInstance().submit(tt);
        downloadTasks.put(url, tt);
        return tt;
    }

    private void removeListeners(DownloadTask tt) {
        if (tt == null) {
            return;
        }
        List<DownloadListener> list = tt.getListeners();
        if (list != null) {
            for (DownloadListener lis : list) {
                if (lis instanceof DownloadCallback) {
                    tt.removeListener(lis);
                }
            }
        }
    }

    private void cancelTask(String url) {
        DownloadTask task = downloadTasks.get(url);
        if (task != null) {
            // Only URLs this service started can be cancelled; an unknown URL is ignored.
            DownloadManager.getInstance().stopTask(task);
            downloadTasks.remove(url);
            listeners.remove(url);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.kikatech.action.TTF_EMOJI_DOWNLOAD": {
                        final String url = intent.getStringExtra("url");
                        final String name = intent.getStringExtra("name");
                        // A download needs both url and name, since the name fixes the archive and
                        // folder paths; incomplete requests are dropped.
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
                            startTask(url, name);
                        }
                        break;
                    }
                    case "com.kikatech.action.TTF_EMOJI_DOWNLOAD_CANCEL": {
                        final String url = intent.getStringExtra("url");
                        if (!TextUtils.isEmpty(url)) {
                            cancelTask(url);
                        }
                        break;
                    }
                }
            }
        }
        // Checked after every command, so a request that started nothing, such as cancelling an
        // unknown URL, stops the service when no other download is running.
        stopIfIdle();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stops the service, and with it the ongoing notification, once no download is left.
     */
    private void stopIfIdle() {
        if (downloadTasks.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Entering the foreground here meets the rule that a service started with
        // startForegroundService must call startForeground soon after starting; both static
        // helpers start it that way on Android O and later.
        startForeground(notificationId, new NotificationBuilder()
                .setSmallIcon(R.drawable.ic_notification).setTitle("Keyboard")
                .setContent("emoji service is running")
                .setOngoing(true)
                .build(this));
    }

    /**
     * Status 3 comes from failure cleanup and status 1 from a completed install; show_tip is true
     * only on failures.
     */
    private void broadcastStatus(int status, String name, String url, boolean showTip) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD_STATUS_CHANGED");
        broadcastIntent.putExtra("status", status);
        broadcastIntent.putExtra("url", url);
        broadcastIntent.putExtra("name", name);
        broadcastIntent.putExtra("show_tip", showTip);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
    }

    /**
     * Progress is 90 after unpacking, 100 after install, and the download's own value when
     * onFinish fires.
     */
    private void broadcastProgress(String url, String name, int progress) {
        Intent progressChanged = new Intent();
        progressChanged.setAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD_PROGRESS_CHANGED");
        progressChanged.putExtra("progress", progress);
        progressChanged.putExtra("url", url);
        progressChanged.putExtra("name", name);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressChanged);
    }

    private void detachListener(String url) {
        // The listener entry is removed even when no task is recorded for the URL.
        DownloadTask task = downloadTasks.get(url);
        DownloadListener listener = listeners.get(url);
        if (task != null) {
            task.removeListener(listener);
        }
        listeners.remove(url);
    }

    private void deleteFiles(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        File zipFile = FileUtils.getTtfEmojiFile(getApplicationContext(), name);
        File unzipFolder = FileUtils.getTtfEmojiDir(getApplicationContext(), name);
        FileUtils.deleteFile(zipFile);
        FileUtils.deleteDir(unzipFolder);
    }

    public static void startDownload(final Context context, final String url, String name) {
        Intent intent = new Intent(context, TTFEmojiDownloadService.class);
        intent.setAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD");
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Cancelling also goes through a foreground start on Android O and later, so onCreate's
     * startForeground covers this intent too.
     */
    public static void cancelDownload(final Context context, final String url) {
        Intent intent = new Intent(context, TTFEmojiDownloadService.class);
        intent.setAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD_CANCEL");
        intent.putExtra("url", url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
