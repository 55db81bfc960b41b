/*
 * Zero-argument function that PreferencesModule's Lazy calls once to create the shared
 * SharedPreferencesSource; each direct call to create or invoke builds a new instance.
 */
package com.drarino.appkit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SharedPreferencesFactory extends Lambda implements Function0 {
    public static final SharedPreferencesFactory INSTANCE = new SharedPreferencesFactory();

    SharedPreferencesFactory() {
        super(0);
    }

    public final SharedPreferencesSource create() {
        return new SharedPreferencesSource();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
