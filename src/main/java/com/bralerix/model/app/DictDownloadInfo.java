package com.bralerix.model.app;

import com.google.gson.annotations.SerializedName;

/**
 * A dictionary file on the server. size is the length of the unzipped file and checkValue the
 * part md5 it must have.
 */
public class DictDownloadInfo {

    @SerializedName("engine_type")
    public int engineType;
    @SerializedName("dict_type")
    public int dictType;
    public String locale;
    public int version;
    public long size;
    @SerializedName("check_value")
    public String checkValue;
    @SerializedName("download_url")
    public String downloadUrl;
}
