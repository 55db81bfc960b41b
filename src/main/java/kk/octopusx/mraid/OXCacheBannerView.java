package kk.octopusx.mraid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import kk.octopusx.OXRequest;
import kk.octopusx.component.ErrorCode;

/**
 * Banner container inflated from layout_oxbanner. No ad content is rendered here, so the view
 * stays empty and every load ends in "no fill".
 */
public class OXCacheBannerView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OXCacheBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports onAdFailed(NO_FILL) on the main thread after this call returns, as an ad server
     * answer would arrive.
     */
    public void loadAd(OXRequest request, final OXBannerListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(ErrorCode.NO_FILL, "no fill");
                }
            }
        });
    }

    /**
     * Makes the banner visible; it holds no ad content, so nothing is drawn.
     */
    public void show() {
        setVisibility(VISIBLE);
    }
}
