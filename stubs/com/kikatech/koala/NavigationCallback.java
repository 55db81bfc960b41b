// Stand-in for the maker's Koala tracker: events are written to the device log.
package com.kikatech.koala;

import android.os.Bundle;
import android.util.Log;

/** Receives tracked events; this stand-in writes each one to the log. */
public class NavigationCallback {
    private static final String TAG = "Koala";

    public void logEvent(String eventId, String label, String info, Bundle extras) {
        Log.i(TAG, eventId + " " + label + " " + info + " " + extras);
    }
}
