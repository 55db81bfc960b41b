package com.drarino.appkit;

import java.lang.ref.WeakReference;

public final class Weak<T> {
    private WeakReference<T> reference;

    /**
     * Null when nothing was set yet or the referent has been collected.
     */
    public T getValue(Object thisRef, b.i.i<?> property) {
        b.f.b.h.b(thisRef, "thisRef");
        b.f.b.h.b(property, "property");
        WeakReference<T> weakReference = this.reference;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    public void setValue(Object thisRef, b.i.i<?> property, T value) {
        b.f.b.h.b(thisRef, "thisRef");
        b.f.b.h.b(property, "property");
        // Null is ignored, so the previous referent stays readable until collected.
        if (value != null) {
            this.reference = new WeakReference<>(value);
        }
    }
}
