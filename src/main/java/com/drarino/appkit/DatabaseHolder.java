/*
 * Routes all database reads and writes through one lazily created holder. The first getInstance
 * call runs DatabaseHolderFactory through Kotlin's lazy, whose default mode is synchronized, so
 * only one holder is created. provideContext must then be called to build the helper. Each read or
 * write wraps its work in a small local Function0 task and hands it to runSafely. That task reads
 * the database field only when it runs. runSafely turns anything thrown into a logged null, and
 * the reads with non-null return types replace that null with a default.
 */
package com.drarino.appkit;

import android.content.Context;
import android.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Process-wide wrapper around a single DrarinoDatabaseHelper. Every public method is synchronized on
 * this holder, so reads, writes and diffs never overlap. Until provideContext succeeds the helper
 * is null and every operation does nothing: writes are dropped, readKconf and readPlaset return
 * null, and readCachedObjectIds and readTopics return empty values.
 */
public final class DatabaseHolder {
    /**
     * Set at most once, by provideContext; if helper creation throws, the field stays null and a
     * later provideContext call tries again.
     */
    private DrarinoDatabaseHelper database;

    /**
     * Returns whatever the block returns; any Throwable, including Errors, is logged under tag
     * "EMGK" and becomes null. Callers therefore cannot tell a failed operation from a missing
     * helper or from a block that legitimately returned null.
     */
    private <T> T runSafely(Function0<? extends T> block) {
        try {
            return block.invoke();
        } catch (Throwable throwable) {
            Log.e("EMGK", "Database operation failed", throwable);
        }

        return null;
    }

    public static final Companion Companion = new Companion(null);

    /**
     * DatabaseHolderFactory.INSTANCE is the initializer; it runs on the first getValue call, not
     * when the class loads.
     */
    private static final Lazy<DatabaseHolder> instanceLazy = LazyKt.lazy(DatabaseHolderFactory.INSTANCE);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        static final KProperty[] delegatedProperties = new KProperty[]{
                (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/drarino/appkit/DatabaseHolder;"))
        };

        @NotNull
        public final DatabaseHolder getInstance() {
            Lazy instanceLazy = DatabaseHolder.instanceLazy;
            Companion companion = DatabaseHolder.Companion;
            KProperty property = delegatedProperties[0];

            // Triggers creation of the holder on the first call; later calls return that same
            // holder.
            return (DatabaseHolder) instanceLazy.getValue();
        }
    }

    @NotNull
    public static final DatabaseHolder getInstance() {
        // Static accessor for Java callers; same result as Companion.getInstance().
        return Companion.getInstance();
    }

    /**
     * The null checks below run before runSafely, so a null argument throws to the caller instead
     * of being logged. All thirteen collections go to the helper in one applyDiffUpdates call
     * while the holder's lock is held, so no read can observe a partly applied diff from this
     * holder.
     */
    public final synchronized void executeDiff(@NotNull Collection<String> contentsToRemove, @NotNull Collection<Content> contentsToAdd, @NotNull Collection<String> assetsToRemove, @NotNull Collection<Asset> assetsToAdd, @NotNull Collection<String> adsToRemove, @NotNull Collection<Advertisement> adsToAdd, @NotNull Collection<String> placementsToRemove, @NotNull Collection<Placement> placementsToAdd, @NotNull Collection<String> placementToContentAssocsToRemove, @NotNull Collection<PlacementToContentAssoc> placementToContentAssocsToAdd, @NotNull Collection<String> triggersToRemove, @NotNull Map<String, ? extends Collection<MatchedPlacement>> textTriggerPlacements, @NotNull Map<String, ? extends Collection<MatchedPlacement>> emojiTriggerPlacements) {
        Intrinsics.checkParameterIsNotNull(contentsToRemove, "contentsToRemove");
        Intrinsics.checkParameterIsNotNull(contentsToAdd, "contentsToAdd");
        Intrinsics.checkParameterIsNotNull(assetsToRemove, "assetsToRemove");
        Intrinsics.checkParameterIsNotNull(assetsToAdd, "assetsToAdd");
        Intrinsics.checkParameterIsNotNull(adsToRemove, "adsToRemove");
        Intrinsics.checkParameterIsNotNull(adsToAdd, "adsToAdd");
        Intrinsics.checkParameterIsNotNull(placementsToRemove, "placementsToRemove");
        Intrinsics.checkParameterIsNotNull(placementsToAdd, "placementsToAdd");
        Intrinsics.checkParameterIsNotNull(placementToContentAssocsToRemove, "placementToContentAssocsToRemove");
        Intrinsics.checkParameterIsNotNull(placementToContentAssocsToAdd, "placementToContentAssocsToAdd");
        Intrinsics.checkParameterIsNotNull(triggersToRemove, "triggersToRemove");
        Intrinsics.checkParameterIsNotNull(textTriggerPlacements, "textTriggerPlacements");
        Intrinsics.checkParameterIsNotNull(emojiTriggerPlacements, "emojiTriggerPlacements");
        // Captures the method's parameters and reads the outer database field when invoked, not
        // when constructed.
        final class ExecuteDiffTask extends Lambda implements Function0 {
            ExecuteDiffTask() {
                super(0);
            }

            @Nullable
            public final Unit run() {
                Unit result;
                // Reads the field once into a local so the null check and the call use the same
                // reference.
                DrarinoDatabaseHelper helper = database;
                if (helper != null) {
                    // The maps are cast to raw Map to drop the wildcard element type that the
                    // helper's signature does not accept as-is.
                    helper.applyDiffUpdates(contentsToRemove, contentsToAdd, assetsToRemove, assetsToAdd, adsToRemove, adsToAdd, placementsToRemove, placementsToAdd, placementToContentAssocsToRemove, placementToContentAssocsToAdd, triggersToRemove, (Map) textTriggerPlacements, (Map) emojiTriggerPlacements);
                    result = Unit.INSTANCE;
                } else {
                    result = null;
                }

                return result;
            }

            @Override
            public Object invoke() {
                return this.run();
            }
        }

        // The Unit-or-null result is discarded; a missing helper or a thrown error leaves the
        // database unchanged with, at most, a log line.
        runSafely((Function0) (new ExecuteDiffTask()));
    }

    /**
     * Once a helper exists, later calls do nothing, even with a different Context.
     */
    public final synchronized void provideContext(@NotNull Context appContext) {
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        if (database == null) {
            // If DatabaseFactory throws, runSafely yields null and the field stays null, which
            // keeps the retry path open.
            database = (DrarinoDatabaseHelper) runSafely(new DatabaseFactory(appContext));
        }

    }

    @NotNull
    public final synchronized PlasetCachedObjectIds readCachedObjectIds() {
        final class ReadCachedObjectIdsTask extends Lambda implements Function0 {
            ReadCachedObjectIdsTask() {
                super(0);
            }

            @Nullable
            public final PlasetCachedObjectIds run() {
                DrarinoDatabaseHelper helper = database;
                return helper != null ? helper.getCachedObjectIds() : null;
            }

            @Override
            public Object invoke() {
                return this.run();
            }
        }

        // Null here covers three cases: no helper, the helper returning null, or an exception.
        // Each is replaced by a freshly constructed PlasetCachedObjectIds, so callers never
        // receive null.
        PlasetCachedObjectIds ids = (PlasetCachedObjectIds) runSafely((Function0) (new ReadCachedObjectIdsTask()));
        if (ids == null) {
            ids = new PlasetCachedObjectIds();
        }

        return ids;
    }

    @Nullable
    public final synchronized Kconf readKconf() {
        final class ReadKconfTask extends Lambda implements Function0 {
            ReadKconfTask() {
                super(0);
            }

            @Nullable
            public final Kconf run() {
                DrarinoDatabaseHelper helper = database;
                return helper != null ? helper.getKconf() : null;
            }

            @Override
            public Object invoke() {
                return this.run();
            }
        }

        return (Kconf) runSafely((Function0) (new ReadKconfTask()));
    }

    @Nullable
    public final synchronized Plaset readPlaset() {
        final class ReadPlasetTask extends Lambda implements Function0 {
            ReadPlasetTask() {
                super(0);
            }

            @Nullable
            public final Plaset run() {
                DrarinoDatabaseHelper helper = database;
                return helper != null ? helper.getPlaset() : null;
            }

            @Override
            public Object invoke() {
                return this.run();
            }
        }

        // Same null semantics as readKconf: no helper, nothing stored and failure all yield null.
        return (Plaset) runSafely((Function0) (new ReadPlasetTask()));
    }

    @NotNull
    public final synchronized List<EmPlasetTopic> readTopics() {
        final class ReadTopicsTask extends Lambda implements Function0 {
            ReadTopicsTask() {
                super(0);
            }

            @Nullable
            public final List<EmPlasetTopic> run() {
                DrarinoDatabaseHelper helper = database;
                return helper != null ? helper.getTopics() : null;
            }

            @Override
            public Object invoke() {
                return this.run();
            }
        }

        // Null from any cause becomes Kotlin's shared immutable empty list, so callers must not
        // try to add to the returned list.
        List topics = (List) runSafely((Function0) (new ReadTopicsTask()));
        if (topics == null) {
            topics = CollectionsKt.emptyList();
        }

        return topics;
    }

    /**
     * The null check runs inside the lock but outside runSafely, so it throws to the caller rather
     * than being logged.
     */
    public final synchronized void writeKconf(@NotNull Kconf kconf) {
        Intrinsics.checkParameterIsNotNull(kconf, "kconf");
        final class WriteKconfTask extends Lambda implements Function0 {
            WriteKconfTask() {
                super(0);
            }

            @Nullable
            public final Unit run() {
                Unit result;
                DrarinoDatabaseHelper helper = database;
                if (helper != null) {
                    helper.saveKconf(kconf);
                    result = Unit.INSTANCE;
                } else {
                    result = null;
                }

                return result;
            }

            @Override
            public Object invoke() {
                return this.run();
            }
        }

        // Without a helper the Kconf is silently dropped, not queued for later.
        runSafely((Function0) (new WriteKconfTask()));
    }

    public final synchronized void writePlaset(@NotNull Plaset plaset) {
        Intrinsics.checkParameterIsNotNull(plaset, "plaset");
        final class WritePlasetTask extends Lambda implements Function0 {
            WritePlasetTask() {
                super(0);
            }

            @Nullable
            public final Unit run() {
                Unit result;
                DrarinoDatabaseHelper helper = database;
                if (helper != null) {
                    helper.savePlaset(plaset);
                    result = Unit.INSTANCE;
                } else {
                    result = null;
                }

                return result;
            }

            @Override
            public Object invoke() {
                return this.run();
            }
        }

        // As with writeKconf, the Plaset is dropped if no helper exists or if saving throws.
        runSafely((Function0) (new WritePlasetTask()));
    }

    public final synchronized void writeTopics(@NotNull List<EmPlasetTopic> topics) {
        Intrinsics.checkParameterIsNotNull(topics, "topics");
        final class WriteTopicsTask extends Lambda implements Function0 {
            WriteTopicsTask() {
                super(0);
            }

            @Nullable
            public final Unit run() {
                Unit result;
                DrarinoDatabaseHelper helper = database;
                if (helper != null) {
                    helper.saveTopics(topics);
                    result = Unit.INSTANCE;
                } else {
                    result = null;
                }

                return result;
            }

            @Override
            public Object invoke() {
                return this.run();
            }
        }

        // Topics are dropped when no helper exists; a save failure is only logged.
        runSafely((Function0) (new WriteTopicsTask()));
    }
}
