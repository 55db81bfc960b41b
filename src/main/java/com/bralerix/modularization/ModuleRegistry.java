package com.bralerix.modularization;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names of the modules this build contains. Theme is built in, Sound is
 * com.bralerix.sound.SoundModule and Font is com.bralerix.font.FontModule; CoolFont has no
 * implementation here, so it reports unsupported and its getInstance is never reached.
 */
public class ModuleRegistry {

    private static final Set<String> SUPPORTED_MODULES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(Theme.MODULE_NAME, Sound.MODULE_NAME, Font.MODULE_NAME)));

    public static boolean isModuleSupported(String moduleName) {
        return SUPPORTED_MODULES.contains(moduleName);
    }
}
