// Stand-in for Google Mobile Ads' NativeAd: the common base of the native ad formats.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * A loaded native ad. Instances come only from an ad server; the stand-in loader never has one.
 */
public abstract class NativeAd {

    /**
     * An image asset of a native ad. a() and b() are the names the app calls for getDrawable()
     * and getUri().
     */
    public abstract static class Image {

        /** The image itself (getDrawable()). */
        public abstract Drawable a();

        /** Where the image can be loaded from (getUri()). */
        public abstract Uri b();
    }
}
