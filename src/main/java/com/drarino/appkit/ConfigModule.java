/*
 * Process-wide holder for the two repositories, each built on first request. The static getters
 * read Kotlin lazy values whose initializers are the ConfigRepositoryFactory and
 * KapiMetadataRepositoryFactory lambdas, so construction waits until a caller asks and then
 * happens once.
 */
package com.drarino.appkit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ConfigModule {

    /**
     * Property references naming configRepository and kapiMetadataRepository with their getter
     * signatures; the getters below do not read them.
     */
    static final KProperty[] configModuleProperties;
    public static final ConfigModule INSTANCE;
    private static final Lazy configRepositoryLazy;
    private static final Lazy kapiMetadataRepositoryLazy;

    private ConfigModule() {
    }

    public static final ConfigRepository getConfigRepository() {
        return (ConfigRepository) configRepositoryLazy.getValue();
    }

    static {
        configModuleProperties = new KProperty[]{
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigModule.class), "configRepository", "getConfigRepository()Lcom/drarino/appkit/ConfigRepository;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigModule.class), "kapiMetadataRepository", "getKapiMetadataRepository()Lcom/drarino/appkit/KapiMetadataRepository;"))};
        INSTANCE = new ConfigModule();
        // LazyKt.lazy with a single argument is synchronized, so concurrent first calls still run
        // each factory once. The metadata factory reads shared preferences at that moment, not
        // during class initialization.
        configRepositoryLazy = LazyKt.lazy(ConfigRepositoryFactory.INSTANCE);
        kapiMetadataRepositoryLazy = LazyKt.lazy(KapiMetadataRepositoryFactory.INSTANCE);
    }

    public static final KapiMetadataRepository getKapiMetadataRepository() {
        return (KapiMetadataRepository) kapiMetadataRepositoryLazy.getValue();
    }
}
