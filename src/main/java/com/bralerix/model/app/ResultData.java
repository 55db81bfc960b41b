package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Envelope of every answer of the app's own servers: {"errorCode": 0, "errorMsg": "...",
 * "data": {...}}. The payload type is given by the caller, e.g. ResultData&lt;ThemeList&gt;.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ResultData<T> {

    public int errorCode;
    public String errorMsg;
    public T data;
}
