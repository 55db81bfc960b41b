/*
 * Builds an account-picker Intent through AccountManager and chooses the platform overload by API
 * level.
 */
package com.bralerix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class AccountChooserIntents {
    @TargetApi(23)
    public static Intent buildAccountChooserIntent(Account selectedAccount, ArrayList<Account> allowableAccounts, String[] allowableAccountTypes, String descriptionOverride, String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        // From API 23 the overload without the always-prompt flag is used. Below that, the older
        // overload is called with alwaysPromptForAccount set to true, so the chooser appears even
        // when only one account matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts, allowableAccountTypes, descriptionOverride, addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
        }
        return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts, allowableAccountTypes, true, descriptionOverride, addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
    }
}
