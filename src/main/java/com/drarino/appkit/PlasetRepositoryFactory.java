/*
 * Supplies the initializer for the lazy PlasetRepository singleton: invoke builds a new empty
 * repository, and the lazy holder calls it on first access.
 */
package com.drarino.appkit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PlasetRepositoryFactory extends Lambda implements Function0 {
    public static final PlasetRepositoryFactory instance = new PlasetRepositoryFactory();

    PlasetRepositoryFactory() {
        super(0);
    }

    public final PlasetRepository createInstance() {
        return new PlasetRepository();
    }

    @Override
    public Object invoke() {
        return createInstance();
    }
}
