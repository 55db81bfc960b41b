// Stand-in for the Messenger platform's ShareToMessengerParams and its builder: a media item to send to Messenger.
package com.facebook.messenger;

import android.net.Uri;

/** A media item (content uri and mime type) with the app's metadata for it. */
public class ShareToMessengerParams {
    public final Uri uri;
    public final String mimeType;
    public final String metaData;

    private ShareToMessengerParams(Builder builder) {
        uri = builder.uri;
        mimeType = builder.mimeType;
        metaData = builder.metaData;
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder(uri, mimeType);
    }

    public static final class Builder {
        private final Uri uri;
        private final String mimeType;
        private String metaData;

        Builder(Uri uri, String mimeType) {
            if (uri == null || mimeType == null) {
                throw new NullPointerException("uri and mimeType must not be null");
            }
            this.uri = uri;
            this.mimeType = mimeType;
        }

        public Builder setMetaData(String metaData) {
            this.metaData = metaData;
            return this;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams(this);
        }
    }
}
