/*
 * Turns incoming push and pull message JSON into PushMessageEntity records, validates and
 * deduplicates them, and then does one of three things: shows them at once, stores them in the
 * PushMessageDao for a later trigger, or applies built-in effects such as red dots and sticker
 * counts. The public entry points parse on a single-thread executor and call handleMessage there.
 * handleMessage runs checkMessageValid, and messages to be shown go through scheduleNotify, which
 * posts doNotify to the main looper, after trigDelay seconds where that applies. doNotify checks
 * the push switch, the time window and device preconditions, restores or rebuilds the click
 * Intent, and posts a notification whose id is the pubId. Image downloads finish asynchronously
 * and re-post under the same id; they share the bitmap caches and download flags kept in instance
 * fields.
 */
package com.bralerix.pushmsg;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.service.AnalyticsModule;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.MauiManager;
import com.bralerix.manager.StickerManager;
import com.bralerix.modularization.Font;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.Sticker2StoreActivity;
import com.bralerix.ui.WebPageActivity;
import com.bralerix.util.NotificationBuilder;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.util2.PrefUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push notification manager.
 * Mainly responsible for saving，checking，extracting, notifying push message.
 */
public class PushNotificationManager {
    /**
     * Log tag used for every verbose check and Log call in this class; verbose logs are written
     * only when LogUtil.isVerboseLoggable(TAG) is true.
     */
    private static final String TAG = LogUtil.truncateTag("FCM");
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static PushNotificationManager instance;

    /**
     * Single worker thread. checkSavedMessage, processPulledMessages and processPullResult all
     * submit here, so parsing, handleMessage and checkByTrigCondition run one at a time in
     * submission order. shownPubIds is only read and written from tasks run here.
     */
    private ExecutorService executor;
    /**
     * Main-looper handler: scheduleNotify posts doNotify here, and loadImageAndNotify posts its
     * Glide load here because Glide's into() must be called on the main thread.
     */
    private Handler mainHandler;

    /**
     * Application context taken from AppContext, so the singleton holds no Activity.
     */
    private Context context;

    /**
     * Set in doNotify for the default style, telling whether the current message carries an icon
     * URL or a big-picture URL; clearImageCache reads these flags to decide which downloads it
     * must wait for.
     */
    private boolean hasIconUrl;
    private boolean hasBigPictureUrl;

    /**
     * Set to true by the Glide callbacks on success and on failure alike; clearImageCache releases
     * the cached bitmaps only once the relevant flags are true.
     */
    private boolean iconDownloadDone;
    private boolean bigPictureDownloadDone;

    /**
     * Notification id used by notifyWithBitmaps. doNotify and each image callback set it to the
     * message pubId right before notifying, since another message may have changed it in between.
     */
    private int notifyId;

    /**
     * Soft references let the garbage collector reclaim the bitmaps under memory pressure. Each
     * image callback reads the other cache, so a late download is shown together with the image
     * that arrived first.
     */
    private SoftReference<Bitmap> iconCache;
    private SoftReference<Bitmap> bigPictureCache;

    /**
     * In-memory record of the last ten pubIds accepted by handleMessage; it is checked alongside
     * the persisted shown ids to drop duplicate deliveries.
     */
    private List<Integer> shownPubIds = new ArrayList<>();

    /**
     * Takes the application context and creates the main-thread handler and the single-thread
     * executor that every later call relies on.
     */
    private PushNotificationManager() {
        context = AppContext.getContext();
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * synchronized so that two threads calling at once cannot create two instances; the first call
     * builds the instance and later calls return it.
     */
    public static synchronized PushNotificationManager getInstance() {
        if (instance == null) {
            instance = new PushNotificationManager();
        }
        return instance;
    }

    // Check message in DB by trigCondition.
    private void checkByTrigCondition(int trigCondition) {
        // Loads the stored messages for one trigger condition and schedules only the first
        // notification-type entry, so at most one message is shown per trigger. scheduleNotify is
        // passed false, so that entry's trigDelay still applies. A null list from the DAO ends the
        // check quietly.
        PushMessageDao dao = PushMessageDao.getInstance();
        List<PushMessageEntity> list = dao.queryByType(trigCondition);

        if (list == null) {
            return;
        }
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.d(TAG, "doCheckByTrigCondition() msg list size: " + list.size());
        }
        
        for (PushMessageEntity model : list) {
            boolean isNotificationType = isNotificationType(model);
            if (isNotificationType) {
                scheduleNotify(model, false);
                break;
            }
        }
    }

    /**
     * Applies the optional bitmaps to the shared builder and posts under the current notifyId, so
     * a second call for the same pubId updates the notification already in the shade. A non-null
     * big picture replaces the BigTextStyle set in doNotify with a BigPictureStyle; that style
     * reuses the builder's title as its heading and the builder's content as its summary.
     */
    private void notifyWithBitmaps(NotificationBuilder builder, Bitmap iconCache, Bitmap pictureCache) {
        if (iconCache != null) {
            builder.setLargeIcon(iconCache);
        }
        if (pictureCache != null) {
            androidx.core.app.NotificationCompat.BigPictureStyle styler = new androidx.core.app.NotificationCompat.BigPictureStyle();
            styler.setBigContentTitle(builder.getTitle());
            styler.setSummaryText(builder.getContent());
            styler.bigPicture(pictureCache);

            builder.setStyle(styler);
        }
        NotificationManager mNM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.notify(notifyId, builder.build(context));
        // Shown time is recorded on every post, including the re-posts made when each downloaded
        // image arrives.
        PushMsgManager.getInstance().recordShownTime(context);
    }

    /**
     * Posts a prebuilt notification under pubId and reports the notify event unless isReportable
     * excludes the pubId. Any exception is logged and reported as notify_fail with its message, so
     * callers never see it.
     */
    private void showNotification(PushMessageEntity model, int pubId, Notification notification) {
        try {
            NotificationManager mNM = (NotificationManager)
                    this.context.getSystemService(Context.NOTIFICATION_SERVICE);

            // pubId is the notification id, so a later message with the same pubId replaces the
            // earlier one in the shade.
            mNM.notify(pubId, notification);

            if (isReportable(pubId)) {
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("push_id", String.valueOf(pubId));
                extras.put("is_pull", String.valueOf(model.isPull));
                // parseMessage leaves newsId at 0 when the JSON has no value, and a 0 is left out
                // of the report.
                if (model.newsId != 0) {
                    extras.put("news_id", String.valueOf(model.newsId));
                }

                // The notify event goes to the regular and realtime trace logs and to
                // AnalyticsManager with flags 2; the local-icon path in doNotify sends the same
                // three events.
                TraceLogger.logEvent(context, "push", "notify", "tech", extras);
                TraceLogger.logRealtimeEvent(context, "push", "notify_rt", "tech", extras);
                AnalyticsManager.getInstance().logEventWithFlags("push_message_notify", extras.getBundle(), 2);
            }
        } catch (Exception e) {
            LogUtil.logError(e, false);
            TraceLogger.logEvent(context, "push", "notify_fail", "tech",
                    EventTracker.newExtra().put("push_id", String.valueOf(pubId)).put("err_msg", e.getMessage()));
        }
    }

    // 以图片作为标题，弹出通知
    private void showNotificationWithIcon(PushMessageEntity model, int pubId, Notification notification,
                                          Bitmap resource) {
        // Type-6 style: the notification's whole content view is replaced by layout_notify_type_2,
        // and only notify_img is filled here, with the downloaded bitmap. Shown time is recorded
        // after showNotification returns even if posting failed, because showNotification handles
        // its own errors.
        RemoteViews rm = new RemoteViews(this.context.getPackageName(), R.layout.layout_notify_type_2);
        rm.setImageViewBitmap(R.id.notify_img, resource);

        notification.contentView = rm;

        showNotification(model, pubId, notification);

        PushMsgManager.getInstance().recordShownTime(context);
    }

    /**
     * The load is posted to the main looper because Glide's into() must be called there. On
     * failure only the base class handler runs and no notification is posted; on success
     * showNotificationWithIcon builds and posts the custom view.
     */
    private void loadImageAndNotify(final PushMessageEntity model, final int pubId,
                                    final Notification notification, final String imageUrl) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(PushNotificationManager.this.context)
                        .asBitmap()
                        .load(imageUrl)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                super.onLoadFailed(placeholder);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource,
                                          com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    showNotificationWithIcon(model, pubId, notification, resource);
                                }
                            }
                        });
            }
        });
    }

    // 以多张图片作为标题,弹出通知
    private void showNotificationWithFiles(PushMessageEntity model, int pubId,
                                          Notification notification, String title,
                                          File icon, File img1, File img2, File img3, File img4, File img5) {
        // Builds the type-7 multi-image view from files written by doNotify's download thread.
        // Each image slot is set only if FileUtils.isValidFile accepts its file, so an empty URL
        // or a missing file leaves that view as the layout defines it. Image URIs are plain
        // absolute paths passed to Uri.parse, and the title is set as text.
        RemoteViews rm = new RemoteViews(this.context.getPackageName(), R.layout.layout_notify_type_3);
        rm.setTextViewText(R.id.notify_title, title);
        if (FileUtils.isValidFile(icon)) {
            rm.setImageViewUri(R.id.notify_icon, Uri.parse(icon.getAbsolutePath()));
        }
        if (FileUtils.isValidFile(img1)) {
            rm.setImageViewUri(R.id.notify_img1, Uri.parse(img1.getAbsolutePath()));
        }
        if (FileUtils.isValidFile(img2)) {
            rm.setImageViewUri(R.id.notify_img2, Uri.parse(img2.getAbsolutePath()));
        }
        if (FileUtils.isValidFile(img3)) {
            rm.setImageViewUri(R.id.notify_img3, Uri.parse(img3.getAbsolutePath()));
        }
        if (FileUtils.isValidFile(img4)) {
            rm.setImageViewUri(R.id.notify_img4, Uri.parse(img4.getAbsolutePath()));
        }
        if (FileUtils.isValidFile(img5)) {
            rm.setImageViewUri(R.id.notify_img5, Uri.parse(img5.getAbsolutePath()));
        }

        notification.contentView = rm;

        showNotification(model, pubId, notification);

        PushMsgManager.getInstance().recordShownTime(context);
    }

    /**
     * Pulled messages, and messages with trigDelay 0, are posted to the main looper at once.
     * Otherwise trigDelay is taken as seconds: trigDelay 5 posts doNotify after 5 * 1000 = 5000
     * ms. In both branches doNotify runs on the main thread, which its Glide calls rely on.
     */
    private void scheduleNotify(final PushMessageEntity model, boolean isPullMsg) {
        if (isPullMsg || model.trigDelay == 0) {
            // 手工拉取的直接发送显示
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    doNotify(model);
                }
            });
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doNotify(model);
                }
            }, model.trigDelay * 1000);
        }
    }

    /**
     * Central routing for one parsed message, run on the executor. Messages other than removals
     * are first deduplicated and reported, and then checkMessageValid decides what happens.
     * Built-in messages apply their side effects and stop; trigger-101 notifications are scheduled
     * at once; other messages are saved to the DAO with their click Intent so checkByTrigCondition
     * can show them later. Messages for which isPushEnabledForType returns true are validated and
     * reported but go no further. A null model, such as one parsed from a missing data object, is
     * ignored.
     */
    private void handleMessage(PushMessageEntity model, boolean isPull, String key) {
        if (model == null) {
            return;
        }
        String fabricEventKey;
        String firebaseEventKey;
        EventTracker.EventExtras extras;

        // Removal requests (msgType 4) skip the duplicate filter, so even a repeated removal still
        // reaches checkMessageValid, which deletes the stored row.
        if (model.msgType != 4) {
            if (!isPull) {
                // When a pushed copy arrives for a pubId that was already pulled, an event is
                // logged if the current time lies in [startTime, endTime], inclusive at both ends.
                // This is logging only and does not stop processing.
                boolean isPullMsg = PushMsgManager.getInstance().isInPullHistory(AppContext.getContext(), model.pubId);
                long startTime = TimeParser.parseTime(model.startTime);
                long endTime = TimeParser.parseTime(model.endTime);
                long nowTime = System.currentTimeMillis();
                if (isPullMsg) {
                    if (nowTime >= startTime && nowTime <= endTime) {
                        extras = new EventTracker.EventExtras();
                        extras.put("pubId", "" + model.pubId);
                        AnalyticsManager.getInstance().logEventWithFlags("p_m_v_p_r_p", extras.getBundle(), 2);
                        TraceLogger.logEvent(AppContext.getContext(), "pull_msg", "validity_period_receive_push", "event",
                                extras);
                    }
                }
            }

            // Drops repeats using both the last ten ids held in memory and the persisted shown
            // list in PushMsgManager; a dropped message produces no receive report.
            if (shownPubIds.contains(model.pubId)
                    || PushMsgManager.getInstance().hasShownId(AppContext.getContext(), model.pubId)) {
                return;
            }

            // Pulled messages are added to the pull history here, before validation, so later
            // pushed copies of the same pubId are recognised by the check above.
            if (isPull) {
                PushMsgManager.getInstance().addPullHistory(AppContext.getContext(), model.pubId);

                fabricEventKey = "pull";
                firebaseEventKey = "pull_msg_get";
                AnalyticsManager.getInstance().logEventWithFlags(firebaseEventKey, 2);
            } else {
                fabricEventKey = "push";
                firebaseEventKey = "push_msg_get";
                AnalyticsManager.getInstance().logEventWithFlags(firebaseEventKey, 2);
            }
            TraceLogger.logPushEvent(AppContext.getContext(), "push_pull_msg", fabricEventKey, "notify");

            // The list works as a small FIFO: adding an 11th id removes the oldest one at index 0,
            // so the list never holds more than ten ids.
            shownPubIds.add(model.pubId);
            if (shownPubIds.size() > 10) {
                shownPubIds.remove(0);
            }
        }

        // This extras object is reused for the later reports and cleared before each one, so keys
        // from one event do not carry into the next.
        extras = EventTracker.newExtra();
        // 上报push消息接收事件
        if (isReportable(model.pubId)) {
            extras.put("push_id", String.valueOf(model.pubId));
            extras.put("message_id", key);
            extras.put("pub_id", ""+model.pubId);
            if (!TextUtils.isEmpty(model.newsType)) {
                extras.put("news_type", model.newsType);
            }
            extras.put("is_pull", String.valueOf(model.isPull));
            if (model.newsId != 0) {
                extras.put("news_id", String.valueOf(model.newsId));
            }

            // The receive event is sent before validation, so messages that checkMessageValid
            // later rejects are still counted as received.
            TraceLogger.logEvent(context, "push", "receive", "tech", extras);
            TraceLogger.logRealtimeEvent(context, "push", "receive_rt", "tech", extras);
            firebaseEventKey = "push_message_received_1";
            AnalyticsManager.getInstance().logEventWithFlags(firebaseEventKey, extras.getBundle(), 2);
            TraceLogger.logSimpleEvent(context, "core_count_push_receive");
        }

        try {
            // The codes come from checkMessageValid: 0 means valid, 1003 means a removal request
            // that was already handled, and any other value is an error code reported under
            // check_err_code.
            int isValid = checkMessageValid(model);
            if (isValid == 0) {
                // 上报消息有效到达事件
                if (isReportable(model.pubId)) {
                    extras.clear();
                    extras.put("push_id", String.valueOf(model.pubId));
                    extras.put("message_id", key);
                    extras.put("pub_id", ""+model.pubId);
                    TraceLogger.logEvent(context, "push", "receive_valid", "tech", extras);
                    firebaseEventKey = "push_message_valid_received";
                    AnalyticsManager.getInstance().logEventWithFlags(firebaseEventKey,extras.getBundle(), 2);
                }

                // 处理内置消息
                if (3 == model.msgType) {
                    // Built-in type 4 only resumes the analytics session through the log service
                    // and then stops; no notification and no DB row is created.
                    if (4 == model.builtinType) {
                        final AnalyticsModule logService = (AnalyticsModule)
                                ServiceManager.getService(ServiceType.SERVICE_LOG);
                        logService.onResumeSession();
                        return;
                    } else if (2 == model.builtinType) {
                        // Red dots.
                        if (model.redDots != null) {
                            if (LogUtil.isVerboseLoggable(TAG)) {
                                Log.d(TAG, "ed dot data is received!!");
                            }
                            // The pubId of the latest red-dot message is stored before the flags
                            // are written.
                            PrefUtils.saveInt(context, "pub_id", model.pubId);
                            PushMessageUtils info = model.redDots;
                            // The fourteen flags are concatenated in a fixed order with no
                            // separator. If kbTheme is 1 and every other flag is 0, the string is
                            // 10000000000000. Reordering the appends changes the meaning of every
                            // position, and a flag above 9 takes two characters.
                            StringBuilder builder = new StringBuilder();
                            builder.append(info.kbTheme);
                            builder.append(info.kbEmojiFont);
                            builder.append(info.apTheme);
                            builder.append(info.apFont);
                            builder.append(info.apSound);
                            builder.append(info.apEmoji);
                            builder.append(info.apSticker);
                            builder.append(info.kbGif);
                            builder.append(info.kbSticker);
                            builder.append(info.kbEmojiArt);
                            builder.append(info.kbEmotion);
                            builder.append(info.menuCoolfont);
                            builder.append(info.menuStyle);
                            builder.append(info.stickerRight);

                            // 消息所带数据有效存入本地SP
                            PrefUtils.saveString(context, "msg", builder.toString());

                            // 立即设置小红点
                            KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceManager.
                                    getService(ServiceType.SERVICE_SETTING);
                            // The same string is both saved to preferences and handed to the
                            // keyboard settings service. An rd_action local broadcast with no
                            // extras then follows.
                            keyboardSettings.setMessage(builder.toString());

                            // 发送红点广播
                            Intent intent = new Intent("rd_action");
                            androidx.localbroadcastmanager.content.LocalBroadcastManager manager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
                            manager.sendBroadcast(intent);
                        }
                        // Sticker unread counts grow only when reminding is on, the message
                        // carries a positive count and its pubId is newer than the last one
                        // applied. Example: count 3, 2 unread and pubId 50 over a stored 40 saves
                        // 5 unread and last id 50. A second delivery of pubId 50 is then ignored
                        // because 50 is not greater than 50.
                        if (StickerManager.getInstance().isRemindingEnabled()
                                && model.count > 0
                                && model.pubId > StickerManager.getInstance().getLastUpdateId()) {
                            int count = model.count + StickerManager.getInstance().getUnreadCount();
                            StickerManager.getInstance().saveUnreadCount(count);
                            StickerManager.getInstance().saveLastUpdateId(model.pubId);
                        }
                        // Built-in type 2 always ends here, whether or not red dots or a count
                        // were present.
                        return;
                    }
                }

                // Only messages for which isPushEnabledForType returns false continue. Trigger
                // condition 101 means show now; any other trigger means store the message for
                // later.
                if (!isPushEnabledForType(model.targetType)) {
                    // A 101 message is scheduled as if pulled, so trigDelay is ignored. It is
                    // never written to the DAO, and doNotify rebuilds its Intent instead of
                    // reading a stored URI.
                    if (model.trigCondition == 101) {
                        if (isNotificationType(model)) {
                            if (isPull) {
                                PushMsgManager.getInstance().addPullHistory(AppContext.getContext(), model.pubId);
                            }
                            scheduleNotify(model, true);
                        }
                    } else {
                        Intent intent = buildIntent(model);
                        if (intent != null) {
                            // The intent is stored as a URI string so doNotify can restore it
                            // with Intent.parseUri. A null intent (unknown target type, or a
                            // type-8 build that is not newer) means the message is never saved.
                            model.intentUri = intent.toUri(0);

                            // Insert in the DB.
                            PushMessageDao dao = PushMessageDao.getInstance();
                            // The insert result drives both the pull-history update and the
                            // save_to_db report, which records 1 for success and 0 for failure.
                            boolean result = dao.insert(model);

                            if (LogUtil.isVerboseLoggable(TAG)) {
                                Log.d(TAG, "PubId: " + model.pubId + ", save to db, result: " + result);
                            }

                            // 更新拉过消息记录
                            if (result && isPull) {
                                PushMsgManager.getInstance().addPullHistory(AppContext.getContext(), model.pubId);
                            }
                            // 上报保存push消息到本地DB
                            if (isReportable(model.pubId)) {
                                extras.clear();
                                extras.put("push_id", String.valueOf(model.pubId));
                                extras.put("result", String.valueOf(!result ? 0 : 1));
                                TraceLogger.logTechEvent(context, "push", "save_to_db", "tech", extras);
                            }
                        }
                    }
                }
            } else if (isValid == 1003) {
                // Removed messages are not reported.
            } else {
                // 上报非法或无效Push消息
                if (isReportable(model.pubId)) {
                    extras.clear();
                    extras.put("push_id", String.valueOf(model.pubId));
                    extras.put("check_err_code", String.valueOf(isValid));
                    extras.put("pub_id", ""+model.pubId);
                    TraceLogger.logTechEvent(context, "push", "reg_msg_fail", "tech", extras);
                    firebaseEventKey = "push_message_invalid";
                    AnalyticsManager.getInstance().logEventWithFlags(firebaseEventKey,extras.getBundle(), 2);
                    AnalyticsManager.getInstance().logServiceFabricEvent(firebaseEventKey,extras.getBundle());
                }
            }

        } catch (Exception e) {
            // Any exception during validation or routing is wrapped and logged, then reported as
            // reg_msg with its message; nothing is rethrown to the executor task.
            LogUtil.logError(new Exception("Register message error, ", e));

            // 上报解析数据异常
            if (isReportable(model.pubId)) {
                extras.clear();
                extras.put("err_msg", e.getMessage());
                extras.put("push_id", String.valueOf(model.pubId));
                TraceLogger.logTechEvent(context, "push", "reg_msg", "tech", extras);
            }
        }
    }

    /**
     * Returns true only when both parsed times are positive and the current time lies strictly
     * between them; for example, start 1000, end 5000 and now 3000 give true. A message past its
     * end, or whose end precedes its start, is deleted from the DAO and reported as expired. It
     * returns false and keeps the row when the message has not started yet, when either parsed
     * time is 0 or below, or when now equals start or end exactly.
     */
    private boolean isWithinValidity(PushMessageEntity model, String startTimeStr, String endTimeStr) {
        long startTime;
        long endTime;
        long nowTime = System.currentTimeMillis();
        startTime = TimeParser.parseTime(startTimeStr);
        endTime = TimeParser.parseTime(endTimeStr);
        if (startTime > 0L && endTime > 0L) {

                if (nowTime <= endTime && endTime >= startTime) {
                    if (startTime > nowTime) {
                        // Not yet show
                        return false;
                    } else if (nowTime > startTime && nowTime < endTime) {
                        // Within the display
                        return true;
                    }
                } else {
                    // Delete invalid data
                    if (LogUtil.isVerboseLoggable(TAG)) {
                        Log.e(TAG, "checkStartEndTime() delete invalid data, endTime: " + endTimeStr);
                    }

                    // The pull history decides whether the expiry is logged under pull_msg_expired
                    // or push_msg_expired.
                    boolean isPull = PushMsgManager.getInstance().isInPullHistory(AppContext.getContext(),
                            model.pubId);
                    EventTracker.EventExtras extras = EventTracker.newExtra().
                            put("push_id", String.valueOf(model.pubId)).
                            put("push_type", isPull ? "pull" : "push");
                    TraceLogger.logTechEvent(context, "push", "delete_invalid_msg", "tech", extras);
                    String fbKey = isPull ? "pull" : "push";
                    fbKey += "_msg_expired";
                    AnalyticsManager.getInstance().logEventWithFlags(fbKey, extras.getBundle(), 2);

                    PushMessageDao dao = PushMessageDao.getInstance();
                    dao.deleteById(model.pubId);
                }

        }
        return false;
    }

    private boolean isValidUrl(String urlStr) {
        if (!URLUtil.isNetworkUrl(urlStr)) {
            return false;
        }
        okhttp3.HttpUrl validUrl;
        try {
            validUrl = okhttp3.HttpUrl.parse(urlStr);
        } catch (Exception e) {
            LogUtil.logError(e, false);
            return false;
        }
        return validUrl != null;
    }

    /**
     * Releases the cached bitmaps once every download started for the current message has
     * finished. With both URLs it waits for both flags, with one URL only for that download, and
     * with neither it does nothing. Each Glide callback calls this, so with two downloads the
     * first callback returns early and the second clears both caches.
     */
    private void clearImageCache() {
        if (this.hasIconUrl && this.hasBigPictureUrl) {
            // has images.
            if (!this.iconDownloadDone || !this.bigPictureDownloadDone) {
                // wait.
                return;
            }

            // download done.
            if (this.iconCache != null) {
                this.iconCache.clear();
                this.iconCache = null;
            }
            if (this.bigPictureCache != null) {
                this.bigPictureCache.clear();
                this.bigPictureCache = null;
            }
        } else if (this.hasIconUrl) {
            // just has icon url.
            if (this.iconDownloadDone && this.iconCache != null) {
                // icon download done.
                this.iconCache.clear();
                this.iconCache = null;
            }
        } else {
            // just has picture url.
            if (this.hasBigPictureUrl) {
                if (this.bigPictureDownloadDone && this.bigPictureCache != null) {
                    // bigPicture download done.
                    this.bigPictureCache.clear();
                    this.bigPictureCache = null;
                }
            }
        }
    }

    /**
     * Indicate whether the message is left to MAUI instead of being handled here.
     *
     * @param targetType push message target type.
     * @return true if MAUI is ready and the target type is neither 6 nor 8. otherwise return false.
     */
    private boolean isPushEnabledForType(int targetType) {
        // When this returns true, handleMessage neither schedules nor stores the message; only its
        // validation and reports take place.
        return MauiManager.getInstance().isMauiReady()
                && targetType != 6
                && targetType != 8;
    }

    /**
     * Gate run by doNotify just before posting. Only force == 1 bypasses the keyboard push switch.
     * Trigger condition 101 skips the time window, while every other message must pass
     * isWithinValidity, which may also delete an expired row. The device checks in
     * checkPreCondition2 run last.
     */
    private boolean checkPreconditions(PushMessageEntity model) {
        boolean isOpen = KeyboardSettings.isPushKeyEnabled();
        int force = model.force;
        // force == 1 ignores the push switch.
        if (!isOpen && force != 1) {
            return false;
        }

        // trigCondition 101 skips the start/end time check.
        if (model.trigCondition != 101) {
            if (!isWithinValidity(model, model.startTime, model.endTime)) {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    Log.d(TAG, "checkBeforeExec() time is not among [startTime, endTime].");
                }
                return false;
            }
        }

        // Check the precondition
        if (!checkPreCondition2(model)) {
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.d(TAG, "checkBeforeExec() check preCondition FALSE.");
            }
            return false;
        }
        return true;
    }

    /**
     * Runs on the main looper and posts the actual notification. Targets 21 and 23 are dropped,
     * the preconditions are checked, the pubId is recorded as shown, and the click Intent is
     * either rebuilt for trigger 101 or restored from the URI stored with the DB row, which is
     * deleted first. msgType 6 and 7 replace the content view with custom layouts. Every other
     * type posts at once with the scaled default icon and is then updated in place as the icon and
     * big picture download. Exceptions are logged and reported as notify_internal.
     */
    @SuppressLint("PrivateResource")
    private void doNotify(final PushMessageEntity model) {
        if (model == null) {
            return;
        }

        // filter 21 and 23 type messages
        if (model.targetType == 21 || model.targetType == 23) {
            return;
        }

        if (!checkPreconditions(model)) {
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.d(TAG, "doNotify() check preCondition FALSE.");
            }
            return;
        }

        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.d(TAG, "Send message to notification bar, PubId: " + model.pubId);
        }

        try {
            // 记录已展示的消息
            PushMsgManager.getInstance().recordShown(AppContext.getContext(),model.pubId);

            // 获取intent中的uri
            Intent intent;
            // Trigger-101 messages were never stored, so their Intent is built fresh; stored
            // messages get theirs back from model.intentUri.
            if (model.trigCondition == 101) {
                intent = buildIntent(model);
            } else {
                //  Retrieved from database
                PushMessageDao dao = PushMessageDao.getInstance();
                // The row is deleted before the Intent is restored, so even an empty or unparsable
                // stored URI leaves no row behind for checkByTrigCondition to find again.
                dao.deleteById(model.pubId);

                // notify
                String bytes = model.intentUri;
                if (TextUtils.isEmpty(bytes)) {
                    return;
                }
                // parseUri with flags 0 reverses the toUri(0) call in handleMessage; a malformed
                // string throws URISyntaxException, which the catch below reports.
                intent = Intent.parseUri(bytes, 0);
            }

            // 使用pubId作为通知ID
            this.notifyId = model.pubId;
            // Using pubId as the request code keeps the PendingIntents of different messages
            // apart, and FLAG_UPDATE_CURRENT replaces the extras when the same pubId is shown
            // again. FLAG_IMMUTABLE prevents the receiving side from changing the wrapped Intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this.context, this.notifyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (contentIntent == null) {
                return;
            }

            // BigTextStyle lets long subtitles expand; notifyWithBitmaps swaps it for
            // BigPictureStyle once a big picture arrives.
            NotificationBuilder mBuilder = new NotificationBuilder()
                    .setSmallIcon(R.drawable.ic_notification)
                    .setTitle(model.title)
                    .setContent(model.subTitle)
                    .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(model.subTitle));
            mBuilder.setContentIntent(contentIntent);

            // Cancel the notification when clicked
            mBuilder.setAutoCancel(true);

            // priority 设置heads-up
            int priority = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? NotificationManager.IMPORTANCE_HIGH
                    : Notification.PRIORITY_MAX;
            // The constant passed depends on the running SDK level: IMPORTANCE_HIGH from O onward
            // and PRIORITY_MAX before that.
            mBuilder.setPriority(priority);

            // Sound and vibration are opt-in: only the value 1 turns each on, and vibration passes
            // a 500 value to the builder.
            if (model.remindRing == 1) {
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }

            if (model.remindShock == 1) {
                mBuilder.setVibrate(500L);
            }

            // msgType 6 builds the notification now and leaves posting to loadImageAndNotify once
            // img1 loads, so nothing appears before that.
            if (model.msgType == 6) {
                // type 6 --- 样式大图
                loadImageAndNotify(model, model.pubId, mBuilder.build(this.context), model.img1);
            } else if (model.msgType == 7) {
                // type 7 --- 多张图片
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on its own thread, outside both the main looper and the executor.
                        // The image directory is created first so every target file has a parent
                        // directory. Each file is named pubId plus a slot suffix, so pubId 42
                        // gives 42_icon and 42_img3.
                        FileUtils.ensureDirectory(FileUtils.getImageDir(context));
                        File icon = null, img1 = null, img2 = null, img3 = null, img4 = null, img5 = null;
                        if (!TextUtils.isEmpty(model.icon)) {
                            icon = new File(FileUtils.getImageDir(context), model.pubId + "_" + "icon");
                            RequestManager.getInstance().download(new Request.Builder().url(model.icon).build(),
                                    icon.getAbsolutePath());
                        }

                        if (!TextUtils.isEmpty(model.img1)) {
                            img1 = new File(FileUtils.getImageDir(context), model.pubId + "_" + "img1");
                            RequestManager.getInstance().download(new Request.Builder().url(model.img1).build(),
                                    img1.getAbsolutePath());
                        }

                        if (!TextUtils.isEmpty(model.img2)) {
                            img2 = new File(FileUtils.getImageDir(context), model.pubId + "_" + "img2");
                            RequestManager.getInstance().download(new Request.Builder().url(model.img2).build(),
                                    img2.getAbsolutePath());
                        }

                        if (!TextUtils.isEmpty(model.img3)) {
                            img3 = new File(FileUtils.getImageDir(context), model.pubId + "_" + "img3");
                            RequestManager.getInstance().download(new Request.Builder().url(model.img3).build(),
                                    img3.getAbsolutePath());
                        }

                        if (!TextUtils.isEmpty(model.img4)) {
                            img4 = new File(FileUtils.getImageDir(context), model.pubId + "_" + "img4");
                            RequestManager.getInstance().download(new Request.Builder().url(model.img4).build(),
                                    img4.getAbsolutePath());
                        }

                        if (!TextUtils.isEmpty(model.img5)) {
                            img5 = new File(FileUtils.getImageDir(context), model.pubId + "_" + "img5");
                            RequestManager.getInstance().download(new Request.Builder().url(model.img5).build(),
                                    img5.getAbsolutePath());
                        }
                        // The notification is built and posted from this thread after all download
                        // calls return; slots whose URL was empty stay null.
                        showNotificationWithFiles(model, model.pubId, mBuilder.build(context),
                                model.title, icon, img1, img2, img3, img4, img5);
                    }
                }).start();
            } else {
                // local icon
                int width = context.getResources()
                        .getDimensionPixelSize(com.drarino.appkit.R.dimen.notification_large_icon_width);
                int height = context.getResources()
                        .getDimensionPixelSize(com.drarino.appkit.R.dimen.notification_large_icon_height);
                String iconPath = model.icon;
                String bigPicturePath = model.img1;

                // default icon
                boolean needScale = true;
                // The default icon is scaled to the platform large-icon size with filtering off,
                // because the flag passed is the negation of needScale. A null decode leaves the
                // large icon unset.
                Bitmap iconCache = DrawableUtils.decodeResource(
                        context.getResources(), R.drawable.notification_default);
                if (iconCache != null) {
                    iconCache = Bitmap.createScaledBitmap(iconCache, width, height, !needScale);
                }

                // The notification is posted right away with only the default icon, so it still
                // appears if both downloads fail.
                notifyWithBitmaps(mBuilder, iconCache, null);

                // 上报本地默认通知图标弹出
                if (isReportable(model.pubId)) {
                    EventTracker.EventExtras extras = EventTracker.newExtra();
                    extras.put("push_id", String.valueOf(model.pubId));
                    if (!TextUtils.isEmpty(model.newsType)) {
                        extras.put("news_type", model.newsType);
                    }
                    extras.put("is_pull", String.valueOf(model.isPull));
                    if (model.newsId != 0) {
                        extras.put("news_id", String.valueOf(model.newsId));
                    }

                    TraceLogger.logEvent(context, "push", "notify", "tech", extras);
                    TraceLogger.logRealtimeEvent(context, "push", "notify_rt", "tech", extras);

                    AnalyticsManager.getInstance().logEventWithFlags("push_message_notify",
                            extras.getBundle(), 2);
                }

                // bitmap cache
                this.iconCache = new SoftReference<>(iconCache);
                // The caches are reset for this message. The default icon becomes the icon cache,
                // so a big picture that arrives first is shown next to it, and any big picture
                // left from an earlier message is dropped.
                this.bigPictureCache = null;

                // icon
                this.hasIconUrl = !TextUtils.isEmpty(iconPath);
                // The icon is downloaded at the large-icon size. When it arrives, the notification
                // is posted again under the same pubId, together with any big picture already
                // cached.
                if (this.hasIconUrl) {
                    if (LogUtil.isVerboseLoggable(TAG)) {
                        Log.d(TAG, "Use download image. imgPath: " + iconPath);
                    }

                    Glide.with(this.context)
                            .asBitmap()
                            .load(iconPath)
                            .apply(new com.bumptech.glide.request.RequestOptions().override(width, height))
                            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource,
                                              com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    if (resource != null) {
                                        Bitmap bigPicture = bigPictureCache == null
                                                ? null : bigPictureCache.get();
                                        // notifyId is set again because another message may have
                                        // been posted between the request and this callback.
                                        PushNotificationManager.this.notifyId = model.pubId;
                                        notifyWithBitmaps(mBuilder, resource, bigPicture);
                                        // Caching the downloaded icon lets a later big-picture
                                        // callback show it instead of the default icon;
                                        // clearImageCache may drop it again right after.
                                        PushNotificationManager.this.iconCache = new SoftReference<>(resource);
                                    }
                                    // Maybe will fail, but will set the value to true and clear the cache.
                                    iconDownloadDone = true;
                                    // The done flag is set in both the success and the failure
                                    // callback, so clearImageCache is never left waiting on a
                                    // failed download.
                                    clearImageCache();
                                }

                                @Override
                                public void onLoadFailed(Drawable placeholder) {
                                    super.onLoadFailed(placeholder);

                                    // Failed, but will set the value to true and clear the cache.
                                    iconDownloadDone = true;
                                    clearImageCache();
                                }
                            });
                }

                // big picture
                this.hasBigPictureUrl = !TextUtils.isEmpty(bigPicturePath);
                // The big picture is loaded without a size override. It updates the same
                // notification together with whichever icon is cached: the default one or the
                // downloaded one.
                if (this.hasBigPictureUrl) {
                    if (LogUtil.isVerboseLoggable(TAG)) {
                        Log.d(TAG, "Use download bigPicturePath. bigPicturePath: " + bigPicturePath);
                    }

                    Glide.with(this.context)
                            .asBitmap()
                            .load(bigPicturePath)
                            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource,
                                              com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    if (resource != null) {
                                        Bitmap icon = PushNotificationManager.this.iconCache == null
                                                ? null : PushNotificationManager.this.iconCache.get();
                                        PushNotificationManager.this.notifyId = model.pubId;
                                        notifyWithBitmaps(mBuilder, icon, resource);
                                        bigPictureCache = new SoftReference<>(resource);
                                    }
                                    // Maybe will fail, but will set the value to true and clear the cache.
                                    bigPictureDownloadDone = true;
                                    clearImageCache();
                                }

                                @Override
                                public void onLoadFailed(Drawable placeholder) {
                                    super.onLoadFailed(placeholder);

                                    // Failed, but will set the value to true and clear the cache.
                                    bigPictureDownloadDone = true;
                                    clearImageCache();
                                }
                            });
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e, false);

            // 上报解析push消息到本地通知发送异常
            if (isReportable(model.pubId)) {
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("push_id", String.valueOf(model.pubId));
                extras.put("err_msg", e.getMessage());
                TraceLogger.logTechEvent(context, "push", "notify_internal", "tech", extras);
            }
        }
    }

    /**
     * Messages with this one pubId are left out of the reports that check this method; every other
     * id, including 0, is reported.
     */
    private boolean isReportable(int pubId) {
        return pubId != 99999999;
    }

    /**
     * Maps targetType to the Intent opened from the notification. The base Intent targets
     * NavigationActivity, carries is_pull_msg 2 for pubIds in the pull history and 1 otherwise,
     * and starts a new, cleared task. Most cases only add extras, with open_page equal to the
     * type. Cases 6 to 8 switch to VIEW Intents, cases 24, 29 to 31 and 53 use other factories,
     * and unknown types return null, which makes handleMessage skip saving.
     */
    private Intent buildIntent(PushMessageEntity model) {
        Intent intent = NavigationActivity.createIntent(context, "push_notif");
        boolean isPull = PushMsgManager.getInstance().isInPullHistory(AppContext.getContext(), model.pubId);
        intent.putExtra("is_pull_msg", isPull ? 2 : 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("is_pull", model.isPull);

        switch (model.targetType) {
            case 1:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("pub_id", model.pubId);
                intent.putExtra("theme_key", model.targetValue);
                intent.putExtra("position", model.position);
                intent.putExtra("count", model.targetCount);
                intent.putExtra("open_page", 1);
                break;
            case 2:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("currentFragment", "theme");
                intent.putExtra("pub_id", model.pubId);
                intent.putExtra("theme_key", model.targetValue);
                intent.putExtra("position", model.position);
                intent.putExtra("count", model.targetCount);
                intent.putExtra("open_page", 2);
                break;
            case 3:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("currentFragment", "emoji");
                intent.putExtra("pub_id", model.pubId);
                intent.putExtra("open_page", 3);
                break;
            case 4:
                // When fonts are unsupported, the base Intent is returned unchanged, with no
                // pub_id or open_page extras.
                if (Font.isSupport()) {
                    intent.setClass(context, NavigationActivity.class);
                    intent.putExtra("currentFragment", "fonts");
                    intent.putExtra("pub_id", model.pubId);
                    intent.putExtra("open_page", 4);
                }
                break;
            case 5:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("currentFragment", "theme");
                intent.putExtra("pub_id", model.pubId);
                intent.putExtra("open_page", 5);
                intent.putExtra("push_type", PushTargetType.to_theme.ordinal());
                intent.putExtra("theme_key", model.themeKey);
                break;
            case 6:
                // This Intent is built from scratch, so it carries none of the extras or task
                // flags set above; targetValue is used directly as the data URI.
                final String pkgName = model.targetValue;
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(pkgName));
                break;
            case 7:
                final String marketUrl = model.targetValue;
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + marketUrl));
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                break;
            case 8:
                // host app
                try {
                    final String pkg = context.getPackageName();
                    // targetValue must parse as an int, which checkMessageValid already required.
                    // The store page opens only when the server version is higher, for example 120
                    // over a local 118; an equal or older version makes the Intent null, so the
                    // message is not saved.
                    int serverVersionCode = Integer.parseInt(model.targetValue);
                    int localVersionCode = context.getPackageManager().getPackageInfo(pkg, 0)
                            .versionCode;
                    if (LogUtil.isVerboseLoggable(TAG)) {
                        Log.d(TAG, "serverVersionCode: " + serverVersionCode
                                + ", localVersionCode:" + localVersionCode);
                    }
                    if (serverVersionCode > localVersionCode) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + pkg));
                        intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    } else {
                        intent = null;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtil.logError(e, false);
                }
                break;
            case 21:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("currentFragment", "sticker");
                intent.putExtra("pub_id", model.pubId);
                intent.putExtra("open_page", 21);
                break;
            case 22:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("pub_id", model.pubId);
                intent.putExtra("open_page", 22);
                break;
            case 23:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("pub_id", model.pubId);
                intent.putExtra("open_page", 23);
                intent.putExtra("key", model.targetValue);
                break;
            case 24:
                // Returns at once with the web page Intent instead of breaking. targetValue gets
                // an emojiPro parameter from DeviceUtils.appendParam, and img2 is passed as the
                // last argument.
                return WebPageActivity.createIntent(context, model.pubId,
                        DeviceUtils.appendParam(model.targetValue, "emojiPro"), model.img2);
            case 28:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("pub_id", model.pubId);
                intent.putExtra("open_page", 28);
                intent.putExtra("title", model.targetValue);
                intent.putExtra("theme_key", model.themeKey);
                break;
            case 29:
                // The factory's Intent replaces the base one, so the task flags have to be added
                // again here; the same applies to 30, 31 and 53.
                intent = Sticker2StoreActivity.createIntent(context, 29);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            case 30:
                intent = Sticker2StoreActivity.createIntent(context, 30);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            case 31:
                intent = Sticker2StoreActivity.createIntent(context, 31);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            case 53:
                intent = NavigationActivity.createIntent(context, "launcher");
                intent.putExtra("pub_id", model.pubId);
                intent.putExtra("open_page", 53);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            case 54:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("pub_id", model.pubId);
                intent.putExtra("open_page", 54);
                break;
            default:
                intent = null;
                break;
        }

        return intent;
    }

    /**
     * Returns 0 for a valid message or an error code, checking in this order. Removal requests
     * (msgType 4) delete the row, log the outcome and return 1003, and built-in types 2 and 4 are
     * valid at once. The remaining checks give: 1006 for a non-101 pubId already in the DAO, 1007
     * for trigger condition 0 and 1014 for a msgType outside 1, 6 and 7. After those come the
     * target checks (1010, 1011), the image checks (1015, 1016) and the time window (1017).
     */
    private int checkMessageValid(PushMessageEntity model) {
        final int pubId = model.pubId;

        if (model.msgType == 4) {
            boolean result = PushMessageDao.getInstance().deleteById(pubId);
            EventTracker.EventExtras extras;
            // remove_msg_status is 1 when a row was deleted and 2 when the DAO reported no
            // deletion, as for a removal of a pubId that was never stored.
            if (result) {
                extras = EventTracker.newExtra().put("push_id", String.valueOf(pubId))
                        .put("remove_msg_status", String.valueOf(1));
            } else {
                extras = EventTracker.newExtra().put("push_id", String.valueOf(pubId))
                        .put("remove_msg_status", String.valueOf(2));
            }
            TraceLogger.logTechEvent(context, "push", "remove_msg", "tech", extras);
            return 1003;
        }

        // 内置消息直接有效
        if ((3 == model.msgType)
                && (2 == model.builtinType
                || 4 == model.builtinType)) {
            return 0;
        }

        // Trigger-101 messages are never stored, so they skip this check; for any other message an
        // existing row means a repeat delivery.
        if ((model.trigCondition != 101)
                && (PushMessageDao.getInstance().queryById(pubId) != null)) {
            // 判断byID的消息是否已在DB中存在过
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.e(TAG, "Message is exist, and pubId: " + pubId);
            }
            return 1006;
        }

        // 无效触发条件消息
        if (model.trigCondition == 0) {
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.e(TAG, "Trigger condition is invalid!!");
            }
            return 1007;
        }

        // 无效消息类型
        switch (model.msgType) {
            // msgType 3 with a built-in type other than 2 or 4 also falls to the default branch
            // and is rejected with 1014.
            case 6:
            case 7:
            case 1:
                break;
            default:
                return 1014;
        }

        // 触发对象检查
        if (model.targetType == 6
                || model.targetType == 7) {
            // buildIntent uses targetValue as the URI or package id for targets 6 and 7, so it
            // must not be empty.
            if (TextUtils.isEmpty(model.targetValue)) {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    Log.e(TAG, "TargetValue is empty for notification msg!!");
                }
                return 1010;
            }
        } else if (model.targetType == 8) {
            // 宿主APP
            try {
                // Only parseability is checked here; buildIntent parses the same value again to
                // compare versions.
                Integer.parseInt(model.targetValue);
            } catch (Exception e) {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    Log.e(TAG, "TargetValue is not int for notification msg!!");
                }
                return 1011;
            }
        }

        // 检测图片是否存在和有效性
        if (model.msgType == 6
                || model.msgType == 7) {
            final String icon = model.icon;
            final String img1 = model.img1;
            final String img2 = model.img2;
            final String img3 = model.img3;
            final String img4 = model.img4;
            final String img5 = model.img5;
            // Image messages need at least one of the six URLs, and every non-empty URL must pass
            // isValidUrl, so one bad URL rejects the whole message.
            if (TextUtils.isEmpty(icon) && TextUtils.isEmpty(img1)
                    && TextUtils.isEmpty(img2) && TextUtils.isEmpty(img3)
                    && TextUtils.isEmpty(img4) && TextUtils.isEmpty(img5)) {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    Log.e(TAG, "There is no image!!");
                }
                return 1015;
            }

            if ((!TextUtils.isEmpty(icon) && !isValidUrl(icon))
                    || (!TextUtils.isEmpty(img1) && !isValidUrl(img1))
                    || (!TextUtils.isEmpty(img2) && !isValidUrl(img2))
                    || (!TextUtils.isEmpty(img3) && !isValidUrl(img3))
                    || (!TextUtils.isEmpty(img4) && !isValidUrl(img4))
                    || (!TextUtils.isEmpty(img5) && !isValidUrl(img5))) {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    Log.e(TAG, "Some url is invalid!!");
                }
                return 1016;
            }
        }

        // 开始时间点
        String startTime = model.startTime;
        // 结束时间点
        String endTime = model.endTime;
        // The window is checked only when both strings are present. Unlike isWithinValidity, a
        // window that has not started yet passes here; only now after end, or end before start,
        // gives 1017. With start 2000 and end 1000 the message is rejected at any time.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            long now = System.currentTimeMillis();
            long timStart = TimeParser.parseTime(startTime);
            long timEnd = TimeParser.parseTime(endTime);

            // 对自定义无效时间做处理
            if (now > timEnd || timEnd < timStart) {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    Log.e(TAG, "startTime, endTime is invalid!!");
                }
                return 1017;
            }

        }

        // Reaching this line means every check passed; a missing start or end string is not
        // checked here.
        return 0;
    }

    /**
     * Device-state gate. With kbActive 0 the keyboard is not checked. Otherwise the check passes
     * only for 3, for 1 while this input method is current, or for 2 while it is not, so kbActive
     * 2 with the keyboard current fails and a value such as 4 always fails. For the network, 1
     * needs a wifi type, 2 a mobile type and 3 any connection, while other nonzero values pass.
     * Both results must hold.
     */
    private boolean checkPreCondition2(PushMessageEntity model) {
        // Both flags start true, so a condition set to 0 never blocks the message.
        boolean kbActiveSuccess = true;
        boolean networkSuccess = true;
        // KbActive: 0--无限制 1--当前输入法 2--非当前输入法 3--不限
        if (model.kbActive != 0) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                    .INPUT_METHOD_SERVICE);

            boolean isKBCurrent = com.android.inputmethod.latin.utils.ime.ImeStatusUtils.isImeCurrent(
                    context, imm);
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.d(TAG, "checkPreCondition() isKBCurrent:" + isKBCurrent
                        + ", KbActive(DB):" + model.kbActive);
            }

            if (model.kbActive != 3 && (model.kbActive != 1 || !isKBCurrent)
                    && (model.kbActive != 2 || isKBCurrent)) {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    Log.e(TAG, "Keyboard status don't meet condition.");
                }
                kbActiveSuccess = false;
            }
        }

        if (model.networkType != 0) {
            boolean isNetConnected = NetworkUtils2.isNetworkAvailable(context);
            int type = NetworkUtils2.getNetworkType(context);
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.d(TAG, "checkPreCondition() isNetworkConn: " + isNetConnected
                        + ", network type: " + type + ", condition(DB)" + model.networkType);
            }

            switch (model.networkType) {
                case 1: // 1--WIFI
                    if (type != ConnectivityManager.TYPE_WIFI) {
                        if (LogUtil.isVerboseLoggable(TAG)) {
                            Log.e(TAG, "Network is not wifi.");
                        }
                        networkSuccess = false;
                    }
                    break;
                case 2: // 2--蜂窝网络
                    if (type != ConnectivityManager.TYPE_MOBILE) {
                        if (LogUtil.isVerboseLoggable(TAG)) {
                            Log.e(TAG, "Network is not mobile.");
                        }
                        networkSuccess = false;
                    }
                    break;
                case 3: // 3--仅网络，含WIFI或蜂窝中任意一种
                    if (!isNetConnected) {
                        if (LogUtil.isVerboseLoggable(TAG)) {
                            Log.e(TAG, "Network is not connected.");
                        }
                        networkSuccess = false;
                    }
                default:
                    // 0--无限制
                    break;
            }
        }

        return kbActiveSuccess && networkSuccess;
    }

    /**
     * Maps the push JSON onto a new PushMessageEntity without validating it. org.json's optInt and
     * optString return 0 and an empty string for missing keys, so absent fields read as 0 or an
     * empty string and are caught later by checkMessageValid. Nested objects are optional: a
     * missing content, notification, targetInfo or builtin object leaves those fields untouched. A
     * null argument returns null.
     */
    public PushMessageEntity parseMessage(JSONObject push) throws Exception {
        if (push == null) {
            return null;
        }

        PushMessageEntity model = new PushMessageEntity();

        // pubId、msgType
        model.pubId = push.optInt("pubId");
        model.msgType = push.optInt("msgType");

        // trigCondition
        model.trigCondition = push.optInt("trigCondition");
        JSONObject trigConditionExtra = push.optJSONObject("trigConditionExtra");
        if (trigConditionExtra != null) {
            JSONArray packName = trigConditionExtra.optJSONArray("packName");
            // packName
            if (packName != null && packName.length() > 0) {
                // Package names are joined with commas and the trailing comma is cut off, so ["a",
                // "b"] becomes a,b. The length check keeps substring from running on an empty
                // builder.
                model.packageNames = "";
                int length = packName.length();
                StringBuilder pkgNames = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    pkgNames.append(packName.get(i));
                    pkgNames.append(",");
                }
                model.packageNames = pkgNames.substring(0, pkgNames.length() - 1);
            }
        }

        // preCondition
        JSONObject preCondition = push.optJSONObject("preCondition");
        // kbActive and network feed checkPreCondition2; without a preCondition object neither
        // field is assigned here.
        if (preCondition != null) {
            model.kbActive = preCondition.optInt("kbActive");
            model.networkType = preCondition.optInt("network");
        }

        // startTime、endTime
        model.startTime = push.optString("startTime");
        model.endTime = push.optString("endTime");

        // trigDelay
        model.trigDelay = push.optInt("trigDelay");

        // isPull
        model.isPull = push.optInt("isPull");

        // content
        JSONObject content = push.optJSONObject("content");
        if (content != null) {
            // notification
            JSONObject notification = content.optJSONObject("notification");
            if (notification != null) {
                // title、subTitle、icon、img1、img2、img3、img4、img5
                model.title = notification.optString("title");
                model.subTitle = notification.optString("subTitle");
                model.icon = notification.optString("icon");
                model.img1 = notification.optString("img1");
                model.img2 = notification.optString("img2");
                model.img3 = notification.optString("img3");
                model.img4 = notification.optString("img4");
                model.img5 = notification.optString("img5");

                // remindShock、remindRing
                model.remindShock = notification.optInt("remindShock");
                model.remindRing = notification.optInt("remindRing");

                // force
                model.force = notification.optInt("force");

                model.newsType = notification.optString("newsType");
                model.newsId = notification.optInt("newsId");

                // targetInfo
                JSONObject targetInfo = notification.optJSONObject("targetInfo");
                if (targetInfo != null) {
                    // targetInfo 中的 targetType、targetValue
                    model.targetType = targetInfo.optInt("targetType");
                    model.targetValue = targetInfo.optString("targetValue");

                    // targetInfo中的targetThemeInfo
                    JSONObject targetThemeInfo = targetInfo.optJSONObject("targetThemeInfo");
                    if (targetThemeInfo != null) {
                        model.themeKey = targetThemeInfo.optString("themeKey");
                    }

                    model.targetCount = targetInfo.optInt("count");
                    model.position = targetInfo.optString("position");
                }
            }

            // count sits directly under content, not under notification, and drives the sticker
            // unread count in handleMessage.
            model.count = content.optInt("count");

            //Builtin
            JSONObject builtin = content.optJSONObject("builtin");
            if (builtin != null) {
                // BuiltinMsg Type
                model.builtinType = builtin.optInt("type");

                JSONObject redDot = builtin.optJSONObject("redDots");
                if (redDot != null) {
                    // redDots is created only when the object is present, so in handleMessage a
                    // built-in type 2 message without red dots has a null field and skips the
                    // red-dot step.
                    model.redDots = new PushMessageUtils();
                    model.redDots.kbTheme = redDot.optInt("kbTheme");
                    model.redDots.kbEmojiFont = redDot.optInt("kbEmojiFont");
                    model.redDots.apTheme = redDot.optInt("apTheme");
                    model.redDots.apFont = redDot.optInt("apFont");
                    model.redDots.apSound = redDot.optInt("apSound");
                    model.redDots.apEmoji = redDot.optInt("apEmoji");
                    model.redDots.apSticker = redDot.optInt("apSticker");
                    model.redDots.kbGif = redDot.optInt("kbGif");
                    model.redDots.kbSticker = redDot.optInt("kbSticker");
                    model.redDots.kbEmojiArt = redDot.optInt("kbEmojiArt");
                    model.redDots.kbEmotion = redDot.optInt("kbEmotion");
                    model.redDots.menuCoolfont = redDot.optInt("menuCoolfont");
                    model.redDots.menuStyle = redDot.optInt("menuStyle");
                    model.redDots.stickerRight = redDot.optInt("stickerRight");
                }
            }
        }
        return model;
    }

    /**
     * Runs checkByTrigCondition for the message's trigType on the executor, so stored messages are
     * checked only after any parsing already queued. A null message does nothing, and errors are
     * wrapped and logged. The Thread object serves only as a Runnable for the executor and is
     * never started itself.
     */
    public void checkSavedMessage(PushMessage push) {
        if (push == null) {
            return;
        }

        final int trigCondition = push.trigType;
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PushNotificationManager.this.checkByTrigCondition(trigCondition);
                } catch (Exception e) {
                    LogUtil.logError(
                            new Exception(e.getMessage() + ", check saved msg error.", e));
                }
            }
        });
        executor.submit(task);
    }

    /**
     * Handles a batch of pulled message maps in order on the executor. Each map becomes a
     * JSONObject, is parsed, and is handled as a pull with an empty message key. A failure on one
     * item is printed and the loop moves on to the next.
     */
    public void processPulledMessages(final List<HashMap> msgMapList) {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                for (HashMap item : msgMapList) {
                    try {
                        JSONObject json = new JSONObject(item);
                        PushMessageEntity model = parseMessage(json);

                        handleMessage(model, true, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        executor.submit(task);
    }

    /**
     * The notification types are msgType 1, 6 and 7, the same types checkMessageValid accepts;
     * checkByTrigCondition and the trigger-101 path use this to pick what to show.
     */
    public boolean isNotificationType(PushMessageEntity model) {
        return (model.msgType == 1
                || model.msgType == 6
                || model.msgType == 7);
    }

    /**
     * Handles one message whose JSON payload is wrapped in a data object. It goes through
     * handleMessage as a pushed message, not a pull, with push.key as the message id in reports. A
     * null message or empty content returns before anything is queued, and a missing data object
     * gives a null model that handleMessage ignores.
     */
    public void processPullResult(final PushMessage push) {
        if (push == null || TextUtils.isEmpty(push.content)) {
            return;
        }

        final String key = push.key;
        final String json = push.content;

        Thread task = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Malformed JSON throws here and is only printed by the catch below.
                    final JSONObject pullMsg = new JSONObject(json);
                    final JSONObject msgData = pullMsg.optJSONObject("data");

                    PushMessageEntity model = parseMessage(msgData);
                    handleMessage(model, false, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        executor.submit(task);
    }

    /**
     * Only to_theme is used in this class, sent as its ordinal 4 in the push_type extra, so
     * reordering the constants would change that value.
     */
    private enum PushTargetType {
        open_app,
        to_theme_base,
        to_emoji,
        to_font,
        to_theme,
        open_web,
        to_app_store
    }

    /**
     * Raw incoming message: content holds the JSON text read by processPullResult, key becomes the
     * message id in reports, and trigType selects the stored messages in checkSavedMessage.
     */
    public static class PushMessage {
        public String key;
        public String content;
        public String tag;
        public int trigType;
        public String source;
    }
}
