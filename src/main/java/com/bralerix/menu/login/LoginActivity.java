/*
 * Runs one sign-in flow picked by the LOGIN_TYPE extra: 0 opens an account picker for Google
 * accounts, and 1 starts Facebook login when the network is up. Results come back through
 * onActivityResult. Request codes 234 and 236 are handled as a Google account pick, and any other
 * code is passed to UserAccount for Facebook, which ends in loginCallback. As an online-status
 * listener, the activity also gets status messages in handleMessage, shows a toast for each and
 * closes.
 */
package com.bralerix.menu.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.drarino.flags.FeatureFlags;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.account.UserAccount;
import com.bralerix.application.AppContext;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.ui.BaseActivity;
import com.bralerix.utils.common.AccountPickerHelper;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.util2.PrefUtils;

public class LoginActivity extends BaseActivity implements UserAccount.onlineStatusListener {

    /**
     * Each outcome shows a toast and closes the activity; on success the activity closes only once
     * the profile fetch reports success.
     */
    FacebookCallback loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            UserAccount.fetchFacebookProfile(LoginActivity.this, loginResult, new UserAccount.SignUpCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(LoginActivity.this, R.string.user_toast_successful_login, Toast.LENGTH_SHORT).show();
                    LoginActivity.this.closeActivity();
                }
            });
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, R.string.user_toast_login_failed, Toast.LENGTH_SHORT).show();
            LoginActivity.this.closeActivity();
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(LoginActivity.this, R.string.user_toast_login_failed, Toast.LENGTH_SHORT).show();
            LoginActivity.this.closeActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A missing extra defaults to 0, which is the Google picker; any other value does nothing
        // and leaves the activity open.
        int type = getIntent().getIntExtra("LOGIN_TYPE", 0);
        switch (type) {
            case 0:
                // Request code 234 is the one onActivityResult treats as a login popup pick.
                startActivityForResult(
                        AccountPickerHelper.createIntent(
                                null,
                                null,
                                new String[]{"com.google"},
                                null,
                                null,
                                null, null),
                        234);
                TraceLogger.logTrace(this, "account", "account_google", "item");
                break;
            case 1:
                // Without a network the activity finishes at once; the return skips the trace log
                // and the login.
                if (!NetworkUtils2.isNetworkConnected(this)) {
                    Toast.makeText(this, getString(R.string.no_network_connected_toast), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                TraceLogger.logTrace(this, "account", "account_facebook", "item");

                // The callback is registered before login starts so that the result has somewhere
                // to go.
                UserAccount.registerFacebookCallback(loginCallback);
                UserAccount.loginWithFacebook(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 1 to 6 map to login, backup and restore toasts, and code 2 also logs out; the
        // activity closes for every code, unknown ones included.
        switch (msg.what) {
            case 1:
                Toast.makeText(this, getString(R.string.user_toast_successful_login), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, getString(R.string.user_toast_login_failed), Toast.LENGTH_SHORT).show();
                UserAccount.logout();
                break;
            case 3:
                Toast.makeText(this, getString(R.string.user_toast_successful_backup), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this, getString(R.string.user_toast_failed_backup), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(this, getString(R.string.user_toast_successful_restore), Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(this, getString(R.string.user_toast_failed_restore), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        closeActivity();
    }

    @Override
    public boolean isActive() {
        // Reports BaseActivity's alive state to UserAccount.
        return isActivityAlive();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either request code counts as a Google pick: 236 logs a setup_step4 event with the
        // stored utm source, and 234 logs the login popup trace.
        if (requestCode == 234 || requestCode == 236) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 236) {
                    EventTracker.EventExtras extra = EventTracker.newExtra();
                    extra.put("source", PrefUtils.getString(AppContext.getContext(), "pref_utm_source", ""));
                    TraceLogger.reportTraceWithExtras(this, "setup_step4", "complete_google", "item", extra);
                } else {
                    TraceLogger.reportTrace(this, "login_popup_google", "ok", "item");
                }
                // A null result returns before closeActivity, so the activity stays open.
                if (data == null) {
                    return;
                }
                // The chosen account name is used as both the account key and the account name.
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                // The flag decides between UserAccount's save methods and writing the two
                // preference keys directly.
                if (FeatureFlags.ACCOUNT_HELPER_ENABLED) {
                    UserAccount.saveAccountKey(this, accountName);
                    UserAccount.saveAccountName(this, accountName);
                } else {
                    PrefUtils.setString(AppContext.getContext(), "user_account_key", accountName);
                    PrefUtils.setString(AppContext.getContext(), "user_account_name", accountName);
                }

                // Sign-in starts only after the account has been stored.
                UserAccount.signInWithGoogle(this);
            }
            // A cancelled or failed pick closes the activity without a toast.
            closeActivity();
        } else {
            // Any other request code goes to UserAccount.onFacebookActivityResult, which ends in
            // loginCallback.
            UserAccount.onFacebookActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getPageName() {
        return "Login";
    }
}
