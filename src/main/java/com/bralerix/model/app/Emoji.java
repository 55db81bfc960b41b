package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * An emoji style, from the server or an installed package. type 3 marks an installed emoji
 * package and 4 a font emoji (TTFEmoji).
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Emoji implements Parcelable {

    public int id;
    public String key;
    public String name;
    public String description;
    public int priority;
    public String icon;
    public String url;
    @JsonField(name = "download_url")
    @SerializedName("download_url")
    public String downloadUrl;
    @JsonField(name = "pkg_name")
    @SerializedName("pkg_name")
    public String pkgName;
    public int type;
    @JsonField(name = "detail_icon")
    @SerializedName("detail_icon")
    public String detailIcon;
    public String preview;

    public Emoji() {
    }

    protected Emoji(Parcel in) {
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        description = in.readString();
        priority = in.readInt();
        icon = in.readString();
        url = in.readString();
        downloadUrl = in.readString();
        pkgName = in.readString();
        type = in.readInt();
        detailIcon = in.readString();
        preview = in.readString();
    }

    /** Same order as TTFEmoji, which writes these fields and then its own. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(priority);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeString(downloadUrl);
        dest.writeString(pkgName);
        dest.writeInt(type);
        dest.writeString(detailIcon);
        dest.writeString(preview);
    }

    /**
     * Two emojis are the same package when either has a package name and the names match, so an
     * entry made from a package name alone finds the listed one; emojis without one are compared
     * by key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Emoji)) return false;
        Emoji other = (Emoji) o;
        if (!TextUtils.isEmpty(pkgName) || !TextUtils.isEmpty(other.pkgName)) {
            return TextUtils.equals(pkgName, other.pkgName);
        }
        return TextUtils.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(pkgName)) return pkgName.hashCode();
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Emoji> CREATOR = new Creator<Emoji>() {
        @Override
        public Emoji createFromParcel(Parcel in) {
            return new Emoji(in);
        }

        @Override
        public Emoji[] newArray(int size) {
            return new Emoji[size];
        }
    };
}
