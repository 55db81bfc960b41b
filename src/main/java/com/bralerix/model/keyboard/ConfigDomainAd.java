package com.bralerix.model.keyboard;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.app.Config;

import java.util.List;

/** The "navigation_ad_config" section: for each suggested domain, the ad url to open instead. */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ConfigDomainAd implements Config {

    @JsonField(name = "domains_ads")
    public List<Domain> domainsAds;

    @Override
    public boolean isValidConfig() {
        return domainsAds != null && !domainsAds.isEmpty();
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Domain implements Config {

        @JsonField(name = "domain_url")
        public String domainUrl;
        @JsonField(name = "domain_ad_url")
        public String domainAdUrl;

        @Override
        public boolean isValidConfig() {
            return !TextUtils.isEmpty(domainUrl) && !TextUtils.isEmpty(domainAdUrl);
        }
    }
}
