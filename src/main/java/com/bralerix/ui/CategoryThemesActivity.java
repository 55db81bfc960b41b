package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.ThemeList;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.ThemeAdapter;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The themes of one store category. Opened with the category key and name; tagName names the
 * opening list in analytics, and type (when given) is the layout type of that list. The themes
 * come from theme/list for the category key, in a two-column grid; a tap opens a theme's detail.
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
        RecyclerView list = new RecyclerView(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        final ThemeAdapter adapter = new ThemeAdapter(this, 2);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        adapter.setOnThemeActionListener(new ThemeAdapter.DefaultThemeListener(this, "category",
                getIntent().getStringExtra(EXTRA_TAG), name, getIntent().getIntExtra(EXTRA_TYPE, 0)));
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        setContentView(list);
        Call<ResultData<ThemeList>> call = RequestManager.getInstance().getApi()
                .fetchThemeList(getIntent().getStringExtra(EXTRA_KEY));
        call.enqueue(new RequestManager.RequestCallback<ResultData<ThemeList>>() {
            @Override
            public void success(Response<ResultData<ThemeList>> response, ResultData<ThemeList> body) {
                adapter.addThemes(body.data.themeList);
            }
        });
        addRequest(call);
    }

    @Override
    public String getPageName() {
        return "CategoryThemes";
    }
}
