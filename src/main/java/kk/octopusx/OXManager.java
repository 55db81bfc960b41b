/*
 * Process-wide singleton that hands the application context to the device metadata, the HTTP
 * client and the context holder, and chooses the ad endpoint. init must run before any request is
 * built. It creates ClientMetadata and gives HttpAdClient its context. On newer platform levels it
 * fills the user agent later on the background thread, so userAgent may still be unset right after
 * init returns.
 */
package kk.octopusx;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kk.octopusx.component.context.AppContextHolder;
import kk.octopusx.component.network.HttpAdClient;
import kk.octopusx.device.ClientMetadata;

public class OXManager {

    private Context appContext;
    private static OXManager instance;

    private boolean testMode = false;

    public static OXManager getInstance() {
        if (instance == null) {
            instance = new OXManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, not the passed one, so the long-lived singletons do not
        // hold on to an Activity.
        appContext = context.getApplicationContext();
        ClientMetadata.getInstance(appContext);
        final HttpAdClient client = HttpAdClient.getInstance();
        final Context applicationContext = appContext;
        client.context = applicationContext;
        // getDefaultUserAgent exists from API 17 on. Older levels build a WebView synchronously on
        // the calling thread instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Resolve the default user agent off the main thread
            BackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        client.userAgent = WebSettings.getDefaultUserAgent(applicationContext);
                    } catch (Exception e) {
                        Log.e(HttpAdClient.TAG, "init user agent exception: " + e.toString());
                    }
                }
            });
        } else {
            try {
                client.userAgent = new WebView(applicationContext).getSettings().getUserAgentString();
            } catch (Exception e) {
                Log.e(HttpAdClient.TAG, "init user agent exception: " + e.toString());
            }
        }
        AppContextHolder.getInstance().context = appContext;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public String getEndpointUrl() {
        // testMode only switches between plain HTTP and HTTPS for the same path.
        if (testMode) {
            return "http://api.adserver.example/v1/ads";
        } else {
            return "https://api.adserver.example/v1/ads";
        }
    }


}
