/*
 * Receives the cumulative bytes read, the total length (-1 if unknown) and an end-of-stream flag.
 */
package com.bralerix.themecreator.download;

public interface ProgressListener {
    void onProgress(long read, long contentLength, boolean done);
}
