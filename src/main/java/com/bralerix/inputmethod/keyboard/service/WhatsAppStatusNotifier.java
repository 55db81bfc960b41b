/*
 * Watches the status folder under external storage and, for each new .jpg or .mp4 that appears
 * there, decodes a small thumbnail and posts a notification showing it. The notification has two
 * taps. Tapping the body broadcasts to a receiver with the configured package name, and its action
 * opens a never-again screen. start() must run before anything happens: it settles the package
 * name, checks the opt-out preference and only then begins watching. The observer's callback
 * decodes the thumbnail on its own thread and posts the notification to the main looper.
 */
package com.bralerix.inputmethod.keyboard.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mittit.coolkeyboard.emoji.R;
import com.kikatech.config.ConfigStore;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.receiver.StatusPendingIntentReceiver;
import com.bralerix.ui.StatusesConfirmNeverActivity;
import com.bralerix.util2.EmPlasetTrigger;
import com.bralerix.util2.PrefUtils;

import java.io.File;

/**
 * Posts a thumbnail notification for each new .jpg or .mp4 in the status folder; all setup happens
 * in start(), when the remote config fetched at the app's start (status_downloader_link) is in.
 */
public class WhatsAppStatusNotifier implements ServiceModule{
    /**
     * Held in a field so the observer keeps delivering events, since a garbage-collected
     * FileObserver stops, and so onEvent can stop it.
     */
    private FileObserver mFileObserver;
    /**
     * Set only in start(); it is non-empty whenever the observer runs, and createContentIntent
     * sends it as an extra.
     */
    private String downloaderPackage;

    // Rounds the sample size up to a power of two, or to a multiple of 8 above 8.
    private int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        // Example: an initial size of 5 doubles through 1, 2, 4 to 8 and returns 8, while 11 gives
        // (18 / 8) * 8 = 16.
        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        }
        return (((initialSize + 7) / 8) * 8);
    }

    /**
     * Decodes a downscaled bitmap for a .jpg, or a 256x256 centre crop of a video frame for a
     * .mp4. It returns null for any other extension or on any throwable, and onEvent then skips
     * the notification.
     */
    private Bitmap loadThumbnail(String filePath) {
        try {
            if (filePath.endsWith(".jpg")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass only fills outWidth and outHeight, with no pixel memory. The
                // sample size is derived from them with a 65536-pixel (256x256) cap. Example:
                // 1920x1080 gives a sample size of 8 and a 240x135 bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                options.inSampleSize = computeSampleSize(options, -1, 65536);
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(filePath, options);
            } else if (filePath.endsWith(".mp4")) {
                Bitmap createVideoThumbnail = null;
                try {
                    createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                    // The recycle option frees the intermediate frame once the crop is made.
                    return ThumbnailUtils.extractThumbnail(createVideoThumbnail, 256, 256, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } catch (Throwable e) {
                    // If cropping throws, the uncropped frame is returned instead, and it may be
                    // null.
                    return createVideoThumbnail;
                }
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private PendingIntent createNeverAgainIntent(Context context) {
        Intent intent = new Intent(context, StatusesConfirmNeverActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code comes from the current time truncated to int, so successive
        // notifications are unlikely to share a PendingIntent.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void showNotification(Bitmap bitmap) {
        Context context = AppContext.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            // Runs on every call; re-creating a channel that already exists does not change its
            // importance.
            notificationManager.createNotificationChannel(new NotificationChannel("channel_1", "123", NotificationManager.IMPORTANCE_HIGH));
            // Both branches use the fixed id 5566, so a new status replaces the previous
            // notification rather than stacking. Clearing bigLargeIcon keeps the expanded view
            // from repeating the thumbnail next to the big picture.
            notificationManager.notify(5566, new Notification.Builder(context, "channel_1")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(bitmap)
                    .setContentText(context.getString(R.string.whatsapp_status_notification_msg))
                    .setAutoCancel(true)
                    .setContentIntent(createContentIntent(context))
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .addAction(new Notification.Action.Builder(null, context.getString(R.string.whatsapp_status_notification_stop), createNeverAgainIntent(context)).build())
                    .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap).bigLargeIcon((Bitmap) null))
                    .build());
        } else {
            showCompatNotification(context, bitmap);
        }
    }

    private void showCompatNotification(Context context, Bitmap bitmap) {
        // Used below API 26, where there are no channels, so maximum priority takes the place of
        // the channel's high importance.
        Notification notification = new NotificationCompat.Builder(context)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(context.getString(R.string.whatsapp_status_notification_msg))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(bitmap).setVisibility(Notification.VISIBILITY_PUBLIC)
                .addAction(0, context.getString(R.string.whatsapp_status_notification_stop), createNeverAgainIntent(context))
                .setContentIntent(createContentIntent(context)).build();
        // Assigning the field replaces whatever flags the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManagerCompat.from(context).notify(5566, notification);
    }

    private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
            int maxNumOfPixels) {
        // The lower bound is the smallest factor that brings w*h under maxNumOfPixels. Example:
        // 1920x1080 with a 65536 cap gives ceil(sqrt(31.64)) = 6. With minSideLength -1 the upper
        // bound is fixed at 128.
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound;
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            upperBound = (int) Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));
        }
        // A lower bound above the upper one wins, so the pixel cap is always met. Otherwise the
        // case below picks which bound applies.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    private PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, StatusPendingIntentReceiver.class);
        // The receiver reads the target package from this extra.
        intent.putExtra("extra_pkg_name", downloaderPackage);
        // UPDATE_CURRENT refreshes the extras if a PendingIntent with the same request code still
        // exists.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void start() {
        // The remote config value takes precedence. The built-in package name is used only when
        // the config is empty and the trigger flag is on.
        downloaderPackage = ConfigStore.getInstance().getString("status_downloader_link", "");
        if (TextUtils.isEmpty(downloaderPackage) && EmPlasetTrigger.isEnabled(AppContext.getContext(), "status_notification")) {
            downloaderPackage = "com.clickey.whatsapp.status.downloader";
        }
        // With no package to point at, the observer is never created.
        if (TextUtils.isEmpty(downloaderPackage)) {
            return;
        }
        // A user who has already opted out gets no observer at all.
        if (PrefUtils.getBoolean(AppContext.getContext(), "pref_never_hint_status_again", false)) {
            return;
        }
        final File statusDir = Environment.getExternalStorageDirectory();
        String statusPath = statusDir + "/WhatsApp/Media/.Statuses/";
        mFileObserver = new FileObserver(statusPath) {
            @Override
            public void onEvent(int event, String path) {
                // Checked on every event, so an opt-out made while watching stops the observer at
                // its next event.
                if (PrefUtils.getBoolean(AppContext.getContext(), "pref_never_hint_status_again", false)) {
                    mFileObserver.stopWatching();
                    return;
                }

                // A new status file was created, fully written or moved into the folder; one that
                // is still empty at its creation is shown once written.
                if (event == FileObserver.CREATE || event == FileObserver.CLOSE_WRITE
                        || event == FileObserver.MOVED_TO) {
                    // path is the name relative to the watched folder, so it is joined to the same
                    // folder path given to the observer.
                    String filepath = statusDir + "/WhatsApp/Media/.Statuses/" + path;
                    // Decoding runs on the observer's thread, keeping bitmap work off the main
                    // thread.
                    final Bitmap bitmap = loadThumbnail(filepath);
                    if (bitmap == null) {
                        return;
                    }
                    // The notification is posted on the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNotification(bitmap);
                        }
                    });
                    // Logged as soon as the post is queued, before the notification is actually
                    // shown.
                    TraceLogger.trackEvent(AppContext.getContext(), "status_notify", "notify_show", "show");
                }
            }
        };
        mFileObserver.startWatching();
    }

    /**
     * Nothing is done here. ServiceManager calls prepare() right after construction and start()
     * ten seconds later, on the worker thread for this type.
     */
    @Override
    public void prepare() {
    }
}
