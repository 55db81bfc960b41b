/*
 * Collects device, app, carrier and identifier facts once per process into a lazily created
 * singleton that ad requests read from. The constructor does all of its work synchronously except
 * the advertising ID. That ID is fetched on the shared background thread and published through a
 * volatile field, so readers may see null for a while, or for good. Connection type and language
 * are not cached: getConnectionType and getLanguage2 query the system on each call.
 */
package kk.octopusx.device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Locale;

import kk.octopusx.BackgroundHandler;
import kk.octopusx.device.util.PermissionChecker;

public class ClientMetadata {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile ClientMetadata instance;

    public final String manufacturer;
    public final String deviceModel;
    public final String osVersion;
    public final int screenWidth;
    public final int screenHeight;
    public final String appVersion;
    public final String packageName;
    public String appKey;
    public String appSecret;
    public String appName;
    /**
     * Written from the background thread. volatile so that request builders on other threads see
     * the value once it is set.
     */
    public volatile AdvertisingIdClient.Info advertisingInfo = null;
    public final DeviceType deviceType;
    public String androidId;
    private final String product;
    private final float density;
    private final String sdkVersion;
    public String networkOperator;
    private String networkOperatorCode;
    private String simOperatorCode;
    private String networkCountryIso;
    private String simCountryIso;
    public String carrierName;
    private String simOperatorName;
    public String macAddress;

    private final Context appContext;
    private final ConnectivityManager connectivityManager;


    public enum ConnectionType {
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        CELL_UNKNOWN(3),
        CELL_2G(4),
        CELL_3G(5),
        CELL_4G(6);

        /**
         * The numeric value that OXRequest copies into its network field.
         */
        public int code;

        ConnectionType(int code) {
            this.code = code;
        }
    }

    //1 2 3 4 5=tablet 6 7
    public enum DeviceType {
        PERSONAL_COMPUTER(2),
        CONNECTED_TV(3),
        PHONE(4),
        TABLET(5),
        CONNECTED_DEVICE(6),
        SET_TOP_BOX(7);

        /**
         * The numeric value that OXRequest copies into its device_type field.
         */
        public int code;

        DeviceType(int code) {
            this.code = code;
        }
    }

    /**
     * Returns the singleton without creating it, so the result is null until getInstance has run.
     * Re-reading the field under the lock makes a write done under the lock by another thread
     * visible.
     */
    public static ClientMetadata getExistingInstance() {
        ClientMetadata localInstance = instance;
        if (localInstance == null) {
            synchronized (ClientMetadata.class) {
                localInstance = instance;
            }
        }
        return localInstance;
    }

    /**
     * Double-checked locking. The context matters only on the call that creates the instance;
     * later calls ignore it.
     */
    public static ClientMetadata getInstance(final Context context) {
        ClientMetadata localInstance = instance;
        if (localInstance == null) {
            synchronized (ClientMetadata.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ClientMetadata(context);
                }
            }
        }
        return localInstance;
    }

    private ClientMetadata(final Context context) {
        Context applicationContext = context.getApplicationContext();
        appContext = applicationContext;

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        manufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        product = Build.PRODUCT;
        osVersion = Build.VERSION.RELEASE;

        //device type
        DeviceType deviceType = null;
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // -1 stands for no UiModeManager. It matches no branch below, so deviceType stays null, as
        // it also does for other mode types such as watch or undefined. OXRequest then leaves
        // device_type unset.
        final int uiMode = uiModeManager != null ? uiModeManager.getCurrentModeType() : -1;
        if (uiMode == Configuration.UI_MODE_TYPE_APPLIANCE) {
            //set top box
            deviceType = DeviceType.SET_TOP_BOX;
        } else if (uiMode == Configuration.UI_MODE_TYPE_DESK) {
            //computer
            deviceType = DeviceType.PERSONAL_COMPUTER;
        } else if (uiMode == Configuration.UI_MODE_TYPE_TELEVISION) {
            //connected tv
            deviceType = DeviceType.CONNECTED_TV;
        } else if (uiMode == Configuration.UI_MODE_TYPE_VR_HEADSET || uiMode == Configuration.UI_MODE_TYPE_CAR) {
            //connected device
            deviceType = DeviceType.CONNECTED_DEVICE;
        } else if (uiMode == Configuration.UI_MODE_TYPE_NORMAL) {
            // Only the size bits of screenLayout are kept. LARGE and XLARGE count as tablet;
            // SMALL, NORMAL and UNDEFINED count as phone.
            final int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                //tablet
                deviceType = DeviceType.TABLET;
            } else {
                //phone
                deviceType = DeviceType.PHONE;
            }
        }
        this.deviceType = deviceType;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel sizes of the display metrics at construction time, so they reflect the orientation
        // at that moment.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;

        sdkVersion = "1.1.6";
        appVersion = getAppVersionName(applicationContext);

        PackageManager pm = applicationContext.getPackageManager();
        packageName = context.getPackageName();
        ApplicationInfo ai = null;
        try {
            // GET_META_DATA is needed for metaData to be filled. Both entries must be string
            // values, because the casts fail on any other type.
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                appKey = (String) ai.metaData.get("OX_KEY");
                appSecret = (String) ai.metaData.get("OX_SECRET");
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        // ai is null only when the package lookup failed; appName then stays null.
        if (ai != null) {
            appName = pm.getApplicationLabel(ai).toString();
        }


        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // On CDMA phones with a ready SIM, the network operator code is replaced by the SIM
            // operator code just below.
            networkOperator = telephonyManager.getNetworkOperator();
            networkOperatorCode = telephonyManager.getNetworkOperator();
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    networkOperator = telephonyManager.getSimOperator();
                    simOperatorCode = telephonyManager.getSimOperator();
                }
            }
            networkCountryIso = telephonyManager.getNetworkCountryIso();
            simCountryIso = telephonyManager.getSimCountryIso();
            try {
                carrierName = telephonyManager.getNetworkOperatorName();
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    simOperatorName = telephonyManager.getSimOperatorName();
                }
            } catch (SecurityException e) {
                carrierName = null;
                simOperatorName = null;
            }
        }

        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            // If this package is not installed, the constructor returns here. The advertising ID
            // fetch is then skipped, and advertisingInfo stays null for the life of the process.
            applicationContext.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            return;
        }
        //get ADID
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking call, which is why it runs on the background thread. Failures are
                    // only printed, and advertisingInfo stays null.
                    advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the language of the current configuration, falling back to the default locale.
     * @return Device Language
     */
    public static String getLanguage2(final Context context) {
        final String systemLanguage2 = Locale.getDefault().getLanguage().trim();
        final Locale locale = context.getResources().getConfiguration().locale;
        // The configuration locale wins when it has a non-blank language; otherwise the default
        // locale's language is used.
        if (locale != null && !locale.getLanguage().trim().isEmpty()) {
            return locale.getLanguage().trim();
        }
        return systemLanguage2;
    }

    private static String getAppVersionName(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();

            // A failure is logged and gives null, which OXRequest then stores as app_ver.
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (Exception exception) {
            Log.d("clientMetadata", "Failed to retrieve PackageInfo#versionName.");
        }
        return null;
    }

    public final ConnectionType getConnectionType() {
        // Without the network-state permission the method returns UNKNOWN and never queries the
        // system.
        if (!PermissionChecker.hasPermission(appContext, "android.permission.ACCESS_NETWORK_STATE")) {
            return ConnectionType.UNKNOWN;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return ConnectionType.UNKNOWN;
        }

        // Ethernet is checked first, so a device connected by both Ethernet and Wi-Fi reports
        // ETHERNET. From Lollipop on, any known network with Ethernet transport counts, not only
        // the active one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return ConnectionType.ETHERNET;
            }
        } else {
            Network[] allNetworks = connectivityManager.getAllNetworks();
            for (Network network : allNetworks) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return ConnectionType.ETHERNET;
                }
            }
        }

        // Wi-Fi is checked before mobile, so a device with both connected reports WIFI.
        final NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return ConnectionType.WIFI;
        }

        final NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isConnected()) {
            // The mobile subtype picks the generation: LTE gives CELL_4G (code 6), EDGE gives
            // CELL_2G (code 4), and any subtype not listed here, newer ones included, gives
            // CELL_UNKNOWN.
            switch (mobileInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return ConnectionType.CELL_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return ConnectionType.CELL_3G;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return ConnectionType.CELL_4G;
                default:
                    return ConnectionType.CELL_UNKNOWN;
            }
        }

        // Reached when the active network is connected but is neither Ethernet, Wi-Fi nor mobile.
        return ConnectionType.UNKNOWN;
    }
}
