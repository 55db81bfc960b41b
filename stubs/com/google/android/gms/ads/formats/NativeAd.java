// Stand-in for Google Mobile Ads' NativeAd: the common base of the native ad formats.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * A loaded native ad. Instances come only from an ad server; the stand-in loader never has one.
 */
public abstract class NativeAd {

    /** An image asset of a native ad. */
    public abstract static class Image {

        /** The image itself. */
        public abstract Drawable getDrawable();

        /** Where the image can be loaded from. */
        public abstract Uri getUri();
    }
}
