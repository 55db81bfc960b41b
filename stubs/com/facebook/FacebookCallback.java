// Stand-in for the Facebook SDK's FacebookCallback: the outcome of a login or share.
package com.facebook;

/** Receives the outcome of a Facebook operation. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
