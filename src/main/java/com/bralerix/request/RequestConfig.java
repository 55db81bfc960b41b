package com.bralerix.request;

/**
 * Settings of the network layer: which service supplies GIFs, and the base address of the app's
 * own API server. RequestManager reads the base address each time it hands out an API, so a test
 * can point it at a local server with setApiBaseUrl.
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

    private volatile String apiBaseUrl = DEFAULT_API_BASE_URL;
    private final GifSource gifSource = GifSource.KIKA;

    private RequestConfig() {
    }

    public static RequestConfig getInstance() {
        return INSTANCE;
    }

    public GifSource getGifSource() {
        return gifSource;
    }

    /** Same as getGifSource. */
    public GifSource getSource() {
        return gifSource;
    }

    /** Same as getGifSource. */
    public GifSource getGifApiSource() {
        return gifSource;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    /**
     * Changes the server of the own API, e.g. to a MockWebServer's url("/") in tests. The address
     * must end with a slash, as Retrofit requires for a base URL.
     */
    public void setApiBaseUrl(String baseUrl) {
        apiBaseUrl = baseUrl;
    }
}
