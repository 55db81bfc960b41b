package com.bralerix.modularization;

/**
 * Base of the optional feature modules (Font, CoolFont, Sound, Theme). A module's entry class is
 * reached through its static getInstance, and isSupport tells whether this build has the module.
 */
public abstract class ModuleBase {
}
