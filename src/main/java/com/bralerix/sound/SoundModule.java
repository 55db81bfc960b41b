package com.bralerix.sound;

import android.content.Context;
import android.content.Intent;

import com.bralerix.model.app.Item;
import com.bralerix.receiver.ApkMonitorReceiver;
import com.bralerix.sound.manager.SoundManager;
import com.bralerix.sound.ui.SoundDetailActivity;
import com.bralerix.sound.ui.fragment.SoundLocalFragment;
import com.bralerix.ui.BaseFragment;

/**
 * The key sound module of this build. SoundManager hears of installed and removed sound packs
 * from the time the module is first used.
 */
public class SoundModule extends com.bralerix.modularization.Sound {

    public SoundModule() {
        ApkMonitorReceiver.registerCallback(SoundManager.getInstance());
    }

    @Override
    public BaseFragment getBaseFragment() {
        return new SoundLocalFragment();
    }

    @Override
    public Intent newIntent(Context context, Item item, String location) {
        return SoundDetailActivity.createIntent(context, item, location);
    }

    @Override
    public void onScanOne(String packageName) {
        SoundManager.getInstance().addSound(packageName);
    }
}
