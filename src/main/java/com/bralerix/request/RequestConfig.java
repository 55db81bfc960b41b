package com.bralerix.request;

import com.giphy.sdk.core.network.api.GPHApiClient;

/**
 * Settings of the network layer: which service supplies GIFs, the GIPHY SDK client, and the base
 * address of the app's own API server. RequestManager reads the base address each time it hands
 * out an API; the system property app.api.url sets it (e.g. to a local server).
 */
public class RequestConfig {

    /** The services GIFs can come from; KIKA is the app's own GIF API. */
    public enum GifSource {
        KIKA,
        TENOR,
        GIPHY
    }

    /** Paths of the own API are relative to this address, so it ends with a slash. */
    private static final String DEFAULT_API_BASE_URL = "https://api.service.example/v1/";

    private static final RequestConfig INSTANCE = new RequestConfig();

    /** The app's GIPHY key; a placeholder, like the one GiphyGifAdapter sends. */
    private static final String GIPHY_API_KEY = "YOUR_GIPHY_API_KEY";

    private volatile GifSource gifSource = GifSource.KIKA;
    private GPHApiClient giphyClient;

    private RequestConfig() {
    }

    public static RequestConfig getInstance() {
        return INSTANCE;
    }

    public GifSource getGifSource() {
        return gifSource;
    }

    /** Changes the service GIFs come from, e.g. to GIPHY with the stand-in SDK's local server in tests. */
    public void setGifSource(GifSource source) {
        gifSource = source;
    }

    /**
     * The GIPHY SDK client, created on first use and shared by all screens. source names the
     * asking screen ("popup", "gif_tab", ...); all of them get the same client.
     */
    public synchronized GPHApiClient getGiphyClient(String source) {
        if (giphyClient == null) {
            giphyClient = new GPHApiClient(GIPHY_API_KEY);
        }
        return giphyClient;
    }

    /** The system property app.api.url, or the default; it ends with a slash, as Retrofit requires. */
    public String getApiBaseUrl() {
        return System.getProperty("app.api.url", DEFAULT_API_BASE_URL);
    }
}
