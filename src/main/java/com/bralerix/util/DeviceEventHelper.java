package com.bralerix.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.InputMethodSetupManager;

import java.util.Calendar;

/**
 * Scheduled silent push: when the device has booted or been unlocked, reminds a user whose
 * keyboard is not set up yet. The rules are those of the network-change push: push key on,
 * daytime (9:00 to 22:00), network available, setup still needed, fewer than 2 unclicked pushes
 * and at least 5 days since the first use (the main screen's first open) or the last push.
 */
public class DeviceEventHelper {
    private static final long DAY_MS = 86400000L;
    private static final int MIN_DAYS_BETWEEN_PUSHES = 5;
    private static final int MAX_UNCLICKED_PUSHES = 2;

    public static void onDeviceReady(Context context) {
        Context appContext = context.getApplicationContext();
        if (canShowNotification(appContext) && getDaysSinceLastUse(appContext) >= MIN_DAYS_BETWEEN_PUSHES) {
            showNotification(appContext);
        }
    }

    private static boolean canShowNotification(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return KeyboardSettings.isPushKeyEnabled()
                && hour >= 9 && hour < 22
                && NetworkUtils.isConnected(context)
                && InputMethodSetupManager.needsInputMethodSetup(context)
                && SilentPushHelper.getPushNoClickCount(context) < MAX_UNCLICKED_PUSHES;
    }

    /**
     * 0 when no use or push was recorded yet.
     */
    private static long getDaysSinceLastUse(Context context) {
        long lastUsedTime = SilentPushHelper.getLastUsedTime(context);
        if (lastUsedTime == 0) {
            return 0;
        }
        return (System.currentTimeMillis() - lastUsedTime) / DAY_MS;
    }

    private static void showNotification(Context context) {
        String content = SilentPushHelper.getSilentPushContent(context);
        if (content == null) {
            return;
        }
        int icon = SilentPushHelper.getSilentPushIcon(context, R.mipmap.ic_launcher);
        String title = SilentPushHelper.getSilentPushTitle(context);
        int count = SilentPushHelper.getPushCount(context) + 1;
        SilentPushHelper.setPushCount(context, count);
        String lastCount = String.valueOf(count);
        String lastText = String.valueOf(SilentPushHelper.getLastResIndex(context));

        Intent intent = new Intent(context, NavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from_silent_push", true);
        intent.putExtra("from_silent_push_count", lastCount);
        intent.putExtra("from_silent_push_text", lastText);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationBuilder builder = new NotificationBuilder()
                .setSmallIcon(R.drawable.ic_notification)
                .setTitle(title)
                .setContent(content)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        nm.notify(0, builder.build(context));

        SilentPushHelper.advanceResIndex(context);
        SilentPushHelper.updateLastUsedTime(context);
        SilentPushHelper.setPushNoClickCount(context, SilentPushHelper.getPushNoClickCount(context) + 1);

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("count", lastCount);
        extras.put("text", lastText);
        TraceLogger.logEvent(context, "push", "notification", "item", extras);
        TraceLogger.logEvent(context, "push_notification", "show", "page", extras);
    }
}
