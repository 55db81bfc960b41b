package com.bralerix.model.app;

import com.google.gson.annotations.SerializedName;

/** The server's answer to a dictionary check: needDown is 1 when dictInfo should be downloaded. */
public class DictDownloadData {

    @SerializedName("need_down")
    public int needDown;
    @SerializedName("dict_info")
    public DictDownloadInfo dictInfo;
}
