package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** An app (a launcher) recommended in the store. */
public class Recommend implements Parcelable {

    public String key;
    public String name;
    public String image;
    @SerializedName("pkg_name")
    public String pkgName;
    @SerializedName("download_url")
    public String downloadUrl;

    public Recommend() {
    }

    protected Recommend(Parcel in) {
        key = in.readString();
        name = in.readString();
        image = in.readString();
        pkgName = in.readString();
        downloadUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(pkgName);
        dest.writeString(downloadUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Recommend> CREATOR = new Creator<Recommend>() {
        @Override
        public Recommend createFromParcel(Parcel in) {
            return new Recommend(in);
        }

        @Override
        public Recommend[] newArray(int size) {
            return new Recommend[size];
        }
    };
}
