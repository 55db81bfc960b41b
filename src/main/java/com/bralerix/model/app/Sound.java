package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A keyboard sound pack, from the server or an installed package. type 3 marks an installed sound
 * package and 4 a downloaded one.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Sound implements Parcelable {

    public int id;
    public String key;
    public String name;
    public String description;
    public int priority;
    public String icon;
    @JsonField(name = "detail_icon")
    @SerializedName("detail_icon")
    public String detailIcon;
    public String url;
    @JsonField(name = "pkg_name")
    @SerializedName("pkg_name")
    public String pkgName;
    public int type;

    public Sound() {
    }

    protected Sound(Parcel in) {
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        description = in.readString();
        priority = in.readInt();
        icon = in.readString();
        detailIcon = in.readString();
        url = in.readString();
        pkgName = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(priority);
        dest.writeString(icon);
        dest.writeString(detailIcon);
        dest.writeString(url);
        dest.writeString(pkgName);
        dest.writeInt(type);
    }

    /**
     * Two sounds are the same package when either has a package name and the names match;
     * sounds without one are compared by key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Sound)) return false;
        Sound other = (Sound) o;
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

    public static final Creator<Sound> CREATOR = new Creator<Sound>() {
        @Override
        public Sound createFromParcel(Parcel in) {
            return new Sound(in);
        }

        @Override
        public Sound[] newArray(int size) {
            return new Sound[size];
        }
    };
}
