/*
 * Sets the shared client's userAgent to the WebView default user agent when run, logging any
 * exception instead of throwing.
 */
package kk.octopusx.component.network;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;

public final class UserAgentLoader implements Runnable {
    final HttpAdClient client;
    final Context context;

    public UserAgentLoader(HttpAdClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            client.userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            Log.e(HttpAdClient.TAG, "init user agent exception: " + e.toString());
        }
    }
}
