// Stand-in for Firebase's FirebaseInstanceId: hands back the push token that the messaging service was last issued.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Hands out the Firebase Cloud Messaging token. The token is the one the messaging service
 * stand-in stored when a token refresh issued it (kept in the app's preferences, as Firebase keeps
 * it); getToken answers null while none has been issued, which the app treats as "no token yet".
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    /** The default instance. */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current token, or null while none has been issued. */
    public String getToken() {
        return ActivityThread.currentApplication()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("token", null);
    }
}
