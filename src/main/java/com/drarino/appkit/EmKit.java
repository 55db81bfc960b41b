package com.drarino.appkit;

import android.app.Application;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.PowerManager;
import android.widget.EditText;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Process-wide entry point that hands the public API calls to the session controller, identity,
 * config and view holders.
 */
public class EmKit implements IEmKit {
    private static EmKit instance = null;
    private final KitSessionController contextualManager;
    private final ConfigRepository configRepository;
    private final ContextualTextWatcher coordinator;
    private final ViewsHolder viewsHolder;
    private final ConfigMerger configMerger;
    private final IdentityHolder identityHolder;
    private final EventDataHolder eventDataHolder;
    private EmOnContextualMatchListener contextualMatchListener = null;
    private EmOnContextualMatchInfoChangedListener contextualMatchInfoListener = null;
    private EmContextualMatchInfo latestContextualMatchInfo = EmContextualMatchInfo.EMPTY;

    EmKit(KitSessionController contextualManager,
          ConfigRepository configRepository,
          ContextualTextWatcher coordinator,
          ViewsHolder viewsHolder,
          ConfigMerger configMerger,
          IdentityHolder identityHolder,
          EventDataHolder eventDataHolder) {
        this.contextualManager = contextualManager;
        this.configRepository = configRepository;
        this.coordinator = coordinator;
        // Gives the watcher its back-reference to this kit before the remaining fields are
        // assigned.
        coordinator.setKit(this);
        this.viewsHolder = viewsHolder;
        this.configMerger = configMerger;
        this.identityHolder = identityHolder;
        this.eventDataHolder = eventDataHolder;
    }

    /**
     * Does nothing until the session controller is activated. Primary content is reported first,
     * then the extras in order with nulls skipped, then one message stamped with the current time.
     * text is null for content-only sends.
     */
    private void sendEvent(String text, EmContent primaryContent, EmContent... content) {
        EmContent currentContent;
        if (!this.contextualManager.isActivated()) {
            return;
        }
        if (primaryContent != null) {
            this.contextualManager.onContentShared(primaryContent);
        }
        for (EmContent emContent : content) {
            currentContent = emContent;
            if (currentContent == null) continue;
            this.contextualManager.onContentShared(currentContent);
        }
        this.contextualManager.sendMessage(text, System.currentTimeMillis());
    }

    private boolean isScreenInteractive(Context context) {
        // isInteractive exists from API 20. Older devices only offer isScreenOn. "power" is the
        // power service name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return ((PowerManager)context.getSystemService("power")).isInteractive();
        }
        return ((PowerManager)context.getSystemService("power")).isScreenOn();
    }

    /**
     * The first call wires every collaborator. Later calls return the same instance.
     */
    public static EmKit getInstance() {
        if (instance == null) {
            ConfigRepository configRepository = ConfigModule.getConfigRepository();
            ViewsHolder viewsHolder = ViewsHolder.getInstance();
            ContextualTextWatcher coordinator = new ContextualTextWatcher(viewsHolder, configRepository);
            IdentityHolder identityHolder = IdentityHolder.getInstance();
            EventDataHolder eventDataHolder = EventDataHolder.getInstance();
            EventQueue eventQueue = new EventQueue(configRepository);
            ConnectivityManagerHolder connectivityManagerHolder = ConnectivityManagerHolder.getInstance();
            EventSyncHelper eventSyncHelper = new EventSyncHelper(eventQueue,
                    identityHolder, connectivityManagerHolder, new DefaultEventProcessor(configRepository));
            KitSessionController contextualManager = new KitSessionController(
                    configRepository, eventQueue, eventSyncHelper,
                    viewsHolder, coordinator, new WordCounter(),
                    DatabaseHolder.getInstance(), connectivityManagerHolder,
                    identityHolder, eventDataHolder, PlasetRepository.getInstance(),
                    SyncModule.getPeriodicSyncHelper(), SyncModule.getPlasetSyncAgent(),
                    SyncModule.getKconfSyncAgent(), AndroidSchedulers.mainThread());
            instance = new EmKit(contextualManager, configRepository, coordinator, viewsHolder,
                    new ConfigMerger(), identityHolder, eventDataHolder);
        }
        return instance;
    }

    KitSessionController getContextualManager() {
        return contextualManager;
    }

    void updateContextualMatchInfo(EmContextualMatchInfo infoNew) {
        EmContextualMatchInfo infoOld = this.latestContextualMatchInfo;
        this.latestContextualMatchInfo = infoNew;
        // The listener hears only real changes, compared by equals. The latest info is stored even
        // when no listener is set.
        if (contextualMatchInfoListener != null && !infoNew.equals(infoOld)) {
            contextualMatchInfoListener.onContextualMatchInfoChanged(infoNew);
        }
    }

    /**
     * Goes through updateConfig, so the single key is merged into the existing developer config
     * instead of replacing it.
     */
    void putConfigValue(String key, Object value) {
        EmConfiguration config = new EmConfiguration();
        config.put(key, value);
        this.updateConfig(config);
    }

    @Override
    public void activate(Context context, String appId) {
        // Unlike activateWithApplication, this also records the app id before activating.
        this.identityHolder.setAppId(appId);
        this.contextualManager.activate(context);
    }

    @Override
    public void activateWithApplication(Application application) {
        this.contextualManager.activate(application);
    }

    @Override
    public String getAndroidAdvertisingDeviceId() {
        return this.identityHolder.getIdentity().getAndroidAdvertisingDeviceId();
    }

    @Override
    public String getAppDeviceId() {
        return this.identityHolder.getIdentity().getAppSuppliedDeviceId();
    }

    @Override
    public String getAppId() {
        return this.identityHolder.getIdentity().getAppId();
    }

    @Override
    public String getAppTestGroupId() {
        return this.identityHolder.getIdentity().getIdentityExtra().getAppTestGroupId();
    }

    @Override
    public String getAppVersion() {
        return "";
    }

    @Override
    public EmConsumer getConsumer() {
        return this.identityHolder.getIdentity().getConsumer();
    }

    @Override
    public EmOnContextualMatchListener getContextualMatchListener() {
        return contextualMatchListener;
    }

    @Override
    public EmContextualMatchInfo getLatestContextualMatchInfo() {
        return this.latestContextualMatchInfo;
    }

    @Override
    public EmServerEnvironment getServerEnvironment() {
        return EnvironmentHolder.getInstance().getEnvironment();
    }

    ContextualTextWatcher getCoordinator() {
        return this.coordinator;
    }

    @Override
    public boolean isContextualMatchingEnabled() {
        return this.contextualManager.isContextualMatchingEnabled2();
    }

    @Override
    public Boolean isLimitAdTrackingEnabled() {
        return this.identityHolder.getIdentity().isLimitAdTrackingEnabled();
    }

    @Override
    public void onApplicationBackground() {
        // intentionally blank
    }

    @Override
    public void onApplicationForeground() {
        // intentionally blank
    }

    @Override
    public void onContentSent(EmContent primaryContent, EmContent... content) {
        this.sendEvent(null, primaryContent, content);
    }

    @Override
    public void onDestroyActivity() {
        // intentionally blank
    }

    @Override
    public EmImeSession onImeSessionStart(InputMethodService imeService) {
        // With the screen off, a no-op session is returned and no contextual session starts.
        return this.isScreenInteractive(imeService) ? EmImeSession.start(imeService) : EmImeSession.NO_OP;
    }

    @Override
    public void onMessageSent(EmContent primaryContent, EmContent... content) {
        // Unlike onContentSent, this reports the text currently being tracked as the message.
        this.sendEvent(this.getContextualManager().getCurrentText(), primaryContent, content);
    }

    @Override
    public void setAndroidAdvertisingDeviceId(String deviceId) {
        this.identityHolder.setAndroidAdvertisingDeviceId(deviceId);
    }

    @Override
    public void setAppDeviceId(String deviceId) {
        this.identityHolder.setAppSuppliedDeviceId(deviceId);
    }

    @Override
    public void setAppId(String appId) {
        this.identityHolder.setAppId(appId);
    }

    @Override
    public void setAppTestGroupId(String appTestGroupId) {
        this.identityHolder.setAppTestGroupId(appTestGroupId);
    }

    @Override
    public void setAppVersion(String appVersion) {
    }

    @Override
    public void setChat(String chatId, Integer chatType) {
        this.contextualManager.setChat(chatId, chatType);
    }

    @Override
    public void setConfig(EmConfiguration configuration) {
        // Replaces the developer config wholesale, while updateConfig merges into it.
        this.configRepository.setDeveloper(configuration);
        this.identityHolder.setDevConfig(configuration);
        this.viewsHolder.onConfigRefresh();
    }

    @Override
    public void setConsumer(EmConsumer consumer) {
        this.identityHolder.setConsumer(consumer);
        // Setting a consumer also makes sure a session is open.
        this.contextualManager.ensureSessionOpen();
    }

    @Override
    public void setContextualMatchingEnabled(boolean value) {
        this.contextualManager.setContextualMatchingEnabled(value);
    }

    @Override
    public void setCustomImageLoader(EmImageLoader customImageLoader) {
        ImageLoaderHolder.getInstance().setCustom(customImageLoader);
    }

    @Override
    public void setEditText(EditText editText) {
        // The tray presenter is reset before the new field is registered and watched.
        this.getContextualManager().getTrayPresenter().onEditTextReset();
        this.viewsHolder.setEditText(editText);
        this.coordinator.attachTo(editText);
    }

    @Override
    public void setLatLong(double latitude, double longitude) {
        this.contextualManager.updateLocation(latitude, longitude);
    }

    @Override
    public void setLifecycleWatcherEnabled(boolean enabled) {
        this.contextualManager.setSessionAutoStart(enabled);
    }

    @Override
    public void setLimitAdTrackingEnabled(Boolean limitAdTracking) {
        this.identityHolder.setLimitAdTrackingEnabled(limitAdTracking);
    }

    @Override
    public void setLocationRounding(int decimalLength) {
        this.eventDataHolder.setGeoPointFormatter(new CoordinateFormatter(decimalLength));
    }

    @Override
    public void setOnContextualMatchInfoChangedListener(EmOnContextualMatchInfoChangedListener listener) {
        this.contextualMatchInfoListener = listener;
        // Resetting to EMPTY means the next non-empty info reaches the new listener, even if it
        // equals what was last seen.
        this.latestContextualMatchInfo = EmContextualMatchInfo.EMPTY;
    }

    @Override
    public void setOnContextualMatchListener(EmOnContextualMatchListener listener) {
        this.contextualMatchListener = listener;
    }

    @Override
    public void setPreviewView(EmPreviewView internalPreviewView) {
        this.viewsHolder.setPreview(internalPreviewView);
        // setUp refreshes the preview at once, so the view is registered first.
        internalPreviewView.setUp(this.coordinator);
    }

    @Override
    public void setServerEnvironment(EmServerEnvironment environment) {
        EnvironmentHolder.getInstance().setEnvironment(environment);
    }

    @Override
    public void setTrayView(EmTrayView trayView) {
        this.viewsHolder.setTray(trayView);
        // The watcher is reset before the tray receives its controllers.
        this.coordinator.reset();
        trayView.setController(this.contextualManager, this.coordinator);
    }

    @Override
    public void setTrayWillAutoAppear(Boolean trayWillAutoAppear) {
        // Stored as a developer config value and merged with the existing values.
        this.putConfigValue("trayWillAutoAppear", trayWillAutoAppear);
    }

    @Override
    public void setWindowView(EmBaseWindowView windowView) {
        this.viewsHolder.setWindow(windowView);
    }

    @Override
    public void updateConfig(EmConfiguration configuration) {
        // Keys in configuration override the stored developer config. All other stored keys are
        // kept.
        EmConfiguration newConfig = this.configMerger.merge(this.configRepository.getDeveloper(), configuration);
        this.configRepository.setDeveloper(newConfig);
        this.identityHolder.setDevConfig(configuration);
        this.viewsHolder.onConfigRefresh();
    }

}
