package com.bralerix.model.tenor;

import com.google.gson.annotations.SerializedName;

/** Tenor's answer to an anonymous id request. */
public class TenorUserResultData {

    @SerializedName("anon_id")
    public String anonId;
}
