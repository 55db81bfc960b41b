// Stand-in for Play services Tasks' OnFailureListener.
package com.google.android.gms.tasks;

/** Told when a task has failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
