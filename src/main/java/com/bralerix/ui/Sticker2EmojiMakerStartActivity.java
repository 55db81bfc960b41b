/*
 * Hands off to a separate sticker-making app: onCreate asks PackageUtil.launchApp to open it by
 * package name and finishes at once, so this activity shows no screen of its own.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bralerix.util2.PackageUtil;

public class Sticker2EmojiMakerStartActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, Sticker2EmojiMakerStartActivity.class);
        // NEW_TASK lets start be called from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PackageUtil.launchApp(this, "com.emoji.android.emojidiy", null);

        finish();
    }
}
