/*
 * Stateless singleton initializer passed to DatabaseHolder's lazy; each invoke builds a new
 * DatabaseHolder whose helper is still null, but lazy calls it only once.
 */
package com.drarino.appkit;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DatabaseHolderFactory extends Lambda implements Function0 {
    public static final DatabaseHolderFactory INSTANCE = new DatabaseHolderFactory();

    DatabaseHolderFactory() {
        super(0);
    }

    @NotNull
    public final DatabaseHolder create() {
        return new DatabaseHolder();
    }

    @Override
    public Object invoke() {
        return this.create();
    }
}
