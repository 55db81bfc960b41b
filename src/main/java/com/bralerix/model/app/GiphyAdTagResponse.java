package com.bralerix.model.app;

/** The answer to an ad tag upload; errorCode 0 means the tags were taken. */
public class GiphyAdTagResponse {

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
