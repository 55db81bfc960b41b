// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service base with the token hook.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push service. No push back end delivers messages or tokens, so b(String),
 * the name the app overrides for onNewToken(String), is only called by whoever has a token to
 * hand over.
 */
public class FirebaseMessagingService extends Service {

    /** Called with a newly issued token (onNewToken). */
    public void b(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
