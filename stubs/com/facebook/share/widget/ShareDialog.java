// Stand-in for the Facebook SDK's ShareDialog: shares a link through the Facebook app's send intent, or the web sharer page without it.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares a link to Facebook. With the Facebook app installed, the link goes to it as a plain-text
 * send intent whose result reaches the registered callback through the CallbackManager; without
 * it, Facebook's web sharer page opens in the browser, which reports no result.
 */
public class ShareDialog {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String WEB_SHARER = "https://www.facebook.com/sharer/sharer.php";
    /** Request code of share results, as the SDK's CallbackManagerImpl.RequestCodeOffset.Share. */
    private static final int SHARE_REQUEST_CODE = 0xface + 2;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    /** How the dialog is shown; AUTOMATIC picks the app when it is there. */
    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result(null));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public void show(ShareLinkContent content, Mode mode) {
        String link = content.getContentUrl() == null ? "" : content.getContentUrl().toString();
        try {
            if (isFacebookInstalled()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage(FACEBOOK_PACKAGE);
                // The Facebook app only takes the link from the shared text.
                intent.putExtra(Intent.EXTRA_TEXT, link);
                activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
            } else {
                Uri page = Uri.parse(WEB_SHARER).buildUpon()
                        .appendQueryParameter("u", link)
                        .appendQueryParameter("quote", content.getQuote() == null ? "" : content.getQuote())
                        .build();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
            }
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("nothing can share to Facebook: " + e.getMessage()));
            }
        }
    }

    private boolean isFacebookInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
