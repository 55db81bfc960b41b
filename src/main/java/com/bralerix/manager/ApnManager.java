/*
 * Keeps a preference flag recording whether an update was applied for the stored code 1660. It
 * also decides, from the stored UTM source and a remote-config list, whether that source is
 * allowed.
 */
package com.bralerix.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.kikatech.config.RemoteConfig;
import com.bralerix.application.AppContext;
import com.bralerix.util2.PrefUtils;

public class ApnManager {

    private int hourLimit = 24;

    private static ApnManager instance;
    private ApnManager() {
    }
    public static ApnManager getInstance() {
        if (instance == null) {
            synchronized (ApnManager.class) {
                if (instance == null) {
                    instance = new ApnManager();
                }
            }
        }
        return instance;
    }

    private String getUtmSource() {
        return PrefUtils.getString(AppContext.getContext(),
                "pref_utm_source");
    }

    /**
     * A stored code other than 1660 clears the updated flag. A missing value reads as 1660 and
     * leaves the flag untouched.
     */
    public void checkApnVersion() {
        int apnVersion = PrefUtils.getInt(AppContext.getContext(),
                "apnivc", 1660);

        if (apnVersion != 1660) {
            PrefUtils.putBoolean(AppContext.getContext(), "apnu", false);
        }
    }

    /**
     * Sets the flag, stores the current time and stores 1660, so later checkApnVersion calls leave
     * the flag alone.
     */
    public void markApnUpdated() {
        PrefUtils.putBoolean(AppContext.getContext(), "apnu", true);
        PrefUtils.putLong(AppContext.getContext(), "apnut",
                System.currentTimeMillis());
        PrefUtils.putInt(AppContext.getContext(), "apnivc", 1660);
    }

    /**
     * The remote value is a JSON array of substrings and defaults to two entries. A source
     * containing any of them is refused, so one containing "emojitheme" returns false. An empty or
     * missing source is allowed.
     */
    public boolean isUtmSourceAllowed() {
        String utmSource = getUtmSource();
        if (!TextUtils.isEmpty(utmSource)) {
            String configString = RemoteConfig.getInstance().getString("apc", "[\"kikatheme\",\"emojitheme\"]");
            String[] bstr = new Gson().fromJson(configString, String[].class);
            if (bstr != null && bstr.length > 0) {
                for (String utmName : bstr) {
                    if (utmSource.contains(utmName)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
