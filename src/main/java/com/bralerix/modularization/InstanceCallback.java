package com.bralerix.modularization;

/**
 * Creates the implementation of a module on its first getInstance call.
 */
public interface InstanceCallback {
    ModuleBase create();
}
