// Stand-in for Play services Tasks' OnFailureListener.
package com.google.android.gms.tasks;

/** Told when a task has failed. a is the name the app overrides for onFailure. */
public interface OnFailureListener {
    void a(Exception e);
}
