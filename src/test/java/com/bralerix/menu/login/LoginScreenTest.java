package com.bralerix.menu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bralerix.account.UserAccount;
import com.mittit.coolkeyboard.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /** Opened with the intents the menu's Google and Facebook buttons build (UserMenuHandler). */
    private static Intent loginIntent(Context context, int type) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("LOGIN_TYPE", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Test
    public void googleSignInAsksForAnAccountAndADismissedPickerClosesTheScreenSignedOut() {
        Context app = RuntimeEnvironment.getApplication();

        // Google: the account picker is asked for, a dismissed picker closes the screen.
        LoginActivity google = Robolectric.buildActivity(LoginActivity.class, loginIntent(app, 0))
                .create().start().resume().get();
        ShadowActivity shadow = Shadows.shadowOf(google);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(234, picker.requestCode);
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null).getAction(), picker.intent.getAction());
        assertFalse(google.isFinishing());
        shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(google.isFinishing());
        assertFalse(UserAccount.isLoggedIn(app));
    }
}
