package com.bralerix.model.tenor;

/** Tenor's answer to a registered share, "ok" on success. */
public class TenorGifShareResultData {

    public String status;
}
