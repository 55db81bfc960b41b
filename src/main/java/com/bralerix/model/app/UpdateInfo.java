package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The newest app version offered by the update server. */
public class UpdateInfo implements Parcelable {

    @SerializedName("version_code")
    public int versionCode;
    @SerializedName("version_desc")
    public String versionDesc;
    @SerializedName("download_url")
    public String downloadUrl;

    public UpdateInfo() {
    }

    protected UpdateInfo(Parcel in) {
        versionCode = in.readInt();
        versionDesc = in.readString();
        downloadUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(versionDesc);
        dest.writeString(downloadUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
