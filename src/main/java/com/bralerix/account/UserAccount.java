package com.bralerix.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.util2.PrefUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * The user's account, signed in with Google or Facebook, kept in preferences (key, shown name and
 * type). Results go to an OnlineStatusListener as messages: 1 signed in, 2 sign-in failed, 3 / 4
 * backup done / failed, 5 / 6 restore done / failed. There is no account server: the Facebook SDK
 * login and the dictionary backup and restore report failure.
 */
public class UserAccount {

    private static final String PREF_KEY = "user_account_key";
    private static final String PREF_NAME = "user_account_name";
    private static final String PREF_TYPE = "user_account_type";

    private static final int MSG_LOGIN_OK = 1;
    private static final int MSG_LOGIN_FAILED = 2;
    private static final int MSG_BACKUP_FAILED = 4;
    private static final int MSG_RESTORE_FAILED = 6;

    /** Receives the account's results while isActive(). */
    public interface OnlineStatusListener {
        boolean isActive();

        void handleMessage(Message msg);
    }

    /** The sign-in screen's listener. */
    public interface onlineStatusListener extends OnlineStatusListener {
    }

    public interface SignUpCallback {
        void onSuccess();
    }

    private static final CallbackManager callbackManager = CallbackManager.Factory.create();
    private static FacebookCallback<LoginResult> facebookCallback;

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(PrefUtils.getString(context, PREF_KEY, ""));
    }

    /** Signed in and online, so the account can reach the server. */
    public static boolean isAccountValid(Context context) {
        return isLoggedIn(context) && NetworkUtils2.isNetworkAvailable(context);
    }

    public static String getDisplayName() {
        return PrefUtils.getString(AppContext.getContext(), PREF_NAME, "");
    }

    /** "google" or "facebook", "" when signed out. */
    public static String getUserType() {
        return PrefUtils.getString(AppContext.getContext(), PREF_TYPE, "");
    }

    public static void saveAccountKey(Context context, String key) {
        PrefUtils.putString(context, PREF_KEY, key);
    }

    public static void saveAccountName(Context context, String name) {
        PrefUtils.putString(context, PREF_NAME, name);
    }

    public static void logout() {
        Context context = AppContext.getContext();
        PrefUtils.remove(context, PREF_KEY);
        PrefUtils.remove(context, PREF_NAME);
        PrefUtils.remove(context, PREF_TYPE);
    }

    /** Completes a Google sign-in with the account the picker saved. */
    public static void signInWithGoogle(onlineStatusListener listener) {
        boolean ok = isLoggedIn(AppContext.getContext());
        if (ok) {
            PrefUtils.putString(AppContext.getContext(), PREF_TYPE, "google");
        }
        send(listener, ok ? MSG_LOGIN_OK : MSG_LOGIN_FAILED);
    }

    public static void registerFacebookCallback(FacebookCallback<LoginResult> callback) {
        facebookCallback = callback;
    }

    /** Starts a Facebook login; without the Facebook SDK it fails at once. */
    public static void loginWithFacebook(Activity activity) {
        if (facebookCallback != null) {
            facebookCallback.onError(new FacebookException("Facebook login is not available"));
        }
    }

    public static void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** Saves a Facebook login as the account. */
    public static void fetchFacebookProfile(Context context, LoginResult result, SignUpCallback callback) {
        PrefUtils.putString(context, PREF_TYPE, "facebook");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Backs the user dictionary up to the account. */
    public static void refreshOnlineStatus(OnlineStatusListener listener) {
        send(listener, MSG_BACKUP_FAILED);
    }

    /** Restores the user dictionary from the account. */
    public static void fetchDictionary(OnlineStatusListener listener) {
        send(listener, MSG_RESTORE_FAILED);
    }

    private static void send(final OnlineStatusListener listener, final int what) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.isActive()) {
                    listener.handleMessage(Message.obtain(null, what));
                }
            }
        });
    }
}
