/*
 * Coordinates the kit's session lifecycle and its event flow. activate passes the platform context
 * into the holders and, by default, registers a process lifecycle observer. startSession and
 * endSession open and close a SessionState, enqueue activate and deactivate events, and start or
 * stop periodic sync. Text, message and content callbacks become queued events or tray presenter
 * updates. The config and Plaset streams are fetched by sync agents, observed on the injected
 * scheduler, and applied to the repositories and the lazily built tray presenter. startSession,
 * endSession and both stream syncs return early unless isActivated passes.
 */
package com.drarino.appkit;

import android.content.Context;
import android.text.Editable;
import android.util.Log;
import android.widget.EditText;

import androidx.lifecycle.ProcessLifecycleOwner;

import kotlin.Pair;

import java.util.List;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class KitSessionController implements ContentListener {
  private final ConfigRepository configRepository;
  private final EventQueue eventQueue;
  private final EventSyncHelper eventSyncHelper;
  private final ViewsHolder viewsHolder;
  private final ContextualTextWatcher trayView;

  private final WordCounter wordCounter;
  private final DatabaseHolder databaseHolder;
  private final ConnectivityManagerHolder connectivityHolder;
  private final IdentityHolder identityHolder;
  private final EventDataHolder eventDataHolder;
  private final PlasetRepository plasetRepository;

  private final PeriodicSyncHelper periodicSync;
  private final StreamSyncAgent<PlasetStream> plasetSyncAgent;
  private final StreamSyncAgent<KconfStream> kconfSyncAgent;
  private final Scheduler scheduler;

  /**
   * Built on first use by getTrayPresenter and never replaced afterwards.
   */
  private TrayPresenter trayPresenter;
  /**
   * Stays null until activate runs, and startSession passes it as is to the activate event.
   */
  private DeviceInfo deviceInfo = null;
  /**
   * Non-null only between a successful startSession and the next endSession. That null check makes
   * repeated start or end calls no-ops.
   */
  private SessionState session;
  /**
   * Previous text, kept so that setCurrentText can detect a non-empty message being cleared.
   */
  private String lastText;

  private boolean sessionAutoStart = true;

  private AppLifecycleListener lifecycleListener;

  /**
   * Set when a Plaset fetch is subscribed and cleared when it finishes, so overlapping syncPlaset
   * calls start only one fetch.
   */
  private boolean plasetSyncing = false;

  KitSessionController(ConfigRepository configRepository,
                       EventQueue eventQueue,
                       EventSyncHelper eventSyncHelper,
                       ViewsHolder viewsHolder,
                       ContextualTextWatcher trayView,
                       WordCounter wordCounter,
                       DatabaseHolder databaseHolder,
                       ConnectivityManagerHolder connectivityManagerHolder,
                       IdentityHolder identityHolder,
                       EventDataHolder eventDataHolder,
                       PlasetRepository plasetRepository,
                       PeriodicSyncHelper periodicSync,
                       StreamSyncAgent<PlasetStream> plasetSyncAgent,
                       StreamSyncAgent<KconfStream> kconfSyncAgent,
                       Scheduler scheduler) {
    this.configRepository = configRepository;
    this.eventQueue = eventQueue;
    this.eventSyncHelper = eventSyncHelper;
    this.viewsHolder = viewsHolder;
    this.trayView = trayView;

    this.wordCounter = wordCounter;
    this.databaseHolder = databaseHolder;
    this.connectivityHolder = connectivityManagerHolder;
    this.identityHolder = identityHolder;
    this.eventDataHolder = eventDataHolder;
    this.plasetRepository = plasetRepository;

    this.periodicSync = periodicSync;
    this.plasetSyncAgent = plasetSyncAgent;
    this.kconfSyncAgent = kconfSyncAgent;
    this.scheduler = scheduler;
  }

  /**
   * Text from a live IME session wins over the registered EditText. The result is null when
   * neither is available.
   */
  synchronized String getCurrentText() {
    EmImeSession imeSession = EmImeSession.current;
    if (imeSession != null) {
      return imeSession.lastText;
    }
    EditText editText = viewsHolder.getEditText();
    if (editText != null) {
      Editable editable = editText.getText();
      if (editable != null) return editable.toString();
    }
    return null;
  }

  void updateLocation(double latitude, double longitude) {
    eventDataHolder.setLatLong(latitude, longitude);
    notifyGlobalEventDataChanged();
  }

  /**
   * Installs the RxJava error handler before anything can emit. Any setup failure is rethrown as
   * IllegalStateException. The database context is supplied on a separate thread, so activate does
   * not wait for it, and an error there is not caught by this try.
   */
  void activate(final Context context) {
    registerRxErrorHandler();
    try {
      PreferencesModule.getSharedPreferences().init(context);
      EnvironmentHolder.getInstance().initApis();
      deviceInfo = new DeviceInfo(context);
      connectivityHolder.provideContext(context);
      identityHolder.provideContext(context);
      new Thread(new Runnable() {
        @Override public void run() {
          databaseHolder.provideContext(context);
        }
      }).start();
    } catch (Throwable ex) {
      throw new IllegalStateException("failed to set up during activation", ex);
    }

    // Runs after setup so that the config repository is ready to receive the override flag.
    updateSuperOverride(context);

    // setSessionAutoStart(false) must be called before activate to stop the lifecycle observer
    // from being registered.
    if (sessionAutoStart) {
      registerLifecycleListener();
    }
  }

  void setChat(String chatId, Integer numParticipants) {
    eventDataHolder.setChat(chatId, numParticipants);
    notifyGlobalEventDataChanged();
  }

  /**
   * Example: with the option on, lastText "hi" followed by "" sends "hi" as a message stamped with
   * the current time. lastText is updated in every case, even when there is no EditText.
   */
  void setCurrentText(String text) {
    if (configRepository.getAssumeClearingAMessageMeansSent()) {
      // A previously non-empty message that gets cleared is treated as sent
      boolean wasNotEmpty = (lastText != null && lastText.length() > 0);
      boolean isEmpty = (text == null || text.length() == 0);
      if (wasNotEmpty && isEmpty) {
        sendMessage(lastText, System.currentTimeMillis());
      }
    }
    EditText editText = viewsHolder.getEditText();
    if (editText != null) {
      // The presenter update is posted through the EditText, so it runs on that view's thread. It
      // is skipped when no EditText is registered.
      editText.post(new Runnable() {
        @Override public void run() {
          getTrayPresenter().onTextChanged(text);
        }
      });
    }
    lastText = text;
  }

  @Override public void onContentViewed(EmContent content) {
    sendContentEvent(EventPools.Type.CONTENT_VIEW, content, System.currentTimeMillis());
  }

  @Override public void onContentClicked(EmContent content) {
    sendContentEvent(EventPools.Type.CONTENT_SELECT, content, System.currentTimeMillis());
  }

  void onContentShared(EmContent content) {
    sendContentEvent(EventPools.Type.CONTENT_SHARE, content, System.currentTimeMillis());
  }

  void setContextualMatchingEnabled(boolean enabled) {
    getTrayPresenter().setContextualMatchingEnabled(enabled);
  }

  boolean isContextualMatchingEnabled2() {
    return getTrayPresenter().isContextualMatchingEnabled();
  }

  void setSessionAutoStart(boolean autoMode) {
    sessionAutoStart = autoMode;
  }

  SessionState getSession() {
    return session;
  }

  /**
   * Returns false only when the kit is not activated, and it still returns true when a session is
   * already open. The session is stored in eventDataHolder and the presenter is notified before
   * the activate event is built, so global event data already carries the new session.
   */
  boolean startSession(String extraDataPayload, List<String> extraDataList){
    if (!isActivated()) return false;
    if (session == null) {
      session = new SessionState(System.currentTimeMillis(), extraDataPayload, extraDataList);
      eventDataHolder.setSession(session);
      notifyGlobalEventDataChanged();
      enqueueNestedEvent(new AppActivateEvent(
          session.getSessionId(),
          session.getStartTime(),
          identityHolder.getIdentity(),
          deviceInfo,
          session.getExtraDataPayload(),
          session.getExtraDataList()));
      ExperienceManager.getInstance().onSessionResume();
      syncKconf();
      syncPlaset();
      syncDevApp();
      periodicSync.start();
    }
    return true;
  }

  /**
   * Stamps the end time, builds the deactivate event from getEndTime and getDurationMillis, and
   * pauses the experience manager before the event is enqueued. It then clears the session and
   * stops periodic sync.
   */
  void endSession(boolean interrupted) {
    if (!isActivated()) return;
    if (session != null) {
      session.setEndTime(System.currentTimeMillis());
      AppDeactivateEvent appDeactivateEvent = new AppDeactivateEvent(
          session.getSessionId(),
          session.getEndTime(),
          session.getDurationMillis());
      ExperienceManager.getInstance().onSessionPause(interrupted);
      enqueueNestedEvent(appDeactivateEvent);
      session = null;
      syncDevApp();
      periodicSync.stop();
    }
  }

  /**
   * With an IME session, a session that is not already active is re-initialised. Otherwise the
   * lifecycle listener is used: a null result means no open attempt has happened yet and true
   * means it succeeded, and in both cases nothing is done. Only false retries through
   * onMoveToForeground. With neither an IME session nor a listener, nothing happens.
   */
  void ensureSessionOpen() {
    EmImeSession imeSession = EmImeSession.current;
    if (imeSession != null) {
      Boolean active = imeSession.getSessionActive();
      if (active != null && active) {
        return;
      }
      EmImeSession.current.initSession();
    } else if (lifecycleListener != null) {
      Boolean onResumeSessionStartResult = lifecycleListener.getLatestSessionOpenSucceeded();
      if (onResumeSessionStartResult == null) {
        return;
      } else if (onResumeSessionStartResult) {
        return;
      } else {
        lifecycleListener.onMoveToForeground();
      }
    }
  }

  /**
   * Synchronized so that concurrent callers build only one presenter. The text matcher and event
   * data are read from the Plaset current at creation time, and later Plasets arrive through
   * onPlasetChanged.
   */
  synchronized TrayPresenter getTrayPresenter() {
    if (trayPresenter == null) {
      trayPresenter = new TrayPresenter(
          new ContextualModelComputer(
              EmGuid.generator,
              new KeywordsSorter(),
              new WordCounter(),
              TemporalFilter.create(),
              BannedWordsFilter.create(),
              plasetRepository.getPlaset().getTextMatcher()
          ),
          new ContextualViewModelComputer(
              ExperienceManager.getInstance(),
              new ContextualModelDiffProcessor(),
              new ContentsFinder(),
              EventDataHolder.getInstance(),
              plasetRepository.getPlaset().getEventData()),
          trayView,
          viewsHolder,
          configRepository,
          eventQueue,
          SystemTimeProvider.INSTANCE,
          Schedulers.computation(),
          scheduler);
    }

    return trayPresenter;
  }

  /**
   * Checks device id, consumer and app id on the current identity, and the log names the call for
   * the first one missing. Example: with a device id present but no consumer, it logs
   * "setConsumer()".
   */
  boolean isActivated() {
    boolean drarinoDeviceIdInvalid = identityHolder.getIdentity().getDrarinoDeviceId() == null;
    boolean consumerInvalid = identityHolder.getIdentity().getConsumer() == null;
    boolean appIdInvalid = identityHolder.getIdentity().getAppId() == null;
    if (drarinoDeviceIdInvalid || consumerInvalid || appIdInvalid) {
      String method;
      if (drarinoDeviceIdInvalid) {
        method = "activateWithApplication()";
      } else if (consumerInvalid) {
        method = "setConsumer()";
      } else {
        method = "setAppId()";
      }
      Log.e("EmKit", "EmKit hasn't been activated. Have you called " + method + "?");
      return false;
    }
    return true;
  }

  /**
   * True while a window view is registered: the window view is shown inside the keyboard's own
   * input window, which needs no overlay permission (the app asks for none).
   */
  boolean canShowOverlay() {
    return viewsHolder.getWindow() != null;
  }

  void enqueueNestedEvent(NestedEvent event) {
    // An event is dropped when its type's value is in the config's disabled list.
    if (!configRepository.getDisabledEvents().contains(event.getEventType().getValue())) {
      eventQueue.enqueueEvent(event);
    }
  }

  /**
   * The message id is reset after the event is enqueued, so the next message gets a fresh id.
   * syncDevApp then runs.
   */
  void sendMessage(String text, long messageTime) {
    GlobalEventData geo = eventDataHolder.getGlobalEventData();
    // getSecond() and getFirst() of the counter's result fill the last two event fields in that order.
    final Pair<Integer,Integer> textCount = wordCounter.analyze(text);
    enqueueNestedEvent(new MessageSendEvent(
        geo.getMessageId(), messageTime, geo.getSessionId(), geo.getGeoPoint(),
        1, geo.getChatId(), geo.getNumChatParticipants(),
        textCount.getSecond(), textCount.getFirst()));
    eventDataHolder.resetMessageId();
    syncDevApp();
  }

  private void sendContentEvent(EventPools.Type type, EmContent content, long timestamp) {
    enqueueNestedEvent(new ContentEvent(type, content.getEventData(), timestamp));
  }

  private void syncKconf() {
    if (!isActivated()) return;
    // Results are applied on the injected scheduler, and errors are only logged, leaving the
    // current config in place.
    kconfSyncAgent.get().observeOn(scheduler).subscribe(new Consumer<KconfStream>() {
      @Override public void accept(KconfStream kconfStream) {
        applyKconf(kconfStream);
      }
    }, new Consumer<Throwable>() {
      @Override public void accept(Throwable throwable) {
        Log.e("EMGK", "Failed to sync Kconf", throwable);
      }
    });
  }

  private void applyKconf(KconfStream kconfStream) {
    // The server config and tests are stored before the tray refresh is queued, so the presenter
    // sees the new config when its refresh runs.
    configRepository.setServer(kconfStream.getKconf().getServerConfig());
    identityHolder.setTests(kconfStream.getTests());

    viewsHolder.onConfigRefresh(new Runnable() {
      @Override public void run() {
        getTrayPresenter().onConfigRefresh();
      }
    });
  }

  /**
   * The flag is checked on the calling thread, and it becomes true only when the subscription
   * happens.
   */
  private void syncPlaset() {
    if (!isActivated()) return;
    if (plasetSyncing) return;

    plasetSyncAgent.get().observeOn(scheduler)
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override public void accept(Disposable disp) {
            plasetSyncing = true;
          }
        })
        .doFinally(new Action() {
          @Override public void run() {
            plasetSyncing = false;
          }
        })
        .subscribe(new Consumer<PlasetStream>() {
          @Override public void accept(PlasetStream plasetStream) {
            applyPlaset(plasetStream.getPlaset());
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) {
            Log.e("EMGK", "Failed to sync Plaset", throwable);
          }
        });
  }

  /**
   * Synchronized on the same monitor as getTrayPresenter. The repository is updated before the
   * presenter is notified, so a presenter built later still reads the new Plaset.
   */
  private synchronized void applyPlaset(Plaset plaset) {
    identityHolder.setIcpExtra(plaset.getIcpExtra());
    plasetRepository.setPlaset(plaset);
    getTrayPresenter().onPlasetChanged(plaset.getTextMatcher(), plaset.getEventData());
  }

  private void syncDevApp() {
    // The activation result is passed on, so the helper decides what to do for an unactivated kit.
    eventSyncHelper.syncDevApp(isActivated());
  }

  /**
   * Installs a global RxJava handler that discards errors with no subscriber to receive them.
   * setErrorHandler throws once RxJava plugins are locked down, and that failure is ignored.
   */
  private void registerRxErrorHandler() {
    try {
      RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
        @Override public void accept(Throwable throwable) {
          /* no-op */
        }
      });
    } catch (Throwable ex) {
      /* NO-OP */
    }
  }

  private void registerLifecycleListener() {
    // Guards against adding the observer twice when activate is called more than once.
    if (lifecycleListener == null) {
      lifecycleListener = new AppLifecycleListener(this);
      ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleListener);
    }
  }

  private void notifyGlobalEventDataChanged() {
    getTrayPresenter().onGlobalEventDataChanged();
  }

  private void updateSuperOverride(Context context) {
    String packageName = context.getPackageName();
    // The super override is true only for the three listed package names.
    boolean testApp =
        "com.drarino.test".equals(packageName) ||
            "com.drarino.test.debug".equals(packageName) ||
            "com.drarino.test.keyboard".equals(packageName);
    configRepository.setSuperOverride(testApp);
  }
}
