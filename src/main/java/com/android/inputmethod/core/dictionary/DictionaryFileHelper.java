/*
 * Builds the file names and directories used for dictionary files and resolves where a locale's
 * main, emoji, hot-word and offensive files live. Most directory choices depend on whether the
 * data partition has more than 10 MiB of usable space: with more it prefers external storage,
 * otherwise internal storage. Main dictionary lookup first asks LocalDictInfoResolver, then
 * searches the dictLocal directories by locale name, and finally falls back to the older
 * dictServer directory, returning an empty string when all of these fail.
 */
package com.android.inputmethod.core.dictionary;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.latin.resource.BinaryDictionary;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.model.app.DictLocalInfo;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;

import java.io.File;
import java.util.Locale;

public class DictionaryFileHelper {
    private static final String TAG = "DictionaryFileHelper";
    public static String versionKey = "version";

    /**
     * 10 * 1024 * 1024 is 10 MiB, measured on the data partition even though the directory it
     * picks may be external.
     */
    static File getLocalDictDir(Context context) {
        if (Environment.getDataDirectory().getUsableSpace() > 10 * 1024 * 1024) {
            return FileUtils.getExternalDir(context, "dictLocal");
        } else {
            return FileUtils.getInternalDir(context, "dictLocal");
        }
    }

    public static File getLocalDictFile(Context context, String dictFileName) {
        return new File(getLocalDictDir(context), getMainDictFileName(dictFileName));
    }

    /**
     * Tries the language-and-country name first, then the language alone; for en_US that is
     * main_en_us, then main_en, and null when neither file is valid.
     */
    private static File findLocaleDictFile(File dir, Locale locale, String suffix) {
        if (!FileUtils.isValidDir(dir)) {
            return null;
        }
        if (!locale.getCountry().isEmpty()) {
            File dictFile = new File(dir, getMainDictFileName((locale.getLanguage() + "_" + locale.getCountry()).toLowerCase(Locale.ROOT) + suffix));
            if (FileUtils.isValidFile(dictFile)) {
                return dictFile;
            }
        }
        File dictFile = new File(dir, getMainDictFileName(locale.getLanguage()) + suffix);
        if (FileUtils.isValidFile(dictFile)) {
            return dictFile;
        }
        return null;
    }

    public static String getServerDictPath( Context context, DictDownloadData dictData) {
        DictDownloadInfo dictInfo = dictData.dictInfo;
        return getServerDictDir(context).getAbsolutePath() + "/" + buildDictFileName(dictInfo);
    }

    /**
     * Any file found in the older server directory is also written to the error log before its
     * path is returned.
     */
    static String getMainDictionaryPathOld( Context context, Locale locale) {
        File localeDictFile = findLocaleDictFile(getServerDictDir(context), locale, "");
        if (FileUtils.isValidFile(localeDictFile)) {
            LogUtil.logError(TAG, new Exception("getMainDictionaryPathServerOld exist"));
            return localeDictFile.getAbsolutePath();
        }
        return "";
    }

    /**
     * Checks in order: the resolver's recorded local file, a matching file in the local
     * directories, then the older server directory; an empty string means none was found.
     */
    static String getMainDictionaryPath( Context context, Locale locale, int versionCode) {
        DictLocalInfo localInfo = LocalDictInfoResolver.getLocalDictInfo(context, versionCode, 0, locale);
        if (localInfo != null) {
            File file = LocalDictInfoResolver.getLocalFile(context, localInfo);
            if (file != null) {
                return file.getAbsolutePath();
            }
        }

        String existDictPath = findExistingMainDictPath(context, locale, versionCode);
        if (!TextUtils.isEmpty(existDictPath)) {
            return existDictPath;
        }

        String dictPath = getMainDictionaryPathOld(context, locale);
        return dictPath;
    }

    static String getDictionaryPath(Context context, Locale locale, int dictCode, int defaultResId) {
        DictLocalInfo localInfo = LocalDictInfoResolver.getLocalDictInfo(context, dictCode, defaultResId, locale);
        if (localInfo != null) {
            File file = LocalDictInfoResolver.getLocalFile(context, localInfo);
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    public static String buildDictFileName(DictDownloadInfo dictInfo) {
        // Joins the fields with underscores, for example engine 1, type 0, locale en_US and
        // version 5 give 1_0_en_US_5.
        return dictInfo.engineType + "_" + dictInfo.dictType + "_" + dictInfo.locale + "_" + dictInfo.version;
    }

    public static String buildLocalDictFileName(DictLocalInfo localInfo) {
        // Same pattern as buildDictFileName, but it uses the locale the local info was recorded
        // under.
        return localInfo.engineType + "_" + localInfo.dictType + "_" + localInfo.usingLocale
                + "_" + localInfo.version;
    }

    static String getMainDictFileName(String localeStr) {
        return "main_" + localeStr;
    }

    private static String getEmojiDictPath( Locale locale, Context context) {
        return DictionaryPathResolver.getInstance(context).resolvePath(locale, 3, 0);
    }

    // Will be null is no resource for this
    static BinaryDictionary getEmojiDictionary(Context context, Locale locale) {
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "get emoji dictionary");
        }
        return BinaryDictionary.load(getEmojiDictPath(locale, context));
    }

    public static File getOffensiveDictFile(Context context, String fileName) {
        return new File(getLocalDictDir(context), getOffensiveDictFileName(fileName));
    }

    public static String getServerDictFilePath( Context context, DictDownloadData dictData) {
        DictDownloadInfo dictInfo = dictData.dictInfo;
        return getServerDictDirExternal(context).getAbsolutePath() + "/" + buildDictFileName(dictInfo);
    }

    /**
     * Only searches when versionCode is 0; any other version returns an empty string at once.
     */
    private static String findExistingMainDictPath( Context context, Locale locale, int versionCode) {
        if (versionCode == 0) {
            for ( File dir : getDictDirs(context)) {
                File localeDictFile = findLocaleDictFile(dir, locale, "");
                if (localeDictFile != null && localeDictFile.exists()) {
                    return localeDictFile.getAbsolutePath();
                }
            }
        }
        return "";
    }

    static String getOffensiveDictFileName(String localeStr) {
        return "offensive_" + localeStr;
    }

    private static String getHotWordDictPath( Locale locale, Context context) {
        return DictionaryPathResolver.getInstance(context).resolvePath(locale, 0, 14);
    }

    /**
     * Both directories are always returned, with the preferred one first, in the same order that
     * getLocalDictDir would choose.
     */
    static File[] getDictDirs(Context context) {
        if (Environment.getDataDirectory().getUsableSpace() > 10 * 1024 * 1024) {
            File externalDir = FileUtils.getExternalDir(context, "dictLocal");
            File internalDir = FileUtils.getInternalDir(context, "dictLocal");
            return new File[]{externalDir, internalDir};
        } else {
            File internalDir = FileUtils.getInternalDir(context, "dictLocal");
            File externalDir = FileUtils.getExternalDir(context, "dictLocal");
            return new File[]{internalDir, externalDir};
        }
    }

    // Will be null is no resource for this
    static BinaryDictionary getHotWordDictionary(Context context, Locale locale) {
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "get hot word dictionary");
        }
        return BinaryDictionary.load(getHotWordDictPath(locale, context));
    }

    static File getTempDictDir(Context context) {
        if (Environment.getDataDirectory().getUsableSpace() > 10 * 1024 * 1024) {
            return FileUtils.getExternalDir(context, "dictLocal_temp");
        } else {
            return FileUtils.getInternalDir(context, "dictLocal_temp");
        }
    }

    /**
     * The archive path is the server file path from getServerDictFilePath with .zip appended.
     */
    public static String getLocalDictPath( Context context, DictDownloadData dictData) {
        return getServerDictFilePath(context, dictData) + ".zip";
    }

    /**
     * Always internal storage, unlike getServerDictDirExternal, which depends on free space.
     */
    static File getServerDictDir(Context context) {
        return FileUtils.getInternalDir(context, "dictServer");
    }

    private static File getServerDictDirExternal( Context context) {
        if (Environment.getDataDirectory().getUsableSpace() > 10 * 1024 * 1024) {
            return FileUtils.getExternalFilesDir(context, "dictServer");
        } else {
            return FileUtils.getInternalFilesDir(context, "dictServer");
        }
    }
}
