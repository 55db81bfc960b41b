package com.bralerix.model.app;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a store layout (a theme, emoji, sound, sticker, banner ...). url is the entry's
 * link, an "app://..." path inside the app or a web address.
 */
public class Item implements Parcelable {

    public String key;
    public String name;
    public String description;
    public String image;
    public String url;
    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("pkg_name")
    public String pkgName;

    public Item() {
    }

    /** A copy of other. */
    public Item(Item other) {
        key = other.key;
        name = other.name;
        description = other.description;
        image = other.image;
        url = other.url;
        downloadUrl = other.downloadUrl;
        pkgName = other.pkgName;
    }

    /** The link as a Uri, or null when the item has none. */
    public Uri uri() {
        return url == null ? null : Uri.parse(url);
    }

    protected Item(Parcel in) {
        key = in.readString();
        name = in.readString();
        description = in.readString();
        image = in.readString();
        url = in.readString();
        downloadUrl = in.readString();
        pkgName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeString(downloadUrl);
        dest.writeString(pkgName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
