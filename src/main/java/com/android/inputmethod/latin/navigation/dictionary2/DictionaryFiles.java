package com.android.inputmethod.latin.navigation.dictionary2;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.util2.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * Finds downloaded dictionary files. They lie in the "dictLocal" folders (external storage first,
 * then internal) and are named "engineType_dictType_locale_version".
 */
public final class DictionaryFiles {
    private static final String DICT_DIR = "dictLocal";

    private DictionaryFiles() {
    }

    /**
     * The newest file for the engine and dictionary type in the locale, or else in its language
     * alone; null when there is none.
     */
    public static File getDictionaryFile(Context context, int engineType, int dictType,
            Locale locale) {
        if (context == null || locale == null) {
            return null;
        }
        final String prefix = engineType + "_" + dictType + "_";
        File file = findNewest(context, prefix + locale.toString() + "_");
        if (file == null && !TextUtils.isEmpty(locale.getCountry())) {
            file = findNewest(context, prefix + locale.getLanguage() + "_");
        }
        return file;
    }

    private static File findNewest(Context context, String namePrefix) {
        File newest = null;
        int newestVersion = -1;
        final File[] dirs = {
                FileUtils.getExternalDir(context, DICT_DIR),
                FileUtils.getInternalDir(context, DICT_DIR)
        };
        for (File dir : dirs) {
            final File[] files = dir == null ? null : dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                final String name = file.getName();
                if (!file.isFile() || !name.startsWith(namePrefix)) {
                    continue;
                }
                final String versionText = name.substring(namePrefix.length());
                if (!TextUtils.isDigitsOnly(versionText) || versionText.isEmpty()) {
                    continue;
                }
                final int version;
                try {
                    version = Integer.parseInt(versionText);
                } catch (NumberFormatException e) {
                    continue;
                }
                if (version > newestVersion) {
                    newestVersion = version;
                    newest = file;
                }
            }
        }
        return newest;
    }
}
