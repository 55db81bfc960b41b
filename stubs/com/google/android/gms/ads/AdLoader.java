// Stand-in for Google Mobile Ads' AdLoader: there is no ad server, so every load ends with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Loads native ads for one ad unit. No ad server is reached, so a load never delivers an ad: the
 * listener is told, on the main thread, that the request had no fill.
 */
public class AdLoader {
    private final String adUnitId;
    private final AdListener listener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        listener = builder.listener;
    }

    /** Requests an ad; the answer is always ERROR_CODE_NO_FILL. */
    public void loadAd(AdRequest request) {
        if (request == null) {
            throw new NullPointerException("request must not be null");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Collects the loader's settings. */
    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener listener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            if (context == null || adUnitId == null) {
                throw new NullPointerException("context and adUnitId must not be null");
            }
            this.context = context;
            this.adUnitId = adUnitId;
        }

        /** Asks for app-install ads. */
        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstallListener = listener;
            return this;
        }

        /** Asks for content ads. */
        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentListener = listener;
            return this;
        }

        /** Sets the lifecycle listener. */
        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /** Sets the native ad options. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        /** Builds the loader. */
        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
