/*
 * Builds one ad request as a set of fields, taken mostly from the ClientMetadata singleton plus
 * values read live: location, connection type, language and timestamp. onBuild creates
 * ClientMetadata if needed and copies its values. The on* setters add optional user data and
 * return this, so calls can be chained. Call createSign last, after every field is set, because it
 * signs the whole object with the app secret and stores the result in sign.
 */
package kk.octopusx;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import kk.octopusx.component.ComponentUtils;
import kk.octopusx.component.network.HttpAdClient;
import kk.octopusx.device.ClientMetadata;

public class OXRequest {

    private String at;
    private String auid;
    private String app_key;
    private String device_id;
    private String app_name;
    private String sign;
    private String os = "Android";
    private String osv = "";

    private Integer user_yob; // Year of birth
    private String user_gender; // M male; F female
    private String app_bundle;
    private Integer network;
    private Integer dw;
    private Integer dh;
    private String app_ver;
    private String ua;
    private Double geo_lon;
    private Double geo_lat;

    private String ifa;


    private String rt = "sdk";
    private String lang;
    private String ver = "1.1.6";
    private Long ts;

    private String mccmnc;
    private Integer device_type; //1 2 3 4 5=tablet 6 7
    private String carrier;
    private String mac;
    private String make; //Brand
    private String model; //Device model
    private Integer test;

    public static OXRequest onBuild(Context context, String adType, String auid) {
        OXRequest OXRequest = new OXRequest();
        OXRequest.at = adType;
        OXRequest.auid = auid;
        ClientMetadata metadata = ClientMetadata.getInstance(context);
        OXRequest.app_key = metadata.appKey;
        OXRequest.app_name = metadata.appName;
        OXRequest.app_bundle = metadata.packageName;
        OXRequest.app_ver = metadata.appVersion;
        OXRequest.osv = metadata.osVersion;
        // ClientMetadata fills advertisingInfo asynchronously, so a request built soon after the
        // metadata is first created can have no ifa.
        AdvertisingIdClient.Info adInfo = metadata.advertisingInfo;
        if (adInfo != null) {
            OXRequest.ifa = adInfo.getId();
        }

        // This may still be null if the background user-agent lookup started by OXManager.init has
        // not finished yet.
        OXRequest.ua = HttpAdClient.getInstance().userAgent;

        Location location = ComponentUtils.getLocation(context);
        if (location != null) {
            OXRequest.geo_lon = location.getLongitude();
            OXRequest.geo_lat = location.getLatitude();
        }

        ClientMetadata.DeviceType deviceType = metadata.deviceType;
        if (deviceType != null) {
            OXRequest.device_type = deviceType.code;
        }

        OXRequest.make = metadata.manufacturer;
        OXRequest.model = metadata.deviceModel;
        OXRequest.carrier = metadata.carrierName;
        String operator = metadata.networkOperator;
        // The first three characters are split from the rest with a hyphen: "310260" becomes
        // "310-260", and an operator of exactly three characters gives "310-".
        if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
            OXRequest.mccmnc = operator.substring(0, 3) + "-" + operator.substring(3);
        }

        OXRequest.mac = metadata.macAddress;
        OXRequest.device_id = metadata.androidId;

        // The connection type is queried afresh for each request; it is not cached in the
        // metadata.
        OXRequest.network = metadata.getConnectionType().code;
        OXRequest.dw = metadata.screenWidth;
        OXRequest.dh = metadata.screenHeight;

        OXRequest.lang = ClientMetadata.getLanguage2(context);

        // Milliseconds since the epoch, taken at build time.
        OXRequest.ts = System.currentTimeMillis();

        if (OXManager.getInstance().isTestMode()) {
            OXRequest.test = 1;
        }

        return OXRequest;
    }


    public OXRequest onMale() {
        this.user_gender = "M";
        return this;
    }

    public OXRequest onFemale() {
        this.user_gender = "F";
        return this;
    }

    public OXRequest onYob(int yob) {
        this.user_yob = yob;
        return this;
    }

    public void createSign() {
        // getExistingInstance is non-null here because onBuild created the singleton. appSecret is
        // null when the manifest metadata has no secret entry.
        this.sign = ComponentUtils.sign(this, ClientMetadata.getExistingInstance().appSecret);
    }

}
