package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.util2.DensityUtils;

/**
 * Developer options, opened from the about screen. It holds the switch of the developer options
 * setting, which also decides whether the about screen offers this entry.
 */
public class DeveloperOptionsActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, DeveloperOptionsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwitchCompat developerOption = new SwitchCompat(this);
        developerOption.setText("Developer Options");
        int padding16dp = DensityUtils.dpToPx(this, 16.0F);
        developerOption.setPadding(padding16dp, padding16dp, padding16dp, padding16dp);
        developerOption.setChecked(KeyboardSettings.getDeveloperOption(false));
        developerOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyboardSettings.setDeveloperOption(isChecked);
            }
        });
        setContentView(developerOption);
    }
}
