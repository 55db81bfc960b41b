// Stand-in for GIPHY Core SDK's Meta: the status block of a GIPHY response.
package com.giphy.sdk.core.models;

import com.google.gson.annotations.SerializedName;

/** HTTP-like status and message of a response. */
public class Meta {
    @SerializedName("status")
    private int status;
    @SerializedName("msg")
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
