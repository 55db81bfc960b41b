package com.bralerix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetches the current location once and reports it as a map link ("https://maps.google.com/maps?q=
 * lat,lng") that can be typed into a text field. A recent last-known fix is used directly;
 * otherwise a single update is requested from the enabled GPS and network providers. The callback
 * runs on the main thread, exactly once.
 */
public class LocationFetcher {
    private static final long MAX_FIX_AGE_MS = 2 * 60 * 1000L;
    private static final long TIMEOUT_MS = 20 * 1000L;

    public interface Callback {
        void onSuccess(String geoString);

        void onFailure();
    }

    private final Context context;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager manager;
    private boolean finished;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            finish(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    public LocationFetcher(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @SuppressLint("MissingPermission")
    public void fetch() {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            postFinish(null);
            return;
        }
        try {
            List<String> providers = new ArrayList<>();
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            }
            Location recent = null;
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && System.currentTimeMillis() - last.getTime() <= MAX_FIX_AGE_MS
                        && (recent == null || last.getTime() > recent.getTime())) {
                    recent = last;
                }
            }
            if (recent != null || providers.isEmpty()) {
                postFinish(recent);
                return;
            }
            for (String provider : providers) {
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            }
            handler.postDelayed(timeout, TIMEOUT_MS);
        } catch (Exception e) {
            // a missing permission ends up here
            postFinish(null);
        }
    }

    private void postFinish(final Location location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish(location);
            }
        });
    }

    private void finish(Location location) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(timeout);
        if (manager != null) {
            try {
                manager.removeUpdates(listener);
            } catch (Exception e) {
                // nothing to remove
            }
        }
        if (location == null) {
            callback.onFailure();
        } else {
            callback.onSuccess(String.format(Locale.US, "https://maps.google.com/maps?q=%.6f,%.6f",
                    location.getLatitude(), location.getLongitude()));
        }
    }
}
