package com.drarino.appkit;

import b.g_2;
import b.h_2;

import java.util.Set;

/**
 * Provides persistent storage using shared preferences.
 */
public final class PreferencesModule {
    /**
     * Entry 0 describes the sharedPreferences property and getSharedPreferences reads index 0, so
     * keep that order if entries are added.
     */
    static final b.i.i[] delegatedProperties = new b.i.i[]{b.f.b.s.a(new b.f.b.q(b.f.b.s.a(PreferencesModule.class), "sharedPreferences",
        "getSharedPreferences()Lcom/drarino/appkit/DrarinoSharedPreferences;"))};
    public static final PreferencesModule INSTANCE = new PreferencesModule();
    /**
     * Built from SharedPreferencesFactory, which creates a new SharedPreferencesSource each time
     * it is invoked.
     */
    private static final g_2 sharedPreferencesLazy = h_2.a(SharedPreferencesFactory.INSTANCE);

    /**
     * General interface for persistent storage
     */
    public interface PreferencesSource {

        Long getLong(String key);

        String getString(String key);

        Set<String> getStringSet(String key);

        void put(String key, Long value);

        void put(String key, String value);

        void put(String key, Set<String> value);
    }

    private PreferencesModule() {
    }

    /**
     * The value from sharedPreferencesLazy is cast without a check, so the factory must keep
     * producing a SharedPreferencesSource.
     */
    public static final SharedPreferencesSource getSharedPreferences() {
        g_2 sharedPreferencesLazy = PreferencesModule.sharedPreferencesLazy;
        PreferencesModule module = INSTANCE;
        b.i.i property = delegatedProperties[0];
        return (SharedPreferencesSource) sharedPreferencesLazy.a();
    }

    public static void sharedPreferences$annotations() {
    }

    /**
     * Reads and writes a string stored under {@code key} in a {@link PreferencesSource}.
     */
    public static final class StringPreference {

        private final PreferencesSource source;
        private final String key;

        public StringPreference(PreferencesSource source, String key) {
            b.f.b.h.b(source, "source");
            b.f.b.h.b(key, "key");
            this.source = source;
            this.key = key;
        }

        public String getValue(Object thisRef, b.i.i<?> property) {
            b.f.b.h.b(thisRef, "thisRef");
            b.f.b.h.b(property, "property");
            return this.source.getString(this.key);
        }

        public void setValue(Object thisRef, b.i.i<?> property, String value) {
            b.f.b.h.b(thisRef, "thisRef");
            b.f.b.h.b(property, "property");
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
            b.f.b.h.b(source, "source");
            b.f.b.h.b(key, "key");
            this.source = source;
            this.key = key;
        }

        public Set<String> getValue(Object thisRef, b.i.i<?> property) {
            b.f.b.h.b(thisRef, "thisRef");
            b.f.b.h.b(property, "property");
            return this.source.getStringSet(this.key);
        }

        public void setValue(Object thisRef, b.i.i<?> property, Set<String> value) {
            b.f.b.h.b(thisRef, "thisRef");
            b.f.b.h.b(property, "property");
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
            b.f.b.h.b(source, "source");
            b.f.b.h.b(key, "key");
            this.source = source;
            this.key = key;
        }

        public Long getValue(Object thisRef, b.i.i<?> property) {
            b.f.b.h.b(thisRef, "thisRef");
            b.f.b.h.b(property, "property");
            return this.source.getLong(this.key);
        }

        public void setValue(Object thisRef, b.i.i<?> property, Long value) {
            b.f.b.h.b(thisRef, "thisRef");
            b.f.b.h.b(property, "property");
            this.source.put(this.key, value);
        }
    }
}
