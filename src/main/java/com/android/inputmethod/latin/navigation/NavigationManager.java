package com.android.inputmethod.latin.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.common.utils.InputTypeUtils;
import com.android.inputmethod.latin.queue.DiskQueue;
import com.android.inputmethod.latin.queue.UniqueStringQueue;
import com.android.inputmethod.latin.navigation.dict.NavigationDictBuilder;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.config.AppConfigCache;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.input.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.input.NoOpActionListener;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.NavigationConfig;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NavigationManager implements AppConfigCache.AppConfigListener {

    /**
     * Set in init and passed to the queue in initQueue, so init has to run before any queue is
     * created.
     */
    private File queueFile;
    private NavigationConfig config = null;
    private DiskQueue<String> domainQueue = null;

    /**
     * Set when an offer changed the queue size; flushPending uses it to choose a dictionary
     * rebuild over a plain save.
     */
    private boolean hasPendingSave = false;
    /**
     * Set after every offer, even one that left the size unchanged, and cleared when an
     * asynchronous save starts.
     */
    private boolean queueDirty = false;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static NavigationManager instance = new NavigationManager();

    private NavigationManager() {
    }

    public static NavigationManager getInstance() {
        return instance;
    }

    public static File getLocalNavigationFile(Context context) {
        return getNamedCacheFile(context, "local_navigation_4");
    }

    /**
     * A directory at the expected path is deleted first so the path can be used as a file; an
     * existing file is left untouched.
     */
    public static File getNamedCacheFile(Context context, String name) {
        File cacheFile = new File(FileUtils.getStorageDir(context), name);
        if (cacheFile.isDirectory()) {
            FileUtils.deleteDir(cacheFile);
        }
        return cacheFile;
    }

    /**
     * Registered as the suggestion listener in init; it handles only onStartInput, passing on the
     * text given there when the field qualifies.
     */
    private KeyboardActionListener configListener = new NoOpActionListener() {
        @Override
        public void onStartInput(EditorInfo attribute, String text) {
            if (isEligibleInput(attribute)) {
                NavigationManager.this.processInput(text);
            }
        }
    };

    interface ReachabilityCallback {
        void onResult(boolean isReachable);
    }

    /**
     * An invalid domain gets false right away on the caller's thread, while a valid one is
     * resolved on a new thread, so its callback runs on that thread.
     */
    private void checkReachable(final String domain, final ReachabilityCallback callback) {
        if (!DomainParser.isValidDomain(domain)) {
            callback.onResult(false);
            return;
        }

        Thread checkThread = new Thread("check_reachable") {
            @Override
            public void run() {
                super.run();
                try {
                    // A resolved address counts as reachable, and an UnknownHostException counts
                    // as unreachable.
                    InetAddress.getByName(domain);
                    callback.onResult(true);
                } catch (UnknownHostException t) {
                    callback.onResult(false);
                }
            }
        };
        checkThread.start();
    }

    private boolean isEligibleInput(EditorInfo attr) {
        if (attr == null || TextUtils.isEmpty(attr.packageName)) return false;

        // Only input categories 2 and 3 qualify, and the field must have an id other than
        // View.NO_ID.
        int inputType = InputTypeUtils.getInputCategory(attr);

        boolean validInputType = (inputType == 2
                || inputType == 3);

        boolean canEdit = attr.fieldId != View.NO_ID;

        return NavigationState.isNavigationSupported() && NavigationState.isLocalNavigationEnabled()
                && NavigationState.getInstance().isNavigationPackage(attr.packageName)
                && validInputType && canEdit && isEnabled();
    }

    public static File getDomainClickFile(Context context) {
        return getNamedCacheFile(context, "domain_click_1");
    }

    private void enqueueIfReachable(final String domain) {
        if (domainQueue == null) return;

        checkReachable(domain, new ReachabilityCallback() {
            @Override
            public void onResult(boolean isReachable) {
                // Runs on the lookup thread, so it checks domainQueue again and offers to
                // whichever queue is current at that moment.
                if (isReachable && !isBlocked(domain)) {
                    if (domainQueue != null) {
                        int preSize = domainQueue.size();
                        domainQueue.offer(domain);
                        queueDirty = true;

                        // When the offer leaves the size unchanged, only queueDirty stays set,
                        // which later leads to a plain save rather than a rebuild.
                        if (domainQueue.size() != preSize) {
                            hasPendingSave = true;
                        }
                    }
                }
            }
        });
    }

    public static File getDomainQueueFile(Context context) {
        return getNamedCacheFile(context, "domain_queue_1");
    }

    private boolean isBlocked(String word) {
        return InputManager.getInstance().getSuggestEngine() != null
        && InputManager.getInstance().getSuggestEngine().getBlacklist().contains(word);
    }

    private String toDomain(String text) {
        if (TextUtils.isEmpty(text)) return null;

        String formatted = text;
        if (!(formatted.contains("http://") || formatted.contains("https://"))) {
            formatted = "http://" + formatted;
        }
        Uri uri = Uri.parse(formatted);
        String candidate = uri.getHost();
        if (!TextUtils.isEmpty(candidate)) {
            if (candidate.contains(".")) {
                return (NavigationDictBuilder.capitalize(DomainParser.normalizeHost(candidate)));
            }
        }

        return null;
    }

    private void clearStaleFiles(Context context) {
        File[] files = FileUtils.getStorageDir(context).listFiles();
        if (files == null) return;

        // Deletes files from older versions of three file families, keeping the current names, and
        // deletes every domain_cache_ file; for example, local_navigation_3 is removed and
        // local_navigation_4 is kept.
        for (int i = 0; i < files.length; i++) {
            File file = null;
            String fileName = files[i].getName();
            if (fileName.startsWith("local_navigation_") && !fileName.equals(
                    getLocalNavigationFile(context).getName())) {
                file = files[i];
            } else if (fileName.startsWith("domain_cache_")) {
                file = files[i];
            } else if (fileName.startsWith("domain_queue_") && !fileName.equals(
                    getDomainQueueFile(context).getName())) {
                file = files[i];
            } else if (fileName.startsWith("domain_click_") && !fileName.equals(
                    getDomainClickFile(context).getName())) {
                file = files[i];
            }

            if (file != null) {
                FileUtils.deleteFile(file);
            }
        }
    }

    private void processInput(String text) {
        if (!TextUtils.isEmpty(text)) {
            onTextInput(text);
        }
    }

    private void reinitialize() {
        initQueue();
    }

    /**
     * Creates the queue at once but loads it from queueFile on a new thread, so the new queue
     * reference is visible to other methods while the load is still running.
     */
    private void initQueue() {
        // isEnabled checks config for null first, so config.maxSize is read only after that check.
        if (isEnabled() && config.maxSize > 0) {
            domainQueue = new UniqueStringQueue(config.maxSize, queueFile);

            Thread queueInit = new Thread("init queue") {
                @Override
                public void run() {
                    super.run();
                    domainQueue.load();
                }
            };
            queueInit.start();
        }
    }

    private void persistAndNotify() {
        persistQueue();
        notifyDictionaryUpdate();
    }

    /**
     * Saves the queue and then builds the dictionary from the saved queue file into the local
     * navigation file; any exception or OutOfMemoryError is logged and not rethrown.
     */
    private void persistQueue() {
        if (domainQueue != null && domainQueue.size() > 0) {
            try {
                flushQueue();
                NavigationDictBuilder.buildNavigationDict(getDomainQueueFile(AppContext.getContext()),
                        getLocalNavigationFile(AppContext.getContext()), config.localWeightBaseOffset);
            } catch (Exception | OutOfMemoryError ex) {
                LogUtil.logError(ex);
            }
        }
    }

    private void flushQueue() {
        // Does nothing when the queue is missing or empty, or when navigation is disabled.
        if (domainQueue == null || domainQueue.size() == 0 || !isEnabled()) return;

        domainQueue.save();
    }

    /**
     * The broadcast carries dict_type "navigation" as an extra.
     */
    private void notifyDictionaryUpdate() {
        Intent intent = new Intent("com.example.coolkeyboard.emoji.dictionarypack.aosp.newfeaturedict");
        intent.putExtra("dict_type", "navigation");
        AppContext.getContext().sendBroadcast(intent);
    }

    private synchronized void saveQueueAsync() {
        // The flag is cleared before the save thread starts, so offers made during the save mark
        // the queue dirty again for the next flush.
        this.queueDirty = false;
        if (domainQueue == null) return;

        Thread saveThread = new Thread("save domain queue") {
            @Override
            public void run() {
                super.run();
                if (domainQueue != null) {
                    domainQueue.save();
                }
            }
        };

        saveThread.start();
    }

    @Override
    public void onConfigLoaded(AppConfig config) {
        if (config != null && config.navigationConfig != null) {
            if (config.navigationConfig.equals(this.config)) return;

            this.config = config.navigationConfig;
            reinitialize();
        }
    }

    /**
     * Each of the up to two parsed domains gets its own reachability check and is offered
     * separately.
     */
    public void onTextInput(String text) {
        if (!isEnabled()) return;

        String domain = toDomain(text);
        if (TextUtils.isEmpty(domain)) {
            return;
        }

        DomainParser.Result targetDomain = DomainParser.parseDomains(domain);
        if (targetDomain == null) return;

        if (targetDomain.first != null) {
            enqueueIfReachable(NavigationDictBuilder.capitalize(targetDomain.first));
        }

        if (targetDomain.second != null) {
            enqueueIfReachable(NavigationDictBuilder.capitalize(targetDomain.second));
        }
    }

    /**
     * Queue content is saved whenever dirty. The dictionary rebuild and broadcast happen only when
     * the queue size changed and navigation is still enabled; the rebuild saves the queue itself,
     * before it reads the saved file, so no save runs on another thread meanwhile.
     */
    public void flushPending() {
        // hasPendingSave is cleared after the synchronous rebuild even when persistQueue logged an
        // error.
        if (hasPendingChanges() && isEnabled()) {
            persistAndNotify();
            this.hasPendingSave = false;
        } else if (this.queueDirty) {
            saveQueueAsync();
        }
    }

    public boolean isEnabled() {
        return (config != null && config.isValid() && isNavigationEnabled());
    }

    /**
     * Steps run in order: register the listener, delete stale files, set the queue path, then
     * apply the cached config. The queue is created here only if that config already enables
     * navigation; later config changes go through onConfigLoaded.
     */
    public void init(Context service) {
        InputManager.getInstance().setSuggestionListener(configListener);
        this.clearStaleFiles(service);
        queueFile = getDomainQueueFile(service);

        AppConfig config = AppConfigCache.getInstance().getConfig();
        if (config != null) {
            this.config = config.navigationConfig;
            if (isEnabled()) {
                initQueue();
            }
        }

        AppConfigCache.getInstance().addListener(this);
    }

    /**
     * Reflects only the local navigation setting, while isEnabled also requires a valid config.
     */
    public boolean isNavigationEnabled() {
        return NavigationState.isLocalNavigationEnabled();
    }

    public boolean hasPendingChanges() {
        return this.hasPendingSave;
    }
}
