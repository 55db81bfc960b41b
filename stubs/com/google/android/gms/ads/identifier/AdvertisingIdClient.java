// Stand-in for Play services' AdvertisingIdClient: there are no Play services here, so no advertising id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Reads the user's advertising id from Google Play services. No Play services are reached, so
 * every call fails as on a device without them.
 */
public class AdvertisingIdClient {

    /** Error code of ConnectionResult.SERVICE_MISSING. */
    private static final int SERVICE_MISSING = 1;

    private AdvertisingIdClient() {
    }

    /** Always throws GooglePlayServicesNotAvailableException (service missing). */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    /** An advertising id. */
    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
