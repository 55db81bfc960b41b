package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;

/** The sticker store, opened on the tab of the given index. */
public class Sticker2StoreActivity extends BaseActivity {

    private static final String EXTRA_TAB = "tab";

    public static Intent createIntent(Context context, int tab) {
        Intent intent = new Intent(context, Sticker2StoreActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Sticker2Store";
    }
}
