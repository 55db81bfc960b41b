/*
 * Holds the current in-memory Plaset as a process-wide singleton. getInstance creates the
 * repository on first use through a Kotlin lazy backed by PlasetRepositoryFactory. Reads and
 * writes of the plaset are synchronized on the repository, and it holds a new empty Plaset until
 * one is set.
 */
package com.drarino.appkit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class PlasetRepository {
    public static final Companion Companion = new Companion(null);
    /**
     * kotlin.lazy without a mode is synchronized, so concurrent first calls still get a single
     * repository.
     */
    private static final Lazy instanceHolder = LazyKt.lazy(PlasetRepositoryFactory.instance);
    private Plaset plaset = new Plaset();


    public static final PlasetRepository getInstance() {
        return Companion.getInstance();
    }

    /**
     * Synchronized with the setter, so a reader sees the most recently assigned plaset.
     */
    public final synchronized Plaset getPlaset() {
        return plaset;
    }

    public final synchronized void setPlaset(Plaset value) {
        plaset = value;
    }

    public static final class Companion {
        static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/drarino/appkit/PlasetRepository;"))};

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }


        public final PlasetRepository getInstance() {
            Lazy holder = PlasetRepository.instanceHolder;
            Companion companion = PlasetRepository.Companion;
            KProperty property = delegatedProperties[0];
            return (PlasetRepository) holder.getValue();
        }
    }
}
