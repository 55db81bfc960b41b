package kk.octopusx.component;

/**
 * SDK-side error codes passed to ResponseCallback.onError and OXBannerListener.onAdFailed. They
 * are negative so they never clash with the HTTP statuses and server codes passed the same way.
 */
public final class ErrorCode {
    public static final int NETWORK_ERROR = -1;
    public static final int INVALID_RESPONSE = -2;
    public static final int SERVER_ERROR = -3;
    public static final int NO_FILL = -4;

    private ErrorCode() {
    }
}
