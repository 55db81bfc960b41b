/*
 * Picks the engine behind keyboard suggestions and loads its native code. currentEngine decides
 * which WordEngine createEngine builds, while preferredEngine records the engine that was asked
 * for. useGoogleEngine and useKikaEngine set both and load their library at once. useRnnEngine
 * leaves currentEngine at KikaEngine and schedules RnnLoadTask, which waits for enough free
 * memory, loads rnn_dict and only then switches currentEngine to DLEngine. loadEngineConfig reads
 * engine.json into engineConfig, which supplies default types and version numbers; before it has
 * loaded, those lookups return 0 or -1.
 */
package com.android.inputmethod.core.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.inputmethod.core.dictionary.DictionaryFacilitator;
import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.android.inputmethod.core.prediction.CommonWordSuggestionProvider;
import com.android.inputmethod.core.prediction.DefaultSuggestionProvider;
import com.android.inputmethod.core.engine.prediction.RnnSuggestionProvider;
import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.utils.LocaleNames;
import com.android.inputmethod.latin.utils.EngineLogSettings;
import com.android.inputmethod.latin.utils.LatinDebugSettings;
import com.bluelinelabs.logansquare.LoganSquare;
import com.drarino.flags.FeatureFlags;
import com.nativelib.loader.NativeLibraryLoader;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.app.EngineConfig;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EngineManager {
    /**
     * Both fields are volatile so that callers on other threads see the switches made by the use
     * methods and by RnnLoadTask, which runs on the main looper.
     */
    private static volatile EngineType currentEngine = EngineType.GoogleEngine;
    private static volatile EngineType preferredEngine = EngineType.GoogleEngine;

    /**
     * Stays null until loadEngineConfig parses the asset, and stays null if parsing fails; both
     * readers check for null.
     */
    private static EngineConfig engineConfig;

    /**
     * Returns 1 whenever FeatureFlags.forceEngineType is set, even with no config. Otherwise it
     * returns 0 while engineConfig is null, 15 for a Vietnamese or Thai language code, and the
     * configured default for any other locale. For example, with the config loaded, locale "vi"
     * gives 15 whatever the configured default is.
     */
    public static int getDefaultEngineType(Locale subtype) {
        if (FeatureFlags.forceEngineType) {
            return 1;
        }
        int rlt = 0;
        if (engineConfig != null) {
            if (subtype != null && (subtype.getLanguage().toLowerCase().equals("vi")
                    || subtype.getLanguage().toLowerCase().equals("th"))) {
                //special default value.
                rlt = 15;
            } else {
                rlt = engineConfig.defaultEngineType;
            }
        }
        return rlt;
    }

    public static int getEngineVersionByName(String engineTypeName) {
        return getEngineVersion(LocaleNames.toEngineType(engineTypeName));
    }

    /**
     * Linear scan of the configured entries; the first with a matching engineType wins, and -1
     * means no config or no match.
     */
    public static int getEngineVersion(int engineType) {
        if (engineConfig != null && engineConfig.engineInfos != null) {
            for (EngineConfig.EngineInfo info : engineConfig.engineInfos) {
                if (info.engineType == engineType) {
                    return info.engineVersion;
                }
            }
        }
        return -1;
    }

    /**
     * Any exception, such as a missing asset or malformed JSON, is logged and leaves engineConfig
     * unchanged, and the stream is closed in finally in every case.
     */
    public static void loadEngineConfig(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("engine.json");
            engineConfig = LoganSquare.parse(inputStream, EngineConfig.class);
        } catch (Exception e) {
            LogUtil.logError("json parse error", e);
        } finally {
            FileUtils.closeQuietly((Closeable) inputStream);
        }
    }

    /**
     * Built from currentEngine, not preferredEngine. Right after useRnnEngine this still yields
     * CommonWordSuggestionProvider; only after RnnLoadTask switches to DLEngine does it yield
     * RnnSuggestionProvider. GoogleEngine falls through to DefaultSuggestionProvider.
     */
    public static WordEngine createEngine(Context context, DictionaryFacilitator facilitator) {
        WordEngine engine;
        if (currentEngine == EngineType.KikaEngine) {
            engine = new CommonWordSuggestionProvider(context, facilitator);
        } else if (currentEngine == EngineType.DLEngine) {
            engine = new RnnSuggestionProvider(context, facilitator);
        } else {
            engine = new DefaultSuggestionProvider(context, facilitator);
        }
        return engine;
    }

    static void loadNativeLibrary(Context context, final String name) {
        loadNativeLibraryOrExtract(context, name);
    }

    private static void initKikaEngine(Context context, boolean isDLEngine) {
        if (LogUtil.isVerboseLoggable("Engine")) {
            Log.v("Engine", "use kika engine");
        }
        loadNativeLibraryOrExtract(context, "jni_kikaime");
        if (isDLEngine) {
            if (LogUtil.isVerboseLoggable("Engine")) {
                Log.v("Engine", "ready to load rnn.");
            }
            // Must come after the library load above, because loadNativeLibraryOrExtract cancels
            // this task.
            RnnLoadTask.instance.scheduleRetry(6000);
        } else {
            RnnLoadTask.instance.cancel();
        }
    }


    public static void setLatinDebugFlag(boolean value) {
        LatinDebugSettings.setDebugEnabled(value);
    }

    public static void setLatinCompactFlag(boolean status) {
        LatinDebugSettings.setCompactEnabled(status);
    }

    public static void setEngineLogEnabled(boolean logEnabled) {
        EngineLogSettings.setLogEnabled(logEnabled);
    }

    private static EngineType getCurrentEngine() {
        return currentEngine;
    }

    public static boolean usesKikaEngine() {
        // DLEngine counts here too, since the DL path first loads jni_kikaime through
        // initKikaEngine.
        return currentEngine == EngineType.KikaEngine || currentEngine == EngineType.DLEngine;
    }

    public static boolean isDlEngine() {
        return currentEngine == EngineType.DLEngine;
    }

    public static void useRnnEngine(Context context) {
        currentEngine = EngineType.KikaEngine;
        preferredEngine = EngineType.DLEngine;
        if (LogUtil.isVerboseLoggable("Engine")) {
            Log.v("Engine", "Use KikaEngine rnn");
        }
        initKikaEngine(context, true);
    }

    public static String getCurrentEngineName(Context context) {
        EngineType engineType = getCurrentEngine();
        String engineTypeName;
        // DLEngine is reported under the KikaEngine name when no dictionary exists for the
        // session's current locale.
        if (engineType == EngineType.DLEngine && !EngineManager.hasDictionaryForLocale(context, KeyboardSession.getInstance().getCurrentLocale())) {
            engineTypeName = EngineType.KikaEngine.toString();
        } else {
            engineTypeName = engineType.toString();
        }
        return engineTypeName;
    }

    public static int getCurrentEngineVersion(final Context context) {
        EngineType engineType = getCurrentEngine();
        int engineVersion;
        // The switch picks an engine type number to look up in the config: DLEngine maps to 9 with
        // a dictionary for the current locale and to 1 without one, KikaEngine maps to 1, and
        // anything else maps to 0. For example, DLEngine without a dictionary returns the version
        // listed for type 1, or -1 if that type is absent.
        switch (engineType) {
            case DLEngine:
                boolean hasDic = EngineManager.hasDictionaryForLocale(context, KeyboardSession.getInstance().getCurrentLocale());
                engineVersion = hasDic ? 9 : 1;
                break;
            case KikaEngine:
                engineVersion = 1;
                break;
            default:
                engineVersion = 0;
                break;
        }
        return EngineManager.getEngineVersion(engineVersion);
    }

    public static void scheduleRnnLoad() {
        // 如果当前引擎配置为rnn引擎, 且引擎并未加载, 延迟加载
        if (preferredEngine == EngineType.DLEngine && currentEngine != EngineType.DLEngine) {
            // scheduleRetry replaces any pending run, so repeated calls keep one pending task and
            // restart its 6000 ms delay.
            RnnLoadTask.instance.scheduleRetry(6000L);
        }
    }

    /**
     * 1. 检查当前设备是否拥有足够的内存
     * 2. 尝试加载引擎库
     * 3. 延时任务
     */
    private static class RnnLoadTask implements Runnable {
        /**
         * 50 << 20 is 52,428,800 bytes (50 MiB) of available memory, required before the library
         * is loaded.
         */
        private static final long minFreeMemThresh = 50L << 20;
        private static final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * One shared instance, so removeCallbacks in cancel and scheduleRetry finds the same
         * posted Runnable.
         */
        private static final RnnLoadTask instance = new RnnLoadTask();

        private static final File rnnLogFile = new File("/data/data/com.mittit.coolkeyboard.emoji/rnn_dict_ldd_pos.log");

        /**
         * Holds the delay of the latest schedule so that a low-memory retry can double it.
         */
        private long retryDelayMs = 0;

        /**
         * Returns early when the log file is absent; run deletes the file afterwards whether or
         * not the load succeeds.
         */
        private void reportRnnAnchorInfo() {
            // 读取 rnn_dict_ldd_pos.log
            if (!rnnLogFile.exists()) {
                return;
            }

            // time + anchor(16进制表示) + ctime
            final Pattern pattern = Pattern.compile("^(\\d+)\\s+(0x)?([a-f0-9]+)\\s+(.*)$",
                    Pattern.CASE_INSENSITIVE);

            // Each non-empty line matching the pattern is reported as its own event, and
            // non-matching lines are skipped. For example, "42 0x1f3a x" yields time 42, anchor
            // 1f3a (the optional 0x is dropped) and ctime x.
            try {
                BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(rnnLogFile)));
                try {
                    String line;
                    while ((line = fin.readLine()) != null) {
                        if (TextUtils.isEmpty(line)) {
                            continue;
                        }
                        Matcher matcher = pattern.matcher(line);
                        if (!matcher.matches()) {
                            continue;
                        }

                        EventTracker.EventExtras extras = new EventTracker.EventExtras();
                        extras.put("success", "true");
                        extras.put("time", matcher.group(1));
                        extras.put("anchor", matcher.group(3));
                        extras.put("ctime", matcher.group(4));

                        TraceLogger.reportEvent(AppContext.getContext(), "keyboard",
                                "rnn_anchor_info", "tech", extras);
                    }
                } finally {
                    fin.close();
                }
            } catch (IOException e) {
                // A read failure is reported as one event with success false, the file path and
                // the error message.
                EventTracker.EventExtras extras = new EventTracker.EventExtras();
                extras.put("success", "false");
                extras.put("error_msg", rnnLogFile.getAbsolutePath() + ":" + e.getMessage());
                TraceLogger.reportEvent(AppContext.getContext(), "keyboard",
                        "rnn_anchor_info", "tech", extras);
            }
        }

        public void cancel() {
            mainHandler.removeCallbacks(this);
        }

        public void scheduleRetry(long delayMs) {
            retryDelayMs = delayMs;
            mainHandler.removeCallbacks(this);
            mainHandler.postDelayed(this, delayMs);
        }

        @Override
        public void run() {
            Context context = AppContext.getContext();
            // Without an application context or ActivityManager the task ends without
            // rescheduling, so the rnn engine stays unloaded until it is scheduled again.
            if (context == null) {
                return;
            }

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return;
            }

            // 获取空闲内存
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            if (mi.availMem < minFreeMemThresh) {
                // 内存不足了, 延长时间再试
                scheduleRetry(Math.min(DateUtils.HOUR_IN_MILLIS, retryDelayMs * 2));
                return;
            }

            try {
                if (LogUtil.isVerboseLoggable("Engine")) {
                    Log.v("Engine", "use rnn engine");
                }

                try {
                    reportRnnAnchorInfo();
                    try {
                        // Only a system-path failure falls back to NativeLibraryLoader. An Error
                        // from the fallback goes to the outer catch and is only logged, with no
                        // retry.
                        System.loadLibrary("rnn_dict");
                    } catch (UnsatisfiedLinkError e) {
                        NativeLibraryLoader.loadLibrary(context, "rnn_dict");
                    }
                } finally {
                    rnnLogFile.delete();
                }

                // Reached only when the rnn library loaded; a load failure throws to the catch
                // below.
                currentEngine = EngineType.DLEngine;
                // The suggest engine is reloaded only when the IME instance exists, and the
                // reloaded engine's "main" locale is then unloaded.
                if (LatinIME.getInstance() != null) {
                    InputManager.getInstance().reloadSuggestEngine();
                    InputManager.getInstance().getSuggestEngine().unloadLocale("main");
                }
            } catch (Error e) {
                LogUtil.logError("Could not load native rnn library " + "rnn_dict", e);
            }
        }
    }

    /**
     * A missing system library falls back to NativeLibraryLoader, and a failure there is logged,
     * not thrown. Either way any pending RnnLoadTask is cancelled, including when jni_latinime is
     * loaded for the Google engine.
     */
    private static void loadNativeLibraryOrExtract(Context context, final String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            try {
                NativeLibraryLoader.loadLibrary(context, name);
            } catch (Error ee) {
                LogUtil.logError("Could not load native latinime library " + name, ee);
            }
        }
        RnnLoadTask.instance.cancel();
    }

    private static void loadLatinimeLibrary(Context context) {
        if (LogUtil.isVerboseLoggable("Engine")) {
            Log.v("Engine", "use google engine");
        }
        loadNativeLibraryOrExtract(context, "jni_latinime");
    }

    /**
     * True when DictionaryPathResolver returns a non-empty path for this locale with arguments 9
     * and 0; a null or empty path gives false.
     */
    public static boolean hasDictionaryForLocale(Context context, Locale locale) {
        return !TextUtils.isEmpty(DictionaryPathResolver.getInstance(context)
                .getDictionaryPath(locale, 9, 0));
    }

    /**
     * Setting preferredEngine as well stops scheduleRnnLoad from scheduling the rnn task, and the
     * library load below cancels any pending one.
     */
    public static void useGoogleEngine(Context context) {
        currentEngine = EngineType.GoogleEngine;
        preferredEngine = EngineType.GoogleEngine;
        if (LogUtil.isVerboseLoggable("Engine")) {
            Log.v("Engine", "Use GoogleEngine");
        }
        loadLatinimeLibrary(context);
    }

    public static void useKikaEngine(Context context) {
        currentEngine = EngineType.KikaEngine;
        preferredEngine = EngineType.KikaEngine;
        if (LogUtil.isVerboseLoggable("Engine")) {
            Log.v("Engine", "Use KikaEngine");
        }
        initKikaEngine(context, false);
    }

}
