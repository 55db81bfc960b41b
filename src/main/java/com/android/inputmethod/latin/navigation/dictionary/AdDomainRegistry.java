/*
 * Keeps a map from domain URL to ad URL, built from the app config's ad domains. init fills it
 * once from the cached config, and it is refreshed whenever the config cache reports a new valid
 * config.
 */
package com.android.inputmethod.latin.navigation.dictionary;

import com.bralerix.inputmethod.keyboard.config.AppConfigCache;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.keyboard.ConfigDomainAd;

import java.util.HashMap;
import java.util.Map;

public class AdDomainRegistry implements AppConfigCache.AppConfigListener {
    public Map<String, String> adUrls = new HashMap<>();

    public String getAdUrl(String key) {
        return adUrls.get(key);
    }

    public void init() {
        AppConfig config = AppConfigCache.getInstance().getConfig();
        if (config != null) {
            updateAdDomains(config.adDomains);
        }

        AppConfigCache.getInstance().addListener(this);
    }

    @Override
    public void onConfigLoaded(AppConfig config) {
        if (config != null) {
            if (config.isValidConfig()) {
                updateAdDomains(config.adDomains);
            }
        }
    }

    public void updateAdDomains(ConfigDomainAd domains) {
        if (domains != null) {
            if (domains.isValidConfig()) {
                // The map is cleared only after the new block passes validation, so a null or
                // invalid block keeps the previous entries. When two entries share a domainUrl,
                // the later one wins.
                adUrls.clear();

                for (int i = 0; i < domains.domainsAds.size(); i++) {
                    ConfigDomainAd.Domain domain = domains.domainsAds.get(i);

                    if (domain.isValidConfig()) {
                        adUrls.put(domain.domainUrl, domain.domainAdUrl);
                    }
                }
            }
        }
    }
}
