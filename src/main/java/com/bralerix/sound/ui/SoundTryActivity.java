/*
 * Dialog-style screen where the user tries key sounds by typing into a focused field and adjusts
 * the key-press volume with a seek bar. The bar starts from the stored volume and writes each user
 * change straight into KeyboardSettings. Tapping the root layout broadcasts a local hide-keyboard
 * action and leaves the screen. onStart and onStop raise and clear IMEApplication.isInTryActivity,
 * and onStop also posts an exit-try event on EventBus.
 */
package com.bralerix.sound.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.app.Sound;
import com.bralerix.sound.widget.AutoFinishView;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util2.MiscUtil;

import org.greenrobot.eventbus.EventBus;

public class SoundTryActivity extends BaseActivity {
    private SeekBar volumeBar;
    /**
     * Holds the volume as a whole percentage from 0 to 100.
     */
    private int volume;


    AutoFinishView rootLayout;
    AppCompatEditText inputEdit;

    /**
     * Stores the sound, a fixed "sound" type, the item name and its list index. onCreate reads the
     * type, name and index back for tracking.
     */
    public static Intent createIntent(Context context, Sound sound, String name, int index) {
        Intent intent = new Intent(context, SoundTryActivity.class);
        intent.putExtra("key_sound", sound);
        intent.putExtra("type", "sound");
        intent.putExtra("name", name);
        intent.putExtra("index", index);
        return intent;
    }

    @Override
    public int getThemeStyle() {
        if ("clavier".equals("emojiPro")) {
            return R.style.Day_Dialog;
        } else {
            return R.style.Night_Dialog;
        }
    }

    @Override
    public void initToolbar() {
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_sound_try);
        // Stretches the dialog window to full width and height, so the root layout fills the
        // screen.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setTitle("");

        rootLayout = findViewById(R.id.root_layout);
        volumeBar = findViewById(R.id.sb_volume);
        inputEdit = findViewById(R.id.input_edit);

        rootLayout.setActivityRef(this);

        Context appContext = getApplicationContext();

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied. The setProgress call in onCreate also reaches this
                // listener, but with fromUser false, so it does not write the setting back.
                if (fromUser) {

                    // Scales progress to a fraction of the bar's maximum. Progress 30 on a maximum
                    // of 100 gives 0.3, which is stored as the key-press volume and kept here as
                    // 30.
                    float target = progress * 1.0f / volumeBar.getMax();
                    ((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).setKeypressVolume(target);
                    volume = (int) (target * 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }


        });
        String type = getIntent().getStringExtra("type");
        String name = getIntent().getStringExtra("name");

        int index = getIntent().getIntExtra("index", 0);

        KeyboardSettings globalSettings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        float keyPressVolume = globalSettings.getKeypressVolume();
        // fall back to half volume when no value is stored
        if (MiscUtil.floatEquals(keyPressVolume, -1.0f)) {
            keyPressVolume = 0.5f;
        }

        // Converts the fraction to a percentage: 0.5 becomes 50 and 0.75 becomes 75. setProgress
        // then treats that number as a position on the bar.
        volume = (int) (keyPressVolume * 100);
        volumeBar.setProgress(volume);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast stays local to the app and is sent through the application context
                // captured above.
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("action_hide_keybaord"));
                navigateBack();
            }
        });

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("i", String.valueOf(index));
        if (!TextUtils.isEmpty(name)) {
            extras.put("n", name);
        }

        // Event names are built from the type extra: with type "sound" they are "sound_local" and
        // "sound_try". The index is always included, and the name only when present.
        TraceLogger.reportAction(this, type + "_local", type + "_try", "item", extras);
        // Gives the input field focus, so typing and hearing key sounds can start without tapping
        // the field first.
        inputEdit.requestFocus();

    }
    @Override
    protected void onStart() {
        super.onStart();

        // Set on start and cleared on stop, so the static flag is true only while this screen is
        // visible.
        IMEApplication.isInTryActivity = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        IMEApplication.isInTryActivity = false;

        // Posted after the flag is cleared, so receivers see the try session as already ended.
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_EXIT_THEME_TRY));
    }

    @Override
    public String getPageName() {
        return "SoundTry";
    }
}
