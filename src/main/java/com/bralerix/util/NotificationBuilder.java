package com.bralerix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Collects the notification fields without a context and builds the notification in
 * build(Context). From Android O on the priority is taken as a channel importance
 * (NotificationManager.IMPORTANCE_*) and each importance gets its own channel; before O it is a
 * Notification.PRIORITY_* value.
 */
public class NotificationBuilder {
    private static final String CHANNEL_PREFIX = "notification_channel_";

    private int smallIcon;
    private CharSequence title;
    private CharSequence content;
    private NotificationCompat.Style style;
    private PendingIntent contentIntent;
    private boolean autoCancel;
    private boolean ongoing;
    private Integer priority;
    private Uri sound;
    private long vibrateMillis;
    private Bitmap largeIcon;

    public NotificationBuilder setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public NotificationBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public CharSequence getTitle() {
        return title;
    }

    public NotificationBuilder setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public CharSequence getContent() {
        return content;
    }

    public NotificationBuilder setStyle(NotificationCompat.Style style) {
        this.style = style;
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public NotificationBuilder setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public NotificationBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public NotificationBuilder setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    /**
     * Vibrates once for the given time.
     */
    public NotificationBuilder setVibrate(long millis) {
        this.vibrateMillis = millis;
        return this;
    }

    public NotificationBuilder setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    /**
     * Without a small icon the app icon is used, since the system rejects a notification that has
     * none.
     */
    public Notification build(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context));
        builder.setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(autoCancel)
                .setOngoing(ongoing);
        if (style != null) {
            builder.setStyle(style);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (priority != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(priority);
        }
        if (sound != null) {
            builder.setSound(sound);
        }
        if (vibrateMillis > 0) {
            builder.setVibrate(new long[]{0, vibrateMillis});
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        return builder.build();
    }

    /**
     * Creates the channel for the requested importance on first use; null before Android O.
     */
    private String getChannelId(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        int importance = priority != null ? priority
                : (ongoing ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT);
        String channelId = CHANNEL_PREFIX + importance;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.getNotificationChannel(channelId) == null) {
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            nm.createNotificationChannel(new NotificationChannel(channelId, name, importance));
        }
        return channelId;
    }
}
