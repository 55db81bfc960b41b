/*
 * Decides when to fetch dictionary metadata from the server and when to download dictionary files,
 * limiting both with eight-hour failure windows. downloadDict and checkAllDictUpdates lead into
 * fetchDictInfo, which reads the installed dictionary's version and builds a Retrofit call.
 * requestDictInfo then runs on the main handler and skips the call while a Cache-Control max-age
 * for that URL is still fresh. Otherwise it passes newer data to a caller's callback or to
 * enqueueDownload, which submits a DownloadManager task whose listeners unzip the file and report
 * failures back through recordFailure.
 */
package com.bralerix.dictdownload;

import android.app.AlarmManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.core.dictionary.DictionaryFileHelper;
import com.android.inputmethod.core.dictionary.LocalDictInfoResolver;
import com.android.inputmethod.core.engine.EngineManager;
import com.android.inputmethod.latin.common.utils.LocaleNames;
import com.bralerix.application.AppContext;
import com.bralerix.download.core.DownloadListener;
import com.bralerix.download.core.DownloadManager;
import com.bralerix.download.core.DownloadTask;
import com.bralerix.inputmethod.keyboard.service.AnalyticsModule;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.model.app.DictLocalInfo;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.task.ExecutorProvider;
import com.bralerix.task.TaskChain;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PrefUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DictDownloader {
    private final static String logTag = LogUtil.truncateTag("DictDownload");
    private static DictDownloader instance = new DictDownloader();

    // for fetch dict info request
    private int failureCount = 0;// request failure count
    /**
     * failureCount and lastDownloadTime throttle metadata requests in downloadDict, while
     * syncFailureCount and lastSyncTime throttle downloads in enqueueDownload; the window checks
     * and recordFailure read and write them under this object's monitor.
     */
    private long lastDownloadTime = 0l;// last download session time
    /**
     * Keyed by the full request URL, query included, so each locale, version and type combination
     * keeps its own times; requestTimes is written only from requestDictInfo on the main handler
     * thread.
     */
    private Map<String, Long> requestTimes = new HashMap<>();
    private Map<String, Long> maxAges = new HashMap<>();
    // for dict sync task
    private int syncFailureCount = 0;// download failure count
    private long lastSyncTime = 0l;// last auto-sync time
    /**
     * Persisted under dict_detect_all_time and read back in the constructor, so the scan interval
     * survives process restarts.
     */
    private long lastDetectTime = 0l;// last auto-detect update time

    private static final long REQUEST_INTERVAL = AlarmManager.INTERVAL_HOUR * 8;


    public DictDownloader() {
        lastDetectTime = PrefUtils.getLong(AppContext.getContext(), "dict_detect_all_time", 0L);
    }

    public static DictDownloader getInstance() {
        return instance;
    }

    /**
     * 字典下载监听
     */
    public interface DownloadCallback {
        void onUpdate(DictDownloadData data);

        /**
         * Receives 0 when the request is skipped as fresh or the server offers nothing newer, and
         * 1 when the response has no body or the call fails.
         */
        void onStatus(int status);
    }

    private void requestDictInfo(final Call call, final DownloadCallback callback, final int version) {
        final String url = call.request().url().toString();
        long current = System.currentTimeMillis();
        // The network is skipped only when both a last request time and a max-age exist for this
        // URL; for example, with a max-age of 3600000 ms, a request made 20 minutes ago is still
        // fresh.
        if (requestTimes.containsKey(url) && maxAges.containsKey(url)) {
            Long lastTime = requestTimes.get(url);
            if (lastTime != null && (current - lastTime) < maxAges.get(url)) {
                if (callback != null) {
                    callback.onStatus(0);
                }
                return;
            }
        }
        // 更新上一次请求的时间
        requestTimes.put(url, current);
        // The time is stored before the call completes, so a failed request also restarts the
        // freshness clock for a URL that already has a max-age.
        call.enqueue(
                new Callback<ResultData<DictDownloadData>>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResultData<DictDownloadData>> call,
                            Response<ResultData<DictDownloadData>> response) {
                        // A missing body counts toward failureCount, while a transport failure in
                        // onFailure only reports status 1 and is not counted. A nonzero errorCode
                        // is counted below, but the data is still examined.
                        if (null == response || null == response.body()) {
                            // mark failure count
                            synchronized (DictDownloader.this) {
                                failureCount++;
                            }
                            if (callback != null) {
                                callback.onStatus(1);
                            }
                            return;
                        }
                        if (response.body().errorCode != 0) {
                            synchronized (DictDownloader.this) {
                                failureCount++;
                            }
                        }
                        final DictDownloadData data = response.body().data;
                        if (LogUtil.isVerboseLoggable(logTag) && data != null)
                            Log.v(logTag, " fetchDictInfoInternal " + data.toString());
                        // An update needs needDown == 1 and a server version strictly above the
                        // local one: local 5 with server 6 qualifies, but server 5 does not.
                        if (data != null && data.needDown == 1 && data.dictInfo != null
                                && data.dictInfo.version > version) {
                            if (callback != null) {
                                callback.onUpdate(data);
                                return;
                            } else {
                                enqueueDownload(data, null);
                            }
                        } else if (callback != null) {
                            // With a callback, every branch returns before the header parsing.
                            // Max-age is therefore recorded only for callback-less requests, such
                            // as those from downloadDict, which also enqueue the download directly
                            // with the default listeners.
                            callback.onStatus(0);
                            return;
                        }
                        try {
                            final String cacheControl = response.headers().get("Cache-Control");
                            if (!TextUtils.isEmpty(cacheControl)) {
                                // Only the first directive is read: "max-age=3600, public" gives
                                // "max-age=3600", then 3600 seconds, stored as 3600000 ms. A first
                                // directive without '=', such as "no-cache", stores nothing, and a
                                // non-numeric value is caught and logged.
                                String maxUri = cacheControl.split(",")[0];
                                if (!TextUtils.isEmpty(maxUri)) {
                                    String[] split = maxUri.split("=");
                                    if (split.length > 1) {
                                        long time = Long.parseLong(split[1].trim()) * 1000L;
                                        maxAges.put(call.request().url().toString(), time);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.logError(e);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResultData<DictDownloadData>> call, Throwable t) {
                        if (callback != null) {
                            callback.onStatus(1);
                        }
                    }
                });
    }

    public void downloadDict(int engineType, int dictType, String locale) {
        if (LogUtil.isVerboseLoggable(logTag))
            Log.v(logTag, String.format(
                    "downloadDict : engine type : %d , dict type is %d, locale is %s ", engineType,
                    dictType, locale));

        // 8小时内请求失败超过3次时不再拉取
        long now = System.currentTimeMillis();
        // Within eight hours of lastDownloadTime, requests stop once failureCount exceeds 3, that
        // is after four failures; after eight hours the window restarts and the count resets. The
        // initial lastDownloadTime of 0 makes the first call open a window.
        synchronized (this) {
            if ((now - lastDownloadTime) < REQUEST_INTERVAL) {
                if (failureCount > 3)
                    return;
            } else {
                lastDownloadTime = now;
                failureCount = 0;
            }
        }

        fetchDictInfo(engineType, dictType, locale, null);
    }

    /**
     * 拉取在线字典信息
     * @param engineType 引擎类型
     * @param dictType 字典类型
     * @param locale 语言环境
     * @param callback 执行回调监听
     */
    public void fetchDictInfo(int engineType, int dictType, String locale,
            DownloadCallback callback) {

        if (LogUtil.isVerboseLoggable(logTag))
            Log.v(logTag, String.format(
                    "fetchDictInfo : engine type : %d , dict type is %d, locale is %s ", engineType,
                    dictType, locale));

        AnalyticsModule logService = (AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG);
        int userExperience = logService.isTagEnabled("ab_dictionary") ? 1 : 0;
        int api = EngineManager.getEngineVersion(engineType);
        int localVersion = 0;
        String usingLocale = locale;
        int abDictTest = 0;

        DictLocalInfo dictLocalInfo = LocalDictInfoResolver.getLocalDictInfo(
                AppContext.getContext(), engineType, dictType, LocaleNames.toLocale(locale));

        // Without local dictionary info, version 0 and the requested locale are sent, so any
        // server version above 0 counts as newer.
        if (dictLocalInfo != null) {
            localVersion = dictLocalInfo.version;
            usingLocale = dictLocalInfo.usingLocale;
            abDictTest = dictLocalInfo.isABTestDict;
        }

        final Call call = RequestManager.getInstance()
                .getApi()
                .getDictInfo(locale, usingLocale, localVersion,
                        engineType, api, dictType, userExperience, abDictTest, 1);

        final int version = localVersion;
        // The Call is built on the calling thread, but requestDictInfo is posted to the main
        // handler, so its cache check and requestTimes write happen on that thread.
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                requestDictInfo(call, callback, version);
            }
        });
    }


    /**
     * 下载字典，不跳过失败次数限制
     */
    public void enqueueDownload(DictDownloadData dictDownloadData, DownloadListener[] listeners) {
        enqueueDownload(dictDownloadData, listeners, false);

    }

    /**
     * 下载字典逻辑
     */
    public void enqueueDownload(DictDownloadData dictDownloadData, DownloadListener[] listeners,
            boolean ignore) {
        // When ignore is true, the download failure window is skipped entirely. Otherwise the
        // window works like downloadDict's, except that a caller passing listeners is never
        // blocked by the failure count.
        if (!ignore) {
            // 8小时内下载失败超过3次且未指定监听时，不再下载
            long now = System.currentTimeMillis();
            synchronized (this) {
                if ((now - lastSyncTime) < REQUEST_INTERVAL) {
                    if (syncFailureCount > 3 && listeners == null) {
                        return;
                    }
                } else {
                    lastSyncTime = now;
                    // 同时重置失败次数
                    syncFailureCount = 0;
                }
            }
        }

        DictDownloadInfo dictInfo = dictDownloadData.dictInfo;

        DownloadTask task = DownloadManager.getInstance().findTask(dictInfo.downloadUrl);
        // An existing task for the same URL with status 2 makes this call return without creating
        // a second task; otherwise a new task is created and submitted.
        if (task != null && task.getInfo().getStatus() == 2) {
            return;
        }

        String dstPath = DictionaryFileHelper.getLocalDictPath(AppContext.getContext(),
                dictDownloadData);
        task = DownloadManager.getInstance().createTask(dictInfo.downloadUrl, dstPath);
        // Caller listeners replace the default DictDownloadNotifier, a DictDownloadListener that
        // also reports in a notification. Unzipping and failure counting then happen only if
        // those listeners do them.
        if (listeners != null && listeners.length != 0) {
            for (DownloadListener l : listeners)
                task.addListener(l);
        } else {
            task.addListener(new DictDownloadNotifier(dictDownloadData,
                    LocaleNames.toLocale(dictInfo.locale).getDisplayName()));
        }
        DownloadManager.getInstance().submit(task);
    }

    // 检测自动执行的间隔
    private static final long DETECT_ALL_DICT_INTERVAL = AlarmManager.INTERVAL_HOUR * 8;

    /**
     * 检测要下载的字典
     */
    public void checkAllDictUpdates() {

        // Math.abs also suppresses the scan when lastDetectTime lies up to eight hours in the
        // future, for example after the device clock was set back.
        if (Math.abs(System.currentTimeMillis() - lastDetectTime) <= DETECT_ALL_DICT_INTERVAL)
            return;
        // The stamp is saved before any request is made, so even a scan whose requests all fail
        // waits a full interval before the next one.
        lastDetectTime = System.currentTimeMillis();
        PrefUtils.putLong(AppContext.getContext(), "dict_detect_all_time", lastDetectTime);

        TaskChain.getInstance()
                .newTask(Void.class)
                .execute(ExecutorProvider.getDefaultExecutor(), new TaskChain.ChainCallback() {

                    @Override
                    public void done(Object o) {
                        updateAllDicts((Class) o);
                    }

                    public void updateAllDicts(Class<Void> chainClass) {
                        Set<String> locales = new HashSet<String>();
                        if (KeyboardLanguageManager.hasCustomLanguages()) {
                            for (KeyboardSubtype subtype : KeyboardLanguageManager.getInstance()
                                    .getEnabledSubtypes()) {
                                if (subtype.getLocaleString() != null) {
                                    locales.add(subtype.getLocaleString());
                                    // 记录原始 locale
                                    if (KeyboardLanguageManager.getInstance().resolveSubtype(
                                            subtype) != subtype) {
                                        locales.add(subtype.getLocaleString());
                                    }
                                }
                            }
                        }
                        for (String locale : KeyboardLanguageManager.getInstance().getCustomLocales())
                            locales.add(locale);

                        // Each locale in the set yields six metadata requests for different engine
                        // and dictionary types; the set removes locales that appear both as
                        // enabled subtypes and as custom locales. All requests share
                        // downloadDict's failure window, so once it holds four failures the
                        // remaining requests are dropped.
                        for (String locale : locales) {
                            downloadDict(EngineManager.getDefaultEngineType(LocaleNames.toLocale(locale)),
                                    0, locale);
                            downloadDict(3, 0,
                                    locale);
                            downloadDict(11, 0,
                                    locale);
                            downloadDict(9, 0,
                                    locale);
                            downloadDict(0, 15, locale);
                            downloadDict(0, 14, locale);
                        }
                    }
                });
    }

    /**
     * 记录下载失败.
     */
    public synchronized void recordFailure() {
        // Called by DictDownloadListener.onError and by DictUnzipTask on an unzip or verify
        // failure; it feeds the failure count checked in enqueueDownload.
        ++syncFailureCount;
    }
}
