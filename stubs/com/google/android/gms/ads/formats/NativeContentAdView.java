// Stand-in for Google Mobile Ads' NativeContentAdView: the NativeAdView of content ads.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Shows a content ad; adds the logo asset view. */
public class NativeContentAdView extends NativeAdView {
    private View logoView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeContentAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    @Override
    public void destroy() {
        super.destroy();
        logoView = null;
    }
}
