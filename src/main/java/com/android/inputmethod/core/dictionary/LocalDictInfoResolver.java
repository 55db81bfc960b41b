package com.android.inputmethod.core.dictionary;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.model.app.DictLocalInfo;
import com.bralerix.util2.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * Registry of the dictionaries installed from the server, kept in shared preferences under
 * "engineType_dictType_locale". Each entry's file lies in the server dictionary directory.
 */
public final class LocalDictInfoResolver {
    private static final String PREFS_NAME = "local_dict_info";
    private static final Gson GSON = new Gson();

    private LocalDictInfoResolver() {
    }

    /**
     * The installed dictionary of engineType and dictType that fits locale: the one for the
     * locale itself, else the newest one for its language. Null when none is installed or its
     * file is gone.
     */
    public static DictLocalInfo getLocalDictInfo(Context context, int engineType, int dictType,
                                                 Locale locale) {
        if (locale == null) {
            return null;
        }
        final SharedPreferences prefs = prefs(context);
        final String prefix = engineType + "_" + dictType + "_";
        final DictLocalInfo exact = parse(prefs.getString(prefix + locale.toString(), null));
        if (exact != null && getLocalFile(context, exact) != null) {
            return exact;
        }
        DictLocalInfo best = null;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!entry.getKey().startsWith(prefix) || !(entry.getValue() instanceof String)) {
                continue;
            }
            final DictLocalInfo info = parse((String) entry.getValue());
            if (info == null || info.usingLocale == null
                    || !languageOf(info.usingLocale).equalsIgnoreCase(locale.getLanguage())
                    || getLocalFile(context, info) == null) {
                continue;
            }
            if (best == null || info.version > best.version) {
                best = info;
            }
        }
        return best;
    }

    /**
     * The version of the installed dictionary that getLocalDictInfo finds, or -1 when none is
     * installed.
     */
    public static int getLocalDictVersion(Context context, int engineType, int dictType,
                                          Locale locale) {
        final DictLocalInfo info = getLocalDictInfo(context, engineType, dictType, locale);
        return info == null ? -1 : info.version;
    }

    /**
     * The file of an installed dictionary, or null when it is missing.
     */
    static File getLocalFile(Context context, DictLocalInfo info) {
        final File file = new File(DictionaryFileHelper.getServerDictDir(context),
                DictionaryFileHelper.buildLocalDictFileName(info));
        return FileUtils.isValidFile(file) ? file : null;
    }

    /**
     * Records a downloaded dictionary, replacing (and deleting the file of) the one installed
     * before for the same engine type, dictionary type and locale.
     */
    static void register(Context context, DictDownloadInfo downloaded) {
        final DictLocalInfo info = new DictLocalInfo();
        info.engineType = downloaded.engineType;
        info.dictType = downloaded.dictType;
        info.usingLocale = downloaded.locale;
        info.version = downloaded.version;
        final String key = downloaded.engineType + "_" + downloaded.dictType + "_"
                + downloaded.locale;
        final SharedPreferences prefs = prefs(context);
        final DictLocalInfo old = parse(prefs.getString(key, null));
        if (old != null && old.version != info.version) {
            final File oldFile = getLocalFile(context, old);
            if (oldFile != null) {
                oldFile.delete();
            }
        }
        prefs.edit().putString(key, GSON.toJson(info)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static DictLocalInfo parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, DictLocalInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private static String languageOf(String localeString) {
        final int separator = localeString.indexOf('_');
        return separator < 0 ? localeString : localeString.substring(0, separator);
    }
}
