/*
 * An IntentService that fetches sticker groups from the API on its single worker thread and stores
 * them through StickerManager. The IDs come from the intent's "sticker_ids" extra or, when that is
 * missing, from MauiManager's built-in list; each is downloaded in turn, then a STICKER2_ADDED
 * broadcast goes out. On Android O and later the service holds a foreground notification from
 * onCreate until onHandleIntent cancels it at the end.
 */
package com.bralerix.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.bralerix.application.AppContext;
import com.bralerix.manager.MauiManager;
import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.util.NotificationBuilder;
import com.bralerix.util2.LogUtil;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class Sticker2Service extends IntentService {

    private static final String TAG = "Sticker2Service";

    public Sticker2Service() {
        super("sticker2-task");
    }

    private void downloadSticker(String id) {
        Response<ResultData<Sticker2.StickerGroup>> response;
        try {
            // The call runs synchronously with execute(), which is allowed here because
            // onHandleIntent runs on a worker thread; a network failure is logged and that ID is
            // skipped.
            response = RequestManager.getInstance().getApi().fetchStickerGroup(id).execute();
        } catch (IOException e) {
            LogUtil.logError(e, false);
            return;
        }
        if (null == response) {
            return;
        }

        // Only a successful response with a non-null data group is stored; an HTTP error status is
        // ignored without logging.
        if (response.isSuccessful()) {
            ResultData<Sticker2.StickerGroup> resultData = response.body();
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.v(TAG, String.format("save sticker to local %1$s", resultData));
            }
            if (null != resultData.data) {
                StickerManager.getInstance().upsertGroup(getApplicationContext(), resultData.data, true);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(111, new NotificationBuilder()
                    .setTitle("Keyboard")
                    .setContent("theme service is running")
                    .setOngoing(true)
                    .build(this));
        }
        if (getBaseContext() != null) {
            AppContext.init(getApplicationContext());
        }
    }

    @Override
    protected synchronized void onHandleIntent(Intent intent) {
        String[] stickerIds = null;

        if (null != intent) {
            stickerIds = intent.getStringArrayExtra("sticker_ids");
        }
        if (null == stickerIds) {
            List<String> builtinStickers = MauiManager.getInstance().queryBuiltinStickers();
            if (builtinStickers != null) {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    StringBuilder debugString = new StringBuilder();
                    for (String ids : builtinStickers) {
                        // Each ID gets a leading comma, so [a, b] logs as ",a,b".
                        debugString.append(",");
                        debugString.append(ids);
                    }
                    Log.v(TAG, String.format("get sticker list from provider " +
                            "%1$s", debugString.toString()));
                }
                stickerIds = builtinStickers.toArray(new String[builtinStickers.size()]);
            } else {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    Log.v(TAG, "get sticker list from provider empty");
                }
            }
        }
        // IDs are fetched one after another, and a failure is caught per ID, so one failing ID
        // does not stop the rest.
        if (null != stickerIds) {
            for (String id : stickerIds) {
                downloadSticker(id);
            }
        }
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "save sticker to local successful");
        }
        // The broadcast and the success log go out whether or not any group was stored, including
        // when no IDs were found.
        Intent stickerAdded = new Intent();
        stickerAdded.setAction("com.kikatech.keyboard.action.STICKER2_ADDED");
        MauiManager.getInstance().sendInfoBroadcast(getApplicationContext(), stickerAdded);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Notification id 111 matches the one passed to startForeground in onCreate; a
                // failure to cancel is printed and ignored.
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(111);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
