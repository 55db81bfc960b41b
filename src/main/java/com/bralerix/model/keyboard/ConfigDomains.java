package com.bralerix.model.keyboard;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.app.Config;

import java.util.List;

/**
 * The "navigation_predict_config" section: domains suggested while a url is typed (match view)
 * and before anything is typed (default view), each list shown at its position in the strip.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ConfigDomains {

    @JsonField(name = "default_view_domains")
    public ViewDomains defaultViewDomains;
    @JsonField(name = "match_view_domains")
    public ViewDomains matchViewDomains;

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class ViewDomains implements Config {

        public int position;
        public List<Domain> domains;

        /** Valid with a position in the strip and at least one domain. */
        @Override
        public boolean isValidConfig() {
            return position >= 0 && domains != null && !domains.isEmpty();
        }
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Domain implements Config {

        @JsonField(name = "domain_name")
        public String domainName;
        @JsonField(name = "domain_url")
        public String domainUrl;

        @Override
        public boolean isValidConfig() {
            return !TextUtils.isEmpty(domainUrl);
        }
    }
}
