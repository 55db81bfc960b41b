/*
 * Holds one process-wide preference source, created on the first getSharedPreferences call through
 * a Lazy backed by SharedPreferencesFactory, and defines the key-value contract that sources
 * fulfil. The three preference classes bind one fixed key of a PreferencesSource to a property in
 * the getValue/setValue shape Kotlin expects of a property delegate. Each read or write of such a
 * property goes straight to the source, with no caching of its own.
 */
package com.drarino.appkit;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Provides persistent storage using shared preferences.
 */
public final class PreferencesModule {
    /**
     * Reflection handle for the lazily delegated sharedPreferences property; index 0 is read by
     * getSharedPreferences.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreferencesModule.class), "sharedPreferences",
        "getSharedPreferences()Lcom/drarino/appkit/DrarinoSharedPreferences;"))};
    public static final PreferencesModule INSTANCE = new PreferencesModule();
    /**
     * Kotlin's lazy runs SharedPreferencesFactory once, on the first getValue call, and returns
     * that same instance to every later caller.
     */
    private static final Lazy sharedPreferencesLazy = LazyKt.lazy(SharedPreferencesFactory.INSTANCE);

    /**
     * General interface for persistent storage
     */
    public interface PreferencesSource {

        Long getLong(String key);

        String getString(String key);

        Set<String> getStringSet(String key);

        /**
         * The put overloads are chosen by the static type of the value, so passing a bare null
         * literal needs a cast to pick one.
         */
        void put(String key, Long value);

        void put(String key, String value);

        void put(String key, Set<String> value);
    }

    private PreferencesModule() {
    }

    /**
     * Returns the single SharedPreferencesSource held by the Lazy, creating it on the first call;
     * later calls return the same object.
     */
    public static final SharedPreferencesSource getSharedPreferences() {
        Lazy sharedPreferencesLazy = PreferencesModule.sharedPreferencesLazy;
        PreferencesModule module = INSTANCE;
        KProperty property = delegatedProperties[0];
        return (SharedPreferencesSource) sharedPreferencesLazy.getValue();
    }

    /**
     * Reads and writes a string stored under {@code key} in a {@link PreferencesSource}.
     */
    public static final class StringPreference {

        private final PreferencesSource source;
        private final String key;

        /**
         * The source and key are fixed here, and both must be non-null or the check throws.
         */
        public StringPreference(PreferencesSource source, String key) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            Intrinsics.checkParameterIsNotNull(key, "key");
            this.source = source;
            this.key = key;
        }

        /**
         * Reads through to the source on every access, so anything written under the same key
         * elsewhere is seen at once; thisRef must be non-null although nothing else uses it.
         */
        public String getValue(Object thisRef, KProperty<?> property) {
            Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
            Intrinsics.checkParameterIsNotNull(property, "property");
            return this.source.getString(this.key);
        }

        /**
         * The value itself is not null-checked, so what a null does depends on the source's put.
         */
        public void setValue(Object thisRef, KProperty<?> property, String value) {
            Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
            Intrinsics.checkParameterIsNotNull(property, "property");
            this.source.put(this.key, value);
        }
    }

    /**
     * Reads and writes a string set stored under {@code key} in a {@link PreferencesSource}.
     */
    public static final class StringSetPreference {

        private final PreferencesSource source;
        private final String key;

        public StringSetPreference(PreferencesSource source, String key) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            Intrinsics.checkParameterIsNotNull(key, "key");
            this.source = source;
            this.key = key;
        }

        /**
         * Returns whatever set the source holds for the key on each call; the delegate keeps no
         * copy of its own.
         */
        public Set<String> getValue(Object thisRef, KProperty<?> property) {
            Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
            Intrinsics.checkParameterIsNotNull(property, "property");
            return this.source.getStringSet(this.key);
        }

        public void setValue(Object thisRef, KProperty<?> property, Set<String> value) {
            Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
            Intrinsics.checkParameterIsNotNull(property, "property");
            this.source.put(this.key, value);
        }
    }

    /**
     * Reads and writes a long stored under {@code key} in a {@link PreferencesSource}.
     */
    public static final class LongPreference {

        private final PreferencesSource source;
        private final String key;

        public LongPreference(PreferencesSource source, String key) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            Intrinsics.checkParameterIsNotNull(key, "key");
            this.source = source;
            this.key = key;
        }

        /**
         * The boxed Long return type allows the source to hand back null.
         */
        public Long getValue(Object thisRef, KProperty<?> property) {
            Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
            Intrinsics.checkParameterIsNotNull(property, "property");
            return this.source.getLong(this.key);
        }

        /**
         * The static Long type selects the Long overload of put, and the key set at construction
         * decides where the value goes.
         */
        public void setValue(Object thisRef, KProperty<?> property, Long value) {
            Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
            Intrinsics.checkParameterIsNotNull(property, "property");
            this.source.put(this.key, value);
        }
    }
}
