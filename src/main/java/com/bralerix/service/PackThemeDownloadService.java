package com.bralerix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralerix.download.core.DownloadInfo;
import com.bralerix.download.core.DownloadListenerAdapter;
import com.bralerix.download.core.DownloadManager;
import com.bralerix.download.core.DownloadTask;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a theme pack (a zip holding the theme's apk) and installs it as an online theme,
 * without the app store. Progress and status go out as local broadcasts
 * "com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED" (progress) and
 * "..._STATUS_CHANGED" (status 4 started, 1 installed, 3 failed, with show_tip), each with the
 * url and package_name.
 */
public class PackThemeDownloadService extends Service {

    private static final String ACTION_DOWNLOAD = "com.kikatech.action.PACK_THEME_DOWNLOAD_START";
    private static final String ACTION_CANCEL = "com.kikatech.action.PACK_THEME_DOWNLOAD_CANCEL";
    private static final String ACTION_PROGRESS = "com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED";
    private static final String ACTION_STATUS = "com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED";

    private final Map<String, DownloadTask> tasks = new HashMap<>();

    public static void startDownload(Context context, String url, String packageName) {
        Intent intent = new Intent(context, PackThemeDownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra("url", url);
        intent.putExtra("package_name", packageName);
        context.startService(intent);
    }

    /** Same as startDownload. */
    public static void start(Context context, String url, String packageName) {
        startDownload(context, url, packageName);
    }

    public static void cancelDownload(Context context, String url) {
        Intent intent = new Intent(context, PackThemeDownloadService.class);
        intent.setAction(ACTION_CANCEL);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String url = intent.getStringExtra("url");
            if (ACTION_DOWNLOAD.equals(intent.getAction())) {
                String packageName = intent.getStringExtra("package_name");
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(packageName) && !tasks.containsKey(url)) {
                    File zip = new File(packDir(packageName).getParentFile(), packageName + ".zip");
                    DownloadTask task = DownloadManager.getInstance().createTask(url, zip.getAbsolutePath());
                    task.addListener(new Listener(url, packageName, zip));
                    tasks.put(url, task);
                    DownloadManager.getInstance().submit(task);
                    broadcastStatus(url, packageName, 4, false);
                }
            } else if (ACTION_CANCEL.equals(intent.getAction())) {
                DownloadTask task = tasks.remove(url);
                if (task != null) {
                    DownloadManager.getInstance().stopTask(task);
                }
            }
        }
        return START_NOT_STICKY;
    }

    private File packDir(String packageName) {
        return new File(FileUtils.getInternalDir(getApplicationContext(), "pack_themes"), packageName);
    }

    /** Unzips the pack and adds its apk as an online theme; false when there is none. */
    private boolean install(File zip, String packageName) {
        try {
            File dir = packDir(packageName);
            ZipUtils.unzip(zip.getAbsolutePath(), dir.getAbsolutePath());
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".apk")
                            && ThemeManager.getInstance().addOnlineTheme(file.getAbsolutePath(), packageName) != null) {
                        KeyboardSettings.savePackTheme(packageName);
                        KeyboardSettings.savePackThemeFilePath(file.getAbsolutePath());
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            zip.delete();
        }
        return false;
    }

    private void broadcastStatus(String url, String packageName, int status, boolean showTip) {
        broadcast(new Intent(ACTION_STATUS).putExtra("status", status).putExtra("show_tip", showTip),
                url, packageName);
    }

    private void broadcastProgress(String url, String packageName, int progress) {
        broadcast(new Intent(ACTION_PROGRESS).putExtra("progress", progress), url, packageName);
    }

    /** Sends intent as a local broadcast, with the pack's url and package name. */
    private void broadcast(Intent intent, String url, String packageName) {
        intent.putExtra("url", url);
        intent.putExtra("package_name", packageName);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private class Listener extends DownloadListenerAdapter {
        private final String url;
        private final String packageName;
        private final File zip;

        Listener(String url, String packageName, File zip) {
            this.url = url;
            this.packageName = packageName;
            this.zip = zip;
        }

        @Override
        public void onStop(DownloadTask task, DownloadInfo info, int errorCode) {
            tasks.remove(url);
            broadcastStatus(url, packageName, 3, true);
        }

        @Override
        public void onProgress(DownloadInfo info) {
            broadcastProgress(url, packageName, info.getProgress());
        }

        @Override
        public void onComplete(DownloadTask task, DownloadInfo info) {
            tasks.remove(url);
            boolean installed = install(zip, packageName);
            broadcastStatus(url, packageName, installed ? 1 : 3, !installed);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
