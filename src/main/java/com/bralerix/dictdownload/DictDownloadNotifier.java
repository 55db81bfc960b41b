/*
 * Shows Android notifications for dictionary downloads, one listener instance per language, with
 * all bookkeeping held in static sets that every instance shares. The constructor adds the
 * language to the queued set and lazily builds two shared notification builders: one for an
 * ongoing progress notification (id 20021) and one for result messages (id 20022). onFinish adds
 * the language to the running set and refreshes the progress text. onComplete, onError and
 * onCanceled remove it from queued and running, and once queued is empty they cancel the progress
 * notification. When the last download ends by completion or error, a summary is posted and the
 * completed and failed sets are cleared.
 */
package com.bralerix.dictdownload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.download.core.DownloadInfo;
import com.bralerix.download.core.DownloadTask;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.ui.LanguageChooserActivity;

import java.util.LinkedHashSet;

public class DictDownloadNotifier extends DictDownloadListener {

    private static final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AppContext.getContext());

    /**
     * Built once by the first constructor call and reused by every later instance, so the title,
     * icons and tap target are fixed at that point.
     */
    private static androidx.core.app.NotificationCompat.Builder progressBuilder, resultBuilder;

    /**
     * Languages whose download has not yet ended; an empty set marks the end of a batch.
     */
    private static LinkedHashSet<String> queued = new LinkedHashSet<>();
    private static LinkedHashSet<String> running = new LinkedHashSet<>();
    private static LinkedHashSet<String> completed = new LinkedHashSet<>();
    private static LinkedHashSet<String> failed = new LinkedHashSet<>();
    /**
     * Recomputed by each constructor, so it reflects how many languages were queued when the
     * latest listener was created.
     */
    private static boolean hasMultiple;

    private String language;

    private static final String CHANNEL_ID = "dict_download";

    /**
     * On API 26 and above, a channel must exist before a notification can be posted on it.
     * Creating a channel with an existing id does not add a second channel, so repeated calls are
     * harmless. Older versions just get the id back.
     */
    private static String channelId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    AppContext.getContext().getString(R.string.dict_download_notify_title),
                    NotificationManager.IMPORTANCE_LOW);
            AppContext.getContext().getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return CHANNEL_ID;
    }

    public DictDownloadNotifier(DictDownloadData data, String language) {
        super(data);
        this.language = language;
        queued.add(language);
        // With two languages queued, say en then fr, this becomes true on the second construction
        // and later selects the "all added" text.
        hasMultiple = queued.size() > 1;
        if (progressBuilder == null) {
            Intent intent = new Intent();
            intent.setClass(AppContext.getContext(), LanguageChooserActivity.class);
            // Request codes 1001 and 0 give the progress and result notifications separate
            // PendingIntents, even though both open the language chooser.
            PendingIntent pi = PendingIntent.getActivity(AppContext.getContext(), 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            progressBuilder = new androidx.core.app.NotificationCompat.Builder(AppContext.getContext(), channelId())
                    .setContentTitle(AppContext.getContext().getString(R.string.dict_download_notify_title))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.mipmap.ic_launcher));
        }

        if (resultBuilder == null) {
            Intent intent = new Intent();
            intent.setClass(AppContext.getContext(), LanguageChooserActivity.class);
            PendingIntent pi = PendingIntent.getActivity(AppContext.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            resultBuilder = new androidx.core.app.NotificationCompat.Builder(AppContext.getContext(), channelId())
                    .setContentTitle(AppContext.getContext().getString(R.string.dict_download_notify_title))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.mipmap.ic_launcher));
        }
    }

    @Override
    public void onError(DownloadTask task, DownloadInfo info, int errorCode) {
        super.onError(task, info, errorCode);
        // Reports this single failure right away; the batch summary below may replace it on the
        // same id.
        if (resultBuilder != null) {
            resultBuilder.setContentText(AppContext.getContext().getString(R.string.dict_download_notify_failed, language));
            notificationManager.notify(20022, resultBuilder.build());
        }

        queued.remove(language);
        running.remove(language);
        failed.add(language);
        // Only the last listener to finish builds the summary, from sets that every language has
        // filled in.
        if (queued.size() == 0) {
            notificationManager.cancel(20021);
            running.clear();

            if (resultBuilder != null) { // show result with failed dictionaries
                StringBuilder completedList = new StringBuilder();
                StringBuilder failedList = new StringBuilder();

                for (String lang : completed) {
                    completedList.append(lang).append(",");
                }
                // Trims the trailing comma. When nothing completed, "0" fills the completed slot
                // in the message.
                if (completedList.length() > 0) {
                    completedList.deleteCharAt(completedList.length() - 1);
                } else {
                    completedList.append("0");
                }
                for (String lang : failed) {
                    failedList.append(lang).append(",");
                }
                // Safe without a length check, because this language was just added to failed.
                failedList.deleteCharAt(failedList.length() - 1);

                String notifyStr = AppContext.getContext().getString(R.string.dict_download_all_complete_failed,
                        failedList.toString(), completedList.toString());
                resultBuilder.setContentText(notifyStr);
                notificationManager.notify(20022, resultBuilder.build());
                completed.clear();
                failed.clear();
            }
        }
    }

    @Override
    public void onCanceled(DownloadTask task, DownloadInfo info) {
        super.onCanceled(task, info);
        queued.remove(language);
        running.remove(language);
        // Cancelling the last queued download ends the batch without posting a result, and clears
        // the sets so the next batch starts empty.
        if (queued.size() == 0) {
            notificationManager.cancel(20021);
            running.clear();
            completed.clear();
            failed.clear();
        }
    }

    @Override
    public void onFinish(DownloadInfo info) {
        super.onFinish(info);
        if (progressBuilder != null) {
            // If no download is queued, there is nothing left to show progress for.
            if (queued.size() == 0) {
                notificationManager.cancel(20021);
                running.clear();
                return;
            }
            running.add(language);
            // Takes the smaller of the two sizes, so curr never exceeds queued.size() and the
            // pending count is never negative. With queued {en, fr, de} and running {en}, curr is
            // 1 and the text reads 1 downloading, 2 pending.
            LinkedHashSet<String> set = queued.size() < running.size() ? queued : running;
            int curr = set.size();
            String msg = "";
            // A single queued download is named directly; with more, the message uses counts
            // instead.
            if (queued.size() == 1) {
                msg = AppContext.getContext().getString(R.string.dict_download_downloading, language);
            } else if (queued.size() > 1) {
                msg = AppContext.getContext().getString(R.string.dict_download_downloading_pending, curr, queued.size() - curr);
            }
            progressBuilder.setContentText(msg);
            Notification notification = progressBuilder.build();
            // keep the progress notification from being cleared by the user
            notification.flags = Notification.FLAG_NO_CLEAR;
            notificationManager.notify(20021, notification);
        }
    }

    @Override
    public void onComplete(DownloadTask task, DownloadInfo info) {
        super.onComplete(task, info);
        // Shown at once for this language, and reused as the final text when this was the last
        // download and nothing failed.
        String desc = AppContext.getContext().getString(R.string.dict_download_complete, language);
        if (resultBuilder != null) {
            resultBuilder.setContentText(desc);
            notificationManager.notify(20022, resultBuilder.build());
        }

        queued.remove(language);
        running.remove(language);
        completed.add(language);
        if (queued.size() == 0) {
            notificationManager.cancel(20021);
            running.clear();

            if (resultBuilder != null) {
                if (failed.size() == 0) {
                    // A lone download keeps its own per-language text; a batch that had several
                    // queued languages gets the general "all added" message instead.
                    if (hasMultiple) {
                        desc = AppContext.getContext().getString(R.string.dict_download_all_added);
                    }
                } else {
                    StringBuilder completedList = new StringBuilder();
                    StringBuilder failedList = new StringBuilder();

                    for (String lang : completed) {
                        completedList.append(lang).append(",");
                    }
                    // Completed cannot be empty here, since this language was just added, so no
                    // "0" fallback is needed.
                    completedList.deleteCharAt(completedList.length() - 1);

                    for (String lang : failed) {
                        failedList.append(lang).append(",");
                    }
                    failedList.deleteCharAt(failedList.length() - 1);

                    desc = AppContext.getContext().getString(R.string.dict_download_all_complete_failed,
                            failedList.toString(), completedList.toString());
                }
                resultBuilder.setContentText(desc);
                notificationManager.notify(20022, resultBuilder.build());
                completed.clear();
                failed.clear();
            }
        }
    }
}
