/*
 * Kotlin zero-argument function that ConfigModule hands to lazy; each invoke builds a new
 * ConfigRepository whose developer and server layers start unset.
 */
package com.drarino.appkit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ConfigRepositoryFactory extends Lambda implements Function0 {
    public static final ConfigRepositoryFactory INSTANCE = new ConfigRepositoryFactory();

    ConfigRepositoryFactory() {
        super(0);
    }

    public final ConfigRepository create() {
        return new ConfigRepository();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
