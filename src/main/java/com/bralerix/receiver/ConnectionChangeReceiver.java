/*
 * Decides on each broadcast whether to schedule a reminder notification that opens
 * NavigationActivity, and posts it through a Handler after a 30-second delay. The checks in
 * canShowNotification run twice: once when the broadcast arrives and again inside
 * NotificationTask.run just before showing, so a condition that changes during the delay still
 * blocks it. showNotification bumps the push counters in SilentPushHelper, advances its text
 * index, records the time and logs two events carrying the count and text index. The whole path
 * runs only while FeatureFlags.scheduledPushEnabled is false.
 */
package com.bralerix.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.util.SilentPushHelper;
import com.bralerix.util2.NetworkUtils2;

import java.util.Calendar;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Bound to the looper of the thread that constructs the receiver, so the delayed
     * NotificationTask runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Task most recently posted by this receiver instance, kept so that a new broadcast can cancel
     * it before posting another.
     */
    private NotificationTask pendingNotification;

    /**
     * True from 09:00 up to 21:59 local time; for example, hour 21 passes and hour 22 fails.
     */
    private static boolean isDaytime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return hour >= 9 && hour < 22;
    }

    private static void showNotification(Context context, int icon, String title, String content) {
        // The counter is incremented and stored before the intent is built, so the extras carry
        // the new value: a stored count of 3 sends "4".
        int count = SilentPushHelper.getPushCount(context) + 1;
        SilentPushHelper.setPushCount(context, count);
        String lastCount = String.valueOf(count);
        // The index is read here and advanced only after notify, so the extras and logged events
        // name the text shown now, not the next one.
        String lastText = String.valueOf(SilentPushHelper.getLastResIndex(context));
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from_silent_push", true);
        intent.putExtra("from_silent_push_count", lastCount);
        intent.putExtra("from_silent_push_text", lastText);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new notification update the extras of
        // the same pending intent rather than create a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification without a channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("silent_push",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "silent_push")
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setContentText(content)
                .setContentTitle(title);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
        builder.setLargeIcon(bitmap);
        // The notification id is fixed at 0, so a newer notification replaces an earlier one that
        // is still showing.
        nm.notify(0, builder.build());
        SilentPushHelper.advanceResIndex(context);
        SilentPushHelper.updateLastUsedTime(context);
        // Each shown notification adds one to the no-click count, and canShowNotification requires
        // it to be below 2, so after two shows with the count unchanged elsewhere, no more are
        // shown.
        SilentPushHelper.setPushNoClickCount(context,
                SilentPushHelper.getPushNoClickCount(context) + 1);

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("count", lastCount);
        extras.put("text", lastText);
        TraceLogger.logEvent(context, "push", "notification", "item", extras);
        TraceLogger.logEvent(context, "push_notification", "show", "page", extras);
    }

    /**
     * All five conditions must hold: push key enabled, daytime, a network connection, the keyboard
     * still needing input-method setup, and fewer than two unclicked notifications. They are
     * evaluated left to right and stop at the first false one.
     */
    private static boolean canShowNotification(Context context) {
        return KeyboardSettings.isPushKeyEnabled()
                && isDaytime() && NetworkUtils2.isNetworkAvailable(context)
                && InputMethodSetupManager.needsInputMethodSetup(context)
                && SilentPushHelper.getPushNoClickCount(context) < 2;

    }

    /**
     * Whole days since the time stored by updateLastUsedTime, rounded down by integer division, or
     * 0 when nothing is stored. For example, 4.9 days gives 4, which is below the 5-day threshold
     * in onReceive.
     */
    private long getDaysSinceFirstUse(Context context) {
        long lastUsedTime = SilentPushHelper.getLastUsedTime(context);
        if (lastUsedTime == 0) {
            return 0;
        }
        long now = System.currentTimeMillis();
        return (now - lastUsedTime) / (86400000L);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a context or resources nothing can run, so the broadcast is dropped before
        // AppContext is touched.
        if (context == null || context.getResources() == null) {
            return;
        }
        AppContext.init(context.getApplicationContext());
        if (FeatureFlags.scheduledPushEnabled) {
            return;
        }
        // A task still waiting from an earlier broadcast is cancelled, so a burst of broadcasts
        // leaves at most one pending task per receiver instance.
        if (pendingNotification != null) {
            handler.removeCallbacks(pendingNotification);
            pendingNotification = null;
        }
        boolean show = canShowNotification(context);
        if (show) {
            int dayUsed = (int) getDaysSinceFirstUse(context);
            // A task is created only when every condition holds and at least 5 whole days have
            // passed since the stored time; with nothing stored, the day count is 0 and no task is
            // made.
            if (dayUsed >= 5) {
                pendingNotification = new NotificationTask(context);
            }
        }
        if (pendingNotification != null) {
            // The 30000 ms delay is the window in which a later broadcast can still cancel this
            // task through the block above.
            handler.postDelayed(pendingNotification, 30000L);
        }
    }

    /**
     * Captures the icon, title and text from SilentPushHelper when it is built, so the
     * notification shows the values current at scheduling time; it keeps only the application
     * context.
     */
    private static class NotificationTask implements Runnable {
        private Context appContext;
        private int iconResId;
        private String title;
        private String text;

        NotificationTask(Context context) {
            iconResId = SilentPushHelper.getSilentPushIcon(context, R.mipmap.ic_launcher);
            title = SilentPushHelper.getSilentPushTitle(context);
            text = SilentPushHelper.getSilentPushContent(context);
            appContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            // Without content text there is nothing to show, so the task ends without rechecking
            // any conditions.
            if (text == null) {
                return;
            }
            // The conditions are checked again because the time, network or counters may have
            // changed during the delay.
            if (canShowNotification(appContext)) {
                showNotification(appContext, iconResId, title, text);
            }
        }
    }
}
