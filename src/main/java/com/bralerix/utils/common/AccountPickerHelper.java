package com.bralerix.utils.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/** Makes the system's account chooser intent; the chosen name comes back as KEY_ACCOUNT_NAME. */
public class AccountPickerHelper {

    public static Intent createIntent(Account selectedAccount, List<Account> allowableAccounts,
                                      String[] allowableAccountTypes, String descriptionOverrideText,
                                      String addAccountAuthTokenType, String[] addAccountRequiredFeatures,
                                      Bundle addAccountOptions) {
        return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts,
                allowableAccountTypes, descriptionOverrideText, addAccountAuthTokenType,
                addAccountRequiredFeatures, addAccountOptions);
    }
}
