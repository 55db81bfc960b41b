/*
 * Asks a remote update service for a newer app version, then downloads it or tells the user with a
 * dialog, notification or toast. Both check methods call RequestManager's app API and compare the
 * returned versionCode with the installed one from PackageUtil. A newer version with a non-empty
 * downloadUrl qualifies. checkForUpdate continues into startDownload, which builds a task through
 * the shared DownloadManager, tags it with the UpdateInfo and reports stop, finish and completion
 * through UpdateHelper.
 */
package com.bralerix.download;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.download.core.DownloadInfo;
import com.bralerix.download.core.DownloadListener;
import com.bralerix.download.core.DownloadManager;
import com.bralerix.download.core.DownloadTask;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.UpdateInfo;
import com.bralerix.request.RequestManager;
import com.bralerix.update.UpdateHelper;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateChecker {
    private static UpdateChecker instance = new UpdateChecker();
    private DownloadTask currentTask;

    public static UpdateChecker getInstance() {
        return instance;
    }

    /**
     * The check runs only when FileUtils.checkFile accepts the update_apk path with ".tmp"
     * appended, the same suffix DownloadInfo gives its temp path. The download then goes ahead
     * only if DownloadPolicy, initialised first, approves the url.
     */
    public void checkForUpdate(final Context context) {
        File oldFile = new File(FileUtils.getFilePath(context, "update_apk") + ".tmp");
        if (FileUtils.checkFile(oldFile)) {
            RequestManager.getInstance().getAppApi().getUpdateInfo("YOUR_APP_KEY", "GOOGLE_PLAY")
                    .enqueue(new RequestManager.RequestCallback<ResultData<UpdateInfo>>() {
                @Override
                public void success(Response<ResultData<UpdateInfo>> apiResponse, ResultData<UpdateInfo> result) {
                    if (result.data != null) {
                        int versionCode = PackageUtil.getVersionCode(context);
                        // A versionCode of -1 or an empty downloadUrl stops here. For example,
                        // installed 41 against remote 42 qualifies, and 42 against 42 does not.
                        if (versionCode != -1 && versionCode < result.data.versionCode &&
                                !TextUtils.isEmpty(result.data.downloadUrl)) {
                            DownloadPolicy.getInstance().init(context);
                            if (DownloadPolicy.getInstance().shouldDownload(result.data.downloadUrl)) {
                                startDownload(context, result.data);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                }
            });
        }
    }

    /**
     * Mode 1 shows a dialog when an update exists and a toast when none does or the request fails.
     * Other modes show only a notification, and mode 2 is also throttled by a stored timestamp.
     */
    public void checkForUpdateWithMode(final Context context, final int mode) {
        if (mode == 2) {
            // A stored 0 means there was no earlier check. Otherwise the check is skipped if the
            // last one was at most 6*60*60*1000 = 21,600,000 ms ago. The timestamp is written
            // before the request, so a failed request still opens a new window.
            Long lastShowKeyboardLoadUpdateTime = PrefUtils.getLong(context, "show_keyboard_load_update_times");
            // 不为0并且时间间隔在6小时内则不检查。
            if (lastShowKeyboardLoadUpdateTime != 0 &&
                    (System.currentTimeMillis() - lastShowKeyboardLoadUpdateTime) <= 6 * 60 * 60 * 1000) {
                return;
            }
            PrefUtils.putLong(context, "show_keyboard_load_update_times", System.currentTimeMillis());
        }
        RequestManager.getInstance().getAppApi().getUpdateInfo("YOUR_APP_KEY", "GOOGLE_PLAY")
                .enqueue(new RequestManager.RequestCallback<ResultData<UpdateInfo>>() {
            @Override
            public void success(Response<ResultData<UpdateInfo>> apiResponse, ResultData<UpdateInfo> result) {
                if (result.data != null) {
                    int versionCode = PackageUtil.getVersionCode(context);
                    if (versionCode != -1 && versionCode < result.data.versionCode &&
                            !TextUtils.isEmpty(result.data.downloadUrl)) {
                        if (mode == 1) {
                            UpdateHelper.showUpdateDialog(context, result.data);
                        } else if (apiResponse.body() != null) {
                            UpdateHelper.showUpdateNotification(context, result.data);
                        }
                    } else if (mode == 1) {
                        Toast.makeText(context, context.getString(R.string.no_update_info), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                if (mode == 1) {
                    Toast.makeText(context, R.string.check_update_failure, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Without a network only a toast is shown. createTask returns any existing task for this url,
     * so a repeated call adds another listener to that task and submits it again. Priority 1
     * places the task ahead of pending tasks of equal or lower priority.
     */
    public void startDownload(Context context, UpdateInfo data) {
        if (!NetworkUtils2.isNetworkConnected(context)) {
            String message = context.getString(R.string.no_network_connected_toast);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }
        currentTask = DownloadManager.getInstance().createTask(data.downloadUrl,
                FileUtils.getFilePath(context.getApplicationContext(), "update_apk"));
        currentTask.getDownloadInfo().setTag(data);
        currentTask.setPriority(1);
        currentTask.addListener(new DownloadListener() {
            @Override
            public void onStart(DownloadInfo downloadInfo) {

            }

            @Override
            public void onWait(DownloadTask task, DownloadInfo downloadInfo) {

            }

            @Override
            public void onStop(DownloadTask task, DownloadInfo downloadInfo, int errorCode) {
                int progress = 0;
                try {
                    // Progress is complete over fileSize as a percent; for example, 300 of 1200
                    // bytes gives 25.
                    progress = (int) (downloadInfo.getComplete()/(float)downloadInfo.getFileSize() * 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Error code 4 maps to display type 2 and any other code to type 3, while onFinish
                // uses type 1.
                int type = errorCode == 4 ? 2 : 3;
                UpdateHelper.showDownloadProgress(context, progress, type);
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {

            }

            @Override
            public void onResume(DownloadTask task, DownloadInfo downloadInfo) {

            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                int progress = (int) (downloadInfo.getComplete()/(float)downloadInfo.getFileSize() * 100);
                UpdateHelper.showDownloadProgress(context, progress, 1);
            }

            @Override
            public void onComplete(DownloadTask task, DownloadInfo downloadInfo) {
                // The path is rebuilt from the same "update_apk" name used to create the task, so
                // it matches the task's save path.
                String path = FileUtils.getFilePath(context.getApplicationContext(), "update_apk");
                UpdateHelper.showDownloadingNotification(context, path);
                UpdateHelper.installApk(context, path);
            }
        });
        DownloadManager.getInstance().submit(currentTask);
    }
}
