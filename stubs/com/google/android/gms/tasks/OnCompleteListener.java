// Stand-in for Play services Tasks' OnCompleteListener.
package com.google.android.gms.tasks;

/** Told when a task has finished, either way. a is the name the app overrides for onComplete. */
public interface OnCompleteListener<TResult> {
    void a(Task<TResult> task);
}
