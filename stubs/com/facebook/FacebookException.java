// Stand-in for the Facebook SDK's FacebookException.
package com.facebook;

/** An error reported by a Facebook SDK operation. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
