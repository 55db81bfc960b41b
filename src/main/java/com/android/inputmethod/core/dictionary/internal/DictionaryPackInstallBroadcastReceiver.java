package com.android.inputmethod.core.dictionary.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.android.inputmethod.core.engine.WordEngine;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.input.InputManager;

/**
 * Reloads the main dictionary when a dictionary pack is installed or a package that may be one
 * is removed, and when a dictionary pack announces a new dictionary; a new feature dictionary
 * reloads the dictionary of the type it names (dict_type, e.g. "navigation").
 */
public class DictionaryPackInstallBroadcastReceiver extends BroadcastReceiver {
    private static final String DICTIONARY_PACK = "com.example.coolkeyboard.emoji.dictionarypack.aosp";
    private static final String ACTION_NEW_DICT = DICTIONARY_PACK + ".newdict";
    private static final String ACTION_NEW_FEATURE_DICT = DICTIONARY_PACK + ".newfeaturedict";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!isDictionaryPack(context, intent.getData())) {
                return;
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // An update removes and adds the package again; the added broadcast decides.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
        } else if (!ACTION_NEW_DICT.equals(action) && !ACTION_NEW_FEATURE_DICT.equals(action)) {
            return;
        }
        if (LatinIME.getInstance() == null) {
            return;
        }
        final WordEngine engine = InputManager.getInstance().getSuggestEngine();
        if (engine != null) {
            engine.unloadLocale(ACTION_NEW_FEATURE_DICT.equals(action)
                    ? intent.getStringExtra("dict_type") : "main");
        }
    }

    /**
     * Whether the package of uri ("package:name") provides dictionaries.
     */
    private static boolean isDictionaryPack(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        final PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(uri.getSchemeSpecificPart(),
                    PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info.providers == null) {
            return false;
        }
        for (ProviderInfo provider : info.providers) {
            if (provider.authority != null && provider.authority.startsWith(DICTIONARY_PACK)) {
                return true;
            }
        }
        return false;
    }
}
