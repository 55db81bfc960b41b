package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralerix.model.Sticker2;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;

import retrofit2.Call;
import retrofit2.Response;

/** The sticker store, opened on the tab of the given index: the server's sticker groups, a tap opens one. */
public class Sticker2StoreActivity extends BaseActivity {

    private static final String EXTRA_TAB = "tab";

    public static Intent createIntent(Context context, int tab) {
        Intent intent = new Intent(context, Sticker2StoreActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        Call<ResultData<Sticker2.Stickers>> call = RequestManager.getInstance().getApi().getStickers(null);
        addRequest(call);
        call.enqueue(new RequestManager.RequestCallback<ResultData<Sticker2.Stickers>>() {
            @Override
            public void success(Response<ResultData<Sticker2.Stickers>> response, ResultData<Sticker2.Stickers> body) {
                if (body == null || body.data == null || body.data.stickers == null) {
                    return;
                }
                for (final Sticker2.StickerGroup group : body.data.stickers) {
                    TextView row = new TextView(Sticker2StoreActivity.this);
                    row.setText(group.name);
                    row.setPadding(48, 48, 48, 48);
                    row.setOnClickListener(v -> startActivity(Sticker2DetailActivity.createIntent(v.getContext(), group, false)));
                    list.addView(row);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Sticker2Store";
    }
}
