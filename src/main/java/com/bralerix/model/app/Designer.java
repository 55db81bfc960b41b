package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/** The author of a theme or launcher; every field is a JSON key under its own name. */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Designer implements Parcelable {

    public int id;
    public String key;
    public String name;
    public String description;
    public String icon;
    public String cover;
    public String link;

    public Designer() {
    }

    protected Designer(Parcel in) {
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        description = in.readString();
        icon = in.readString();
        cover = in.readString();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(cover);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Designer> CREATOR = new Creator<Designer>() {
        @Override
        public Designer createFromParcel(Parcel in) {
            return new Designer(in);
        }

        @Override
        public Designer[] newArray(int size) {
            return new Designer[size];
        }
    };
}
