/*
 * Public contract for the kit: activation with a context and API key, and getters and setters for
 * app and device identifiers, consumer, chat, location, configuration, server environment and
 * ad-tracking flags. It also has hooks for sent content and input-method sessions, and setters
 * that attach tray, preview, window and edit-text views. Members marked @Deprecated are still part
 * of the contract, so every implementation must provide them.
 */
package com.drarino.appkit;

import android.app.Application;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.widget.EditText;

public interface IEmKit {

    void activate(Context context, String apiKey);

    @Deprecated
    void activateWithApplication(Application application);

    String getAndroidAdvertisingDeviceId();

    String getAppDeviceId();

    String getAppId();

    String getAppTestGroupId();

    @Deprecated
    String getAppVersion();

    EmConsumer getConsumer();

    @Deprecated
    EmOnContextualMatchListener getContextualMatchListener();

    EmContextualMatchInfo getLatestContextualMatchInfo();

    EmServerEnvironment getServerEnvironment();

    boolean isContextualMatchingEnabled();

    /**
     * The boxed Boolean lets an implementation return null as well as true or false; the matching
     * setter takes the same three states.
     */
    Boolean isLimitAdTrackingEnabled();

    @Deprecated
    void onApplicationBackground();

    @Deprecated
    void onApplicationForeground();

    /**
     * A fixed first parameter plus varargs means every call passes at least one content item. The
     * same holds for onMessageSent.
     */
    void onContentSent(EmContent content, EmContent... moreContent);

    @Deprecated
    void onDestroyActivity();

    EmImeSession onImeSessionStart(InputMethodService inputMethodService);

    void onMessageSent(EmContent content, EmContent... moreContent);

    void setAndroidAdvertisingDeviceId(String androidAdvertisingDeviceId);

    void setAppDeviceId(String appDeviceId);

    @Deprecated
    void setAppId(String appId);

    void setAppTestGroupId(String appTestGroupId);

    @Deprecated
    void setAppVersion(String appVersion);

    /**
     * participantCount is a boxed Integer, so callers may pass null.
     */
    void setChat(String chatId, Integer participantCount);

    void setConfig(EmConfiguration configuration);

    void setConsumer(EmConsumer consumer);

    void setContextualMatchingEnabled(boolean enabled);

    void setCustomImageLoader(EmImageLoader imageLoader);

    void setEditText(EditText editText);

    void setLatLong(double latitude, double longitude);

    void setLifecycleWatcherEnabled(boolean enabled);

    void setLimitAdTrackingEnabled(Boolean limitAdTrackingEnabled);

    void setLocationRounding(int locationRounding);

    void setOnContextualMatchInfoChangedListener(EmOnContextualMatchInfoChangedListener listener);

    @Deprecated
    void setOnContextualMatchListener(EmOnContextualMatchListener listener);

    void setPreviewView(EmPreviewView previewView);

    void setServerEnvironment(EmServerEnvironment serverEnvironment);

    void setTrayView(EmTrayView trayView);

    @Deprecated
    void setTrayWillAutoAppear(Boolean trayWillAutoAppear);

    void setWindowView(EmBaseWindowView windowView);

    void updateConfig(EmConfiguration configuration);

}
