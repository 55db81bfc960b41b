/*
 * Builds the app-update UI: the offer dialog, the update-available notification, the download
 * notifications and the install intent for the downloaded APK. The dialog's update button passes
 * the UpdateInfo to UpdateChecker.startDownload, and a tap on the offer notification goes through
 * UpdateNotificationReceiver. The two download notifications share one id, so each call replaces
 * the last one. Tapping a failure notification broadcasts to ReStartDownLoadUpdateApkReceiver. The
 * dialog and its update button are kept in static fields, so only the most recent dialog can be
 * reached through them.
 */
package com.bralerix.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.download.UpdateChecker;
import com.bralerix.model.app.UpdateInfo;
import com.bralerix.share.ShareCommitter;
import com.bralerix.util2.CryptoUtil;

import java.io.File;

public class UpdateHelper {
    static TextView updateButton;
    /**
     * Holds the latest dialog built by showUpdateDialog; the later button sets it to null, while
     * the update button only dismisses it.
     */
    static MaterialDialog updateDialog;
    /**
     * Posts or replaces the notification with id -111111, drawing progress against a maximum of
     * 100, so a progress of 45 fills 45% of the bar. Auto-cancel is off, so tapping does not
     * remove it. A state other than 1, 2 or 3 leaves the notification with no text and no tap
     * action.
     */
    public static void showDownloadProgress(final Context context, int progress, int state) {
        String title = context.getString(R.string.english_ime_name)
                + " "
                + context.getString(R.string.update);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        int notifyLevel = NotificationCompat.PRIORITY_MAX;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyLevel = NotificationManager.IMPORTANCE_HIGH;
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setPriority(notifyLevel)
                .setContentTitle(title)
                .setProgress(100, progress, false)
                .setAutoCancel(false)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        // state: 1 downloading, 2 network error, 3 download failed
        if (state == 1) {
            notificationBuilder.setContentText(context.getString(R.string.downloading));
        } else if (state == 2) {
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the
            // same receiver intent, so states 2 and 3 share one pending intent.
            Intent intent = new Intent(context, ReStartDownLoadUpdateApkReceiver.class);
            notificationBuilder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            notificationBuilder.setContentText(context.getString(R.string.network_error));
        } else if (state == 3) {
            Intent intent = new Intent(context, ReStartDownLoadUpdateApkReceiver.class);
            notificationBuilder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            notificationBuilder.setContentText(context.getString(R.string.download_failed));
        }
        // showDownloadingNotification uses the same id, so progress updates overwrite the
        // downloading notification instead of stacking with it.
        notificationManager.notify(-111111, notificationBuilder.build());
    }

    /**
     * Builds a new dialog on each call and stores it in updateDialog. Listeners are attached only
     * when the custom view exists; without it, the dialog still shows but has no button handlers.
     * Touching outside does not dismiss it.
     */
    public static void showUpdateDialog(final Context context, final UpdateInfo info) {
        updateDialog = new MaterialDialog.Builder(context)
                .customView(R.layout.update_popup_window, false)
                .build();
        updateDialog.setCanceledOnTouchOutside(false);
        View contentView = updateDialog.getCustomView();
        if (contentView != null) {
            TextView UpdateInfoTextView = (TextView) contentView.findViewById(R.id.update_info);
            updateButton = (TextView) contentView.findViewById(R.id.update);
            TextView laterButton = (TextView) contentView.findViewById(R.id.update_later);

            if (info.versionDesc != null) {
                UpdateInfoTextView.setText(info.versionDesc);
            }

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download starts before the dialog is dismissed, and updateDialog is left
                    // set.
                    UpdateChecker.getInstance().startDownload(context, info);
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                }
            });

            laterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                    updateDialog = null;
                }
            });
        }
        updateDialog.show();
    }

    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A new task, as the download ends outside an activity; from N on also the read grant
        // for the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Intent.FLAG_GRANT_READ_URI_PERMISSION : 0));
        // ShareCommitter turns the file into a content URI, which is what the read grant above
        // applies to.
        Uri fileUri = ShareCommitter.toContentUri(new File(apkPath));
        // The MIME type is built from two string resources joined with no separator.
        String type = context.getString(R.string.install_apk_str)
                + context.getString(R.string.install_apk_end);
        intent.setDataAndType(fileUri, type);
        context.startActivity(intent);
    }

    /**
     * Returns true when the path contains update_apk/, then CryptoUtil.md5String of the literal
     * update_apk, then .apk.tmp. Because this is a substring test, any text before or after that
     * segment still matches. A null apkPath throws a NullPointerException.
     */
    public static boolean isUpdateApkFile(String apkPath) {
        String path = "update_apk/" + CryptoUtil.md5String("update_apk")
                + ".apk.tmp";
        return apkPath.contains(path);
    }

    public static void showUpdateNotification(Context context, UpdateInfo info) {
        // The UpdateInfo is sent as the updateInfo extra, so UpdateNotificationReceiver has to
        // read it under that key. FLAG_CANCEL_CURRENT lets a newer offer replace the pending
        // intent of an older one.
        Intent intent = new Intent(context, UpdateNotificationReceiver.class);
        intent.putExtra("updateInfo", info);
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = context.getString(R.string.english_ime_name)
                + " "
                + context.getString(R.string.update);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentIntent(clickIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        if (info.versionDesc != null) {
            notificationBuilder.setContentText(info.versionDesc);
        }
        // This id is separate from the download notifications, so the offer and a download can be
        // shown at the same time. Auto-cancel removes the offer once it is tapped.
        notificationManager.notify(-111112, notificationBuilder.build());
    }

    /**
     * Posts the first downloading notification under the shared download id. setProgress(0, 0,
     * false) shows no progress bar.
     */
    public static void showDownloadingNotification(final Context context, String fileName) {
        String title = context.getString(R.string.english_ime_name) + " " + context.getString(R.string.update);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification).setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(title)
                .setProgress(0, 0, false)
                .setContentText(context.getString(R.string.group_name_down))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        notificationManager.notify(-111111, notificationBuilder.build());
    }
}
