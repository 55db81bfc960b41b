// Stand-in for Google Mobile Ads' VideoOptions: how video assets of an ad should play.
package com.google.android.gms.ads;

/** Video playback options of an ad request. */
public final class VideoOptions {
    private final boolean startMuted;

    private VideoOptions(Builder builder) {
        startMuted = builder.startMuted;
    }

    public static final class Builder {
        private boolean startMuted = true;

        /** Whether videos start without sound. */
        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        /** Builds the options. */
        public VideoOptions build() {
            return new VideoOptions(this);
        }
    }
}
