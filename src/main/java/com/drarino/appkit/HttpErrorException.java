/*
 * Checked exception whose message joins the given message, HTTP status, URL and body into one
 * string.
 */
package com.drarino.appkit;

@SuppressWarnings("serial") class HttpErrorException extends Exception {
    HttpErrorException(String url, String body, Integer statusCode, String message) {
        // statusCode must be non-null because toString is called on it.
        super(message + " http_status:" + statusCode.toString() + " url:" + url + " body" + body);
    }
}
