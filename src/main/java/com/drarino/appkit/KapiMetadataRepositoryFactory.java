/*
 * Kotlin zero-argument function used as ConfigModule's lazy initializer. Each invoke builds a
 * KapiMetadataRepository over PreferencesModule's shared preferences, so the module's single
 * instance uses whatever preferences exist at first access.
 */
package com.drarino.appkit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class KapiMetadataRepositoryFactory extends Lambda implements Function0 {
    public static final KapiMetadataRepositoryFactory INSTANCE = new KapiMetadataRepositoryFactory();

    KapiMetadataRepositoryFactory() {
        super(0);
    }

    public final KapiMetadataRepository create() {
        return new KapiMetadataRepository(PreferencesModule.getSharedPreferences());
    }

    @Override
    public Object invoke() {
        return create();
    }
}
