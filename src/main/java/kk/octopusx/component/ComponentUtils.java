package kk.octopusx.component;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import kk.octopusx.OXRequest;
import kk.octopusx.device.util.PermissionChecker;

public final class ComponentUtils {

    private ComponentUtils() {
    }

    /**
     * The newest last-known fix among the enabled providers, or null without a location
     * permission or without any fix.
     */
    public static Location getLocation(Context context) {
        boolean fine = PermissionChecker.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        boolean coarse = PermissionChecker.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        if (!fine && !coarse) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location;
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // GPS needs the fine permission; with coarse only it is skipped.
                continue;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * MD5 (lower-case hex) of the request's non-null fields, other than sign itself, sorted by
     * name and joined as "k1=v1&k2=v2...", with the app secret appended.
     */
    public static String sign(OXRequest request, String secret) {
        Map<String, Object> params = new TreeMap<>();
        for (Field field : OXRequest.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                    || "sign".equals(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(request);
                if (value != null) {
                    params.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (secret != null) {
            sb.append(secret);
        }
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
