package com.drarino.appkit;

final class SharedPreferencesFactory extends b.f.b.i implements b.f.a.a_2 {
    public static final SharedPreferencesFactory INSTANCE = new SharedPreferencesFactory();

    SharedPreferencesFactory() {
        super(0);
    }

    /**
     * Returns a new SharedPreferencesSource on every call.
     */
    public final SharedPreferencesSource create() {
        return new SharedPreferencesSource();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
