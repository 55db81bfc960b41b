/*
 * Gson-serialized record of an app activation, written with short JSON keys. The constructor
 * copies the session id and start time, the three device ids from the identity, and the device
 * traits from the DeviceInfo. A null identity or a null device leaves its group of fields null.
 * getHeaders gives the list of keys that belong to this event type.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

class AppActivateEvent implements NestedEvent {
  @SerializedName("ss") private String sessionId;
  @SerializedName("as") private Long sessionStartTime;
  @SerializedName("da") private String androidAdvertisingId;
  @SerializedName("dp") private String appSuppliedDeviceId;
  @SerializedName("de") private String drarinoDeviceId;
  @SerializedName("la") private String locale;
  @SerializedName("tz") private Long timezoneOffset;
  @SerializedName("ba") private Integer batteryLevel;
  @SerializedName("iv") private DeviceInfo.IpVersion ipVersion;
  @SerializedName("nc") private DeviceInfo.NetworkConnectionType networkConnectionType;
  @SerializedName("dv") private DeviceInfo.DeviceType deviceType;
  /**
   * Set on every instance and serialized under "of", so each activate event reports the same OS
   * name whatever DeviceInfo says.
   */
  @SerializedName("of") private final String osName = "android";
  @SerializedName("ov") private String osVersion;
  @SerializedName("hv") private String hardwareVersion;
  @SerializedName("sw") private Integer screenWidth;
  @SerializedName("sh") private Integer screenHeight;
  @SerializedName("px") private Long screenPixels;
  @SerializedName("pp") private Integer pixelDensity;
  @SerializedName("edp") private String extraDataPayload;
  @SerializedName("edm") private List<String> extraDataList;

  AppActivateEvent(String sessionId,
                   Long sessionStartTime,
                   Identity identity,
                   DeviceInfo device,
                   String extraDataPayload,
                   List<String> extraDataList) {
    this.sessionId = sessionId;
    this.sessionStartTime = sessionStartTime;
    if (identity != null) {
      this.androidAdvertisingId = identity.getAndroidAdvertisingDeviceId();
      this.drarinoDeviceId = identity.getDrarinoDeviceId();
      this.appSuppliedDeviceId = identity.getAppSuppliedDeviceId();
    }
    if (device != null) {
      // Each device field keeps the getter's value as it is, so a getter that returns null leaves
      // that key null in the event.
      this.batteryLevel = device.getBatteryPercent();
      this.deviceType = device.getDeviceType();
      this.hardwareVersion = device.getModel();
      this.ipVersion = device.getIpVersion();
      this.locale = device.getLanguage();
      this.networkConnectionType = device.getNetworkConnectionType();
      this.osVersion = device.getOsVersion();
      // The two pixel fields come from the density getters: "px" takes getScreenDensity and "pp"
      // takes getDiagonalDensity.
      this.screenPixels = device.getScreenDensity();
      this.pixelDensity = device.getDiagonalDensity();
      this.screenHeight = device.getScreenHeight();
      this.screenWidth = device.getScreenWidth();
      this.timezoneOffset = device.getTimeZoneOffset();
    }
    this.extraDataPayload = extraDataPayload;
    this.extraDataList = extraDataList;
  }

  @Override public EventPools.Type getEventType() {
    return EventPools.Type.APP_ACTIVATE_EVENT;
  }

  /**
   * Builds a new fixed-size list on each call, in its own order, with "as" first. It holds 22
   * keys, and two of them, "bv" and "bt", belong to no field of this class.
   */
  @Override public List<String> getHeaders() {
    return Arrays.asList(
        "as", "ss", "dv", "la", "tz", "ba", "iv", "nc", "of", "ov", "bv", "bt", "hv", "sw", "sh", "px", "pp", "dp", "da", "de",
            "edp", "edm"
    );
  }
}
