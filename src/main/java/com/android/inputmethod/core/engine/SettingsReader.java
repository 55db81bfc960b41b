/*
 * Reports whether the contacts dictionary is enabled by asking the settings service, cast to
 * KeyboardSettings, on each call.
 */
package com.android.inputmethod.core.engine;

import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;

public class SettingsReader {
    public boolean isEnabledInSettings() {
        return ((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING)).isUseContactsDict();
    }
}
