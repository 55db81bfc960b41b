package com.bralerix.modularization;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names of the modules this build contains. Theme is built in and Sound is
 * com.bralerix.sound.SoundModule; Font and CoolFont have no implementation here, so they report
 * unsupported and their getInstance is never reached.
 */
public class ModuleRegistry {

    private static final Set<String> SUPPORTED_MODULES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(Theme.MODULE_NAME, Sound.MODULE_NAME)));

    public static boolean isModuleSupported(String moduleName) {
        return SUPPORTED_MODULES.contains(moduleName);
    }
}
