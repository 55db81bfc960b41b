// Stand-in for the HiFont (xinmei365) font SDK's IHttpCallBack: the answer to a font list request.
package com.xinmei365.fontsdk.callback;

/** Receives a font list request's result, or an error message. */
public interface IHttpCallBack {

    /** The request failed; the message says why. */
    void onErr(String message);

    /** The request succeeded; for font lists the result is a List of Font. */
    void onSuccess(Object result);
}
