// Stand-in for the HiFont (xinmei365) font SDK's CloudFontCallBack: the answer to a preview typeface request.
package com.xinmei365.fontsdk.callback;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.bean.FailureInfo;

/** Receives the typeface for a font's preview, or why there is none. */
public interface CloudFontCallBack {

    void onSuccess(String fontKey, Typeface typeface);

    void onFailure(FailureInfo failureInfo);
}
