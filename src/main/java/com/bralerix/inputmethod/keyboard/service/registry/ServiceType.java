/*
 * Maps each service key to the module class it instantiates and the thread, main or worker, that
 * ServiceManager uses for it. ServiceManager adds each constant's ordinal to its message codes, so
 * declaration order decides those codes. createInstance builds a fresh module reflectively each
 * time it is called.
 */
package com.bralerix.inputmethod.keyboard.service.registry;

import com.bralerix.inputmethod.keyboard.service.AnalyticsModule;
import com.bralerix.inputmethod.keyboard.service.CrashReporter;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.InstallReferrerModule;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.RemoteConfigModule;
import com.bralerix.inputmethod.keyboard.service.ServiceModule;
import com.bralerix.inputmethod.keyboard.service.ServiceModule.ThreadType;
import com.bralerix.inputmethod.keyboard.service.SuggestionRegistry;
import com.bralerix.inputmethod.keyboard.service.WhatsAppStatusNotifier;

public enum ServiceType {
    /**
     * Declaration order sets the ordinals, so this constant's create code is 2000.
     */
    SERVICE_LOG(AnalyticsModule.class, ServiceModule.ThreadType.WORK_THREAD),
    SERVICE_FABRIC(CrashReporter.class, ServiceModule.ThreadType.MAIN_THREAD),
    SERVICE_EMOJI(EmojiLoader.class, ServiceModule.ThreadType.WORK_THREAD),
    SERVICE_SETTING(KeyboardSettings.class, ThreadType.WORK_THREAD),
    SERVICE_STATUS_OBSERVER(WhatsAppStatusNotifier.class, ThreadType.WORK_THREAD),
    SERVICE_STATE(SuggestionRegistry.class, ThreadType.MAIN_THREAD),
    SERVICE_REMOTE_CONFIG(RemoteConfigModule.class, ThreadType.MAIN_THREAD),
    SERVICE_INSTALL_REFERRER(InstallReferrerModule.class, ThreadType.MAIN_THREAD);

    /**
     * Kept as a raw Class, so createInstance casts its result without checking it.
     */
    private Class serviceClass;
    private ServiceModule.ThreadType threadType;

    ServiceType(Class cls, ServiceModule.ThreadType threadType2) {
        this.serviceClass = cls;
        this.threadType = threadType2;
    }

    public <T extends ServiceModule> T createInstance() {
        try {
            // Needs an accessible no-argument constructor. Any exception, such as a missing
            // constructor or a failing one, is swallowed and null is returned.
            return (T) this.serviceClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public ServiceModule.ThreadType getThreadType() {
        return this.threadType;
    }
}
