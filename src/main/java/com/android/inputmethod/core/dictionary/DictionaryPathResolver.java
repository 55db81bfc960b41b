package com.android.inputmethod.core.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.core.engine.EngineManager;
import com.android.inputmethod.latin.common.utils.LocaleNames;
import com.android.inputmethod.latin.hotword.HotWordStore;
import com.android.inputmethod.latin.resource.BinaryDictionary;
import com.bralerix.dictdownload.DictDownloader;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.util2.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * Finds the dictionary files installed for a locale. A dictionary is named by an engine type
 * and a dictionary type: the main dictionary is type 0 of the locale's default engine, the
 * emoji dictionary engine 3, the rnn model engine 9, hot words type 14, offensive words type 15.
 */
public class DictionaryPathResolver {
    private static DictionaryPathResolver instance;

    private final Context context;
    private Locale locale;

    private DictionaryPathResolver(Context context) {
        this.context = context;
    }

    public static synchronized DictionaryPathResolver getInstance(Context context) {
        if (instance == null) {
            instance = new DictionaryPathResolver(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The path of the dictionary, "" when none is installed. For the main dictionary the file
     * names used by older versions are tried too.
     */
    public String resolvePath(Locale locale, int engineType, int dictType) {
        if (locale == null) {
            return "";
        }
        if (dictType == 0 && engineType == EngineManager.getDefaultEngineType(locale)) {
            return DictionaryFileHelper.getMainDictionaryPath(context, locale, engineType);
        }
        return DictionaryFileHelper.getDictionaryPath(context, locale, engineType, dictType);
    }

    /**
     * The path of a dictionary downloaded from the server, "" when there is none.
     */
    public String getDictionaryPath(Locale locale, int engineType, int dictType) {
        if (locale == null) {
            return "";
        }
        return DictionaryFileHelper.getDictionaryPath(context, locale, engineType, dictType);
    }

    /**
     * Whether the locale has no main dictionary of engineType yet.
     */
    public boolean needsDownload(Locale locale, int engineType) {
        return TextUtils.isEmpty(resolvePath(locale, engineType, 0));
    }

    /**
     * Records a dictionary whose download was unpacked and checked. The hot word dictionary of
     * its locale, if any, is handed to the hot word store, which reads its downloads from
     * hotWord/already_download.
     */
    public void registerDownloaded(DictDownloadData data) {
        LocalDictInfoResolver.register(context, data.dictInfo);
        BinaryDictionary hotWords = DictionaryFileHelper.getHotWordDictionary(context,
                LocaleNames.toLocale(data.dictInfo.locale));
        if (hotWords != null) {
            File file = new File(hotWords.path);
            FileUtils.copyFile(file, new File(HotWordStore.getDownloadDir(context),
                    "hot_word_" + data.dictInfo.locale + "_" + file.getName()), false);
        }
    }

    /**
     * Installs the main dictionary shipped in the assets for the locale's language
     * (dict/main_&lt;language&gt;), if there is one, as version 0 of a downloaded dictionary of
     * engineType, so that a dictionary downloaded later replaces it.
     */
    public void installBundled(Locale locale, int engineType) {
        DictDownloadData data = new DictDownloadData();
        data.dictInfo = new DictDownloadInfo();
        data.dictInfo.engineType = engineType;
        data.dictInfo.locale = locale.getLanguage();
        if (FileUtils.copyFromPackage(context, "dict/main_" + locale.getLanguage(),
                DictionaryFileHelper.getServerDictPath(context, data))) {
            registerDownloaded(data);
        }
    }

    /**
     * The keyboard switched to locale: when it has no main dictionary yet, one is requested
     * from the server.
     */
    public synchronized void setLocale(Locale locale) {
        if (locale == null || locale.equals(this.locale)) {
            return;
        }
        this.locale = locale;
        final int engineType = EngineManager.getDefaultEngineType(locale);
        if (needsDownload(locale, engineType)) {
            DictDownloader.getInstance().downloadDict(engineType, 0, locale.toString());
        }
    }
}
