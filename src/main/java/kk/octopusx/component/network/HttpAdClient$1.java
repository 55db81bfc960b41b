package kk.octopusx.component.network;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;

/**
 * Fills the client's userAgent with the WebView default for the given context. Any failure is only
 * logged, and userAgent is left unchanged.
 */
public final class HttpAdClient$1 implements Runnable {
    final HttpAdClient val$client;
    final Context val$context;

    public HttpAdClient$1(HttpAdClient client, Context context) {
        val$client = client;
        val$context = context;
    }

    @Override
    public final void run() {
        try {
            val$client.userAgent = WebSettings.getDefaultUserAgent(val$context);
        } catch (Exception e) {
            Log.e(HttpAdClient.TAG, "init user agent exception: " + e.toString());
        }
    }
}
