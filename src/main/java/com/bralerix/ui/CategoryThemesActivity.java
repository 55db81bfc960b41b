package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The themes of one store category. Opened with the category key and name; tagName names the
 * opening list in analytics, and type (when given) is the layout type of that list.
 */
public class CategoryThemesActivity extends BaseActivity {

    private static final String EXTRA_KEY = "category_key";
    private static final String EXTRA_NAME = "category_name";
    private static final String EXTRA_TYPE = "category_type";
    private static final String EXTRA_TAG = "tag_name";

    public static Intent newIntent(Context context, String key, String name, String tagName) {
        Intent intent = new Intent(context, CategoryThemesActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_TAG, tagName);
        return intent;
    }

    public static Intent newTypedIntent(Context context, String key, String name, int type, String tagName) {
        Intent intent = newIntent(context, key, name, tagName);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
    }

    @Override
    public String getPageName() {
        return "CategoryThemes";
    }
}
