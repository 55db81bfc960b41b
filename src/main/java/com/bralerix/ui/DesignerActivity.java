package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.model.app.Designer;
import com.bralerix.util2.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * A designer's page: avatar, name and description. Tapping the page opens the designer's link
 * when there is one. Without a designer in the intent the screen closes at once.
 */
public class DesignerActivity extends ToolBarActivity {

    public static Intent createIntent(Context context, Designer designer) {
        Intent intent = new Intent(context, DesignerActivity.class);
        intent.putExtra("designer", designer);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Designer designer = getIntent().getParcelableExtra("designer");
        if (designer == null) {
            finish();
            return;
        }
        int padding16dp = DensityUtils.dpToPx(this, 16.0F);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding16dp, padding16dp, padding16dp, padding16dp);

        int avatarSize = DensityUtils.dpToPx(this, 72.0F);
        ImageView avatar = new ImageView(this);
        content.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        if (!TextUtils.isEmpty(designer.icon)) {
            Glide.with(this).load(designer.icon).apply(RequestOptions.circleCropTransform()).into(avatar);
        }

        TextView name = new TextView(this);
        name.setText(designer.name);
        name.setTextSize(18);
        name.setGravity(Gravity.CENTER);
        name.setPadding(0, padding16dp, 0, 0);
        content.addView(name);

        TextView description = new TextView(this);
        description.setText(designer.description);
        description.setGravity(Gravity.CENTER);
        description.setPadding(0, padding16dp, 0, 0);
        content.addView(description);

        if (!TextUtils.isEmpty(designer.link)) {
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(designer.link);
                }
            });
        }
        setContentView(content);
        setTitle(designer.name);
    }
}
