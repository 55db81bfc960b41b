/*
 * Settings screen for the sticker popup suggestions: a switch mirrors and writes FlashPopManager's
 * suggestion flag, and an animated GIF beside it shows the feature. The switch is set from the
 * current flag before its listener is attached, so that initial setChecked writes nothing back.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.manager.FlashPopManager;

public class Sticker2PopupSettingActivity extends ToolBarActivity {

    private SwitchCompat popupSwitch;
    private ImageView gifView;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, Sticker2PopupSettingActivity.class);
        // NEW_TASK lets callers outside an activity open it, and CLEAR_TOP clears any activities
        // above an existing instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popupSwitch = findViewById(R.id.pop_up_switch);
        popupSwitch.setChecked(FlashPopManager.getInstance().isSuggestionOn());
        // Each toggle writes straight to FlashPopManager; there is no separate save step.
        popupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FlashPopManager.getInstance().setSuggestionEnabled(true);
                } else {
                    FlashPopManager.getInstance().setSuggestionEnabled(false);
                }
            }
        });

        gifView = findViewById(R.id.gifView);
        // The GIF is decoded from a resource and kept out of the disk cache.
        Glide.with(this).asGif().load(R.drawable.popup_switch_setting_video)
                .apply(new com.bumptech.glide.request.RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE)).into(gifView);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        // The home button runs onHomeClick and the event still passes to super, so both handlers
        // may act on it.
        if (id == android.R.id.home) {
            onHomeClick();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_sticker2_pop_setting;
    }

    @Override
    public String getPageName() {
        return "sticker2 popup setting";
    }
}
