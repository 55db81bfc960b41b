/*
 * A zero-argument Kotlin function object that builds a DrarinoDatabaseHelper from the captured
 * Context and the Gson instance from ApiModule.kapiGson(); invoke just delegates to create.
 */
package com.drarino.appkit;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DatabaseFactory extends Lambda implements Function0 {
    final Context appContext;

    DatabaseFactory(Context appContext) {
        super(0);
        this.appContext = appContext;
    }

    @NotNull
    public final DrarinoDatabaseHelper create() {
        return new DrarinoDatabaseHelper(appContext, ApiModule.kapiGson());
    }

    @Override
    public Object invoke() {
        return this.create();
    }
}
