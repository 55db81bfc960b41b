/*
 * Property delegate that holds its value through a WeakReference, so the delegate itself does not
 * keep the object reachable.
 */
package com.drarino.appkit;

import java.lang.ref.WeakReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class Weak<T> {
    private WeakReference<T> reference;

    /**
     * Returns null when nothing was set, when null was last set, or when the referent has been
     * garbage collected.
     */
    public T getValue(Object thisRef, KProperty<?> property) {
        Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
        Intrinsics.checkParameterIsNotNull(property, "property");
        WeakReference<T> weakReference = this.reference;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    public void setValue(Object thisRef, KProperty<?> property, T value) {
        Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
        Intrinsics.checkParameterIsNotNull(property, "property");
        // Null clears the held reference, so the previous referent is no longer returned.
        if (value != null) {
            this.reference = new WeakReference<>(value);
        } else {
            this.reference = null;
        }
    }
}
