// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service base that handles the intents FCM starts it with.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the app's push service. FCM starts it (the manifest's MESSAGING_EVENT service) with
 * "com.google.firebase.messaging.NEW_TOKEN" and the issued token in the "token" extra, or with
 * "com.google.android.c2dm.intent.RECEIVE" and the message in the extras. As in FCM, each is
 * handled off the main thread, one at a time: a new token is stored (FirebaseInstanceId hands it
 * back) and passed to onNewToken; a message is passed to onMessageReceived.
 */
public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Called with a newly issued token. */
    public void onNewToken(String token) {
    }

    /** Called with each delivered message. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String action = intent == null ? null : intent.getAction();
                if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
                    String token = intent.getStringExtra("token");
                    getSharedPreferences("com.google.android.gms.appid", MODE_PRIVATE).edit()
                            .putString("token", token).commit();
                    onNewToken(token);
                } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
