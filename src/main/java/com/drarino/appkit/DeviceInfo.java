/*
 * Takes a one-time snapshot of device properties when constructed; the getters only return stored
 * values. Each group of properties is read in its own try/catch, so a failure leaves just that
 * group's fields null while the rest are still filled in. The nested enums carry Gson
 * SerializedName codes, so the stored values serialize as short strings.
 */
package com.drarino.appkit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

class DeviceInfo {
    public enum DeviceType {
        @SerializedName("ph")
        Phone,
        @SerializedName("ta")
        Tablet,
        @SerializedName("pc")
        PC,
        @SerializedName("console")
        Console,
        @SerializedName("tv")
        TV
    }

    public enum IpVersion {
        @SerializedName("ipv4")
        IPv4,
        @SerializedName("ipv6")
        IPv6
    }

    public enum NetworkConnectionType {
        @SerializedName("wifi")
        Wifi,
        @SerializedName("cell")
        Cell
    }

    /**
     * Only Phone or Tablet is ever assigned by the constructor; the other constants exist for
     * serialization.
     */
    private DeviceType deviceType;
    private String language;
    private Long timeZoneOffset;
    private String osVersion;
    private String model;
    private Integer screenWidth;
    private Integer screenHeight;
    private Integer densityDpi;
    private Long screenDensity;
    private Integer diagonalDensity;
    private NetworkConnectionType networkConnectionType;
    private IpVersion ipVersion;
    private Integer batteryPercent;

    @SuppressWarnings("deprecation")
    DeviceInfo(Context context) {
        try {
            language = context.getResources().getConfiguration().locale.getLanguage();
        } catch (Throwable e) {
            // Ignore
        }

        try {
            // getRawOffset is in milliseconds and excludes daylight saving. Long division by
            // 3,600,000 truncates toward zero: UTC+5:30 (19,800,000 ms) gives 5, and UTC-3:30
            // gives -3.
            timeZoneOffset = TimeZone.getDefault().getRawOffset() / 3600000L;
        } catch (Throwable e) {
            // Ignore
        }

        try {
            // A single try covers every display field plus osVersion, model and deviceType, so a
            // throw midway keeps the fields assigned before it and leaves the later ones null.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
            osVersion = Build.VERSION.RELEASE;
            model = Build.MODEL;
            densityDpi = displayMetrics.densityDpi;
            // Pixels divided by dots per inch gives physical inches per axis. For example, 1080 px
            // at 420 xdpi is about 2.571 in, and 1920 px at 420 ydpi is about 4.571 in.
            double xSquared = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
            double ySquared = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
            // Despite the name, this holds the square root, i.e. the diagonal in inches; the
            // example above gives about 5.245 in.
            double dSquared = Math.sqrt(xSquared + ySquared);

            double totalSquaredPixels = Math.pow(displayMetrics.widthPixels, 2)
                    + Math.pow(displayMetrics.heightPixels, 2);

            // Diagonal pixels over diagonal inches gives pixels per inch along the diagonal.
            // Continuing the example, sqrt(1080² + 1920²) ≈ 2202.9, and 2202.9 / 5.245 ≈ 420.
            diagonalDensity = (int) Math.round(Math.sqrt(totalSquaredPixels) / dSquared);
            // The density scale times the 160 dpi baseline gives the density bucket in dpi, for
            // example 2.625 × 160 = 420; the cast truncates any fraction.
            screenDensity = (long) (displayMetrics.density * 160.0f);

            // Masks out the screen size bits; LARGE and XLARGE count as Tablet, while SMALL,
            // NORMAL and UNDEFINED count as Phone.
            deviceType = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? DeviceType.Tablet : DeviceType.Phone;
        } catch (Throwable e) {
            // Ignore
        }

        try {
            // With a null receiver, registerReceiver returns the current sticky battery broadcast
            // without registering anything, so nothing has to be unregistered.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {
                int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Float division keeps the fraction before scaling. For example, level 45 on scale
                // 50 gives 0.9 × 100 = 90, and level 37 on scale 100 gives 37.
                batteryPercent = Math.round(rawLevel / (float) scale * 100);
            }
        } catch (Throwable e) {
            // Ignore
        }

        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If the platform returns no Wi-Fi NetworkInfo, the call on the next line throws
            // inside this try and networkConnectionType stays null.
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Anything that is not Wi-Fi connected or connecting is reported as Cell, including
            // having no connection at all.
            networkConnectionType = wifiInfo.isConnectedOrConnecting()
                    ? NetworkConnectionType.Wifi : NetworkConnectionType.Cell;
        } catch (Throwable e) {
            // Ignore
        }

        try {
            // Any exception while listing interfaces leaves ipVersion null rather than defaulting
            // to IPv4.
            ipVersion = hasIpv6Address() ? IpVersion.IPv6 : IpVersion.IPv4;
        } catch (Throwable e) {
            // Ignore
        }
    }

    /**
     * Scans every interface and returns true at the first non-loopback IPv6 address; a link-local
     * fe80:: address also counts, so IPv6 may be reported on a device with only IPv4 connectivity.
     */
    private boolean hasIpv6Address() throws SocketException {
        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

        for (NetworkInterface networkInterface : interfaces) {
            List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
            for (InetAddress address : addresses) {
                if (address.isLoopbackAddress()) continue;

                if(address instanceof Inet6Address) return true;
            }
        }

        return false;
    }

    DeviceType getDeviceType() {
        return deviceType;
    }

    String getLanguage() {
        return language;
    }

    Long getTimeZoneOffset() {
        return timeZoneOffset;
    }

    Integer getBatteryPercent() {
        return batteryPercent;
    }

    IpVersion getIpVersion() {
        return ipVersion;
    }

    NetworkConnectionType getNetworkConnectionType() {
        return networkConnectionType;
    }

    String getOsVersion() {
        return osVersion;
    }

    String getModel() {
        return model;
    }

    Integer getScreenWidth() {
        return screenWidth;
    }

    Integer getScreenHeight() {
        return screenHeight;
    }

    Long getScreenDensity() {
        return screenDensity;
    }

    Integer getDiagonalDensity() {
        return diagonalDensity;
    }
}
