// Stand-in for Firebase's FirebaseInstanceId: without a push back end there is no instance token.
package com.google.firebase.iid;

/**
 * Hands out the Firebase Cloud Messaging token. a() and d() are the names the app calls for
 * getInstance() and getToken(). No push back end is reached, so no token is ever issued and d()
 * answers null, which the app treats as "no token yet".
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    /** The default instance (getInstance()). */
    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    /** The current token (getToken()), or null while none has been issued. */
    public String d() {
        return null;
    }
}
