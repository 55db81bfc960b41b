package com.bralerix.ikeyboarduirestruct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mittit.coolkeyboard.emoji.R;

/** The launcher's main screen. Callers name the page or place they open it from. */
public class NavigationActivity extends AppCompatActivity {
    public static final String EXTRA_SOURCE = "source";

    public static Intent newIntent(Context context, String source) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        return intent;
    }

    public static Intent createIntent(Context context, String source) {
        return newIntent(context, source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
    }
}
