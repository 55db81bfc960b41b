package com.bralerix.application;

import android.app.Application;

import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.manager.EmojiPackageManager;
import com.bralerix.manager.StickerPackageManager;
import com.bralerix.manager.ThemePackageManager;
import com.bralerix.modularization.Sound;
import com.bralerix.receiver.ApkMonitorReceiver;

/** The application: sets up AppContext before any activity, service or receiver runs. */
public class IMEApplication extends Application {
    /** True while a theme or sound try screen shows the keyboard. */
    public static boolean isInTryActivity = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        com.bralerix.modularization.Sound.setGetInstanceCallback(com.bralerix.sound.SoundModule::new);
        com.bralerix.modularization.Font.setGetInstanceCallback(com.bralerix.font.FontModule::new);
        com.bralerix.sync.PackageScanner.scanInstalledPackages();
        // Installed and removed packs reach their managers; the sound module registers its own.
        ApkMonitorReceiver.registerCallback(ThemePackageManager.getInstance());
        ApkMonitorReceiver.registerCallback(StickerPackageManager.getInstance());
        ApkMonitorReceiver.registerCallback(EmojiPackageManager.getInstance());
        if (Sound.isSupport()) {
            Sound.getInstance();
        }
        // Each module is made now and started ten seconds later on its thread.
        for (ServiceType type : ServiceType.values()) {
            ServiceManager.getInstance().requestService(type);
        }
        // The kit's entries inflate whenever the remote switch is on, so they get the image loader
        // in any case; the content kit runs only for an app id given in the setting drarino.app.id.
        com.drarino.appkit.EmKit.getInstance().setCustomImageLoader(
                new com.bralerix.inputmethod.keyboard.drarino.DrarinoImageLoader());
        String drarinoAppId = System.getProperty("drarino.app.id");
        if (drarinoAppId != null) {
            // Until a language is picked, the consumer's country is the device's.
            com.drarino.appkit.EmKit.getInstance().setConsumer(new com.drarino.appkit.EmConsumer.Builder(
                    java.util.Locale.getDefault().getCountry()).build());
            com.drarino.appkit.EmKit.getInstance().activate(this, drarinoAppId);
        }
    }
}
