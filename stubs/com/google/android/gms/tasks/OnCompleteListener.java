// Stand-in for Play services Tasks' OnCompleteListener.
package com.google.android.gms.tasks;

/** Told when a task has finished, either way. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
