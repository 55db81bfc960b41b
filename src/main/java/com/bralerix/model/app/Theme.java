/*
 * Holds one theme entry read from JSON, with a nested Designer as its author, and passes it
 * between Android components as a Parcel. LoganSquare maps every public field under its own name,
 * so the JSON keys match these field names exactly. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, because a Parcel is read back by position.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Theme implements Parcelable {

    public int id;
    public String key;
    public String name;
    public Designer author;
    public String size;
    public String description;
    public String icon;
    public int priority;
    public float start_num;
    public String preview;
    public String url;
    public String download_url;
    public String pkg_name;
    public String carousel_icon;
    public String pushIcon;
    public String pushBanner;

    public String extra_image_googleplay1;
    public String extra_image_googleplay2;
    public String extra_image_googleplay3;
    public String extra_image_googleplay4;
    public String zip_url;
    public String apk7z_url;

    /**
     * Read from and written to JSON under the key isLocalData; it stays false when that key is
     * absent.
     */
    public boolean isLocalData = false;

    /**
     * The JSON mapper needs this constructor to create an empty instance before setting fields.
     */
    public Theme() {
    }

    /**
     * 重写toString方法
     */
    @Override
    public String toString() {
        return "Theme{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", author=" + author +
                ", size='" + size + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + icon + '\'' +
                ", priority=" + priority +
                ", start_num=" + start_num +
                ", preview='" + preview + '\'' +
                ", url='" + url + '\'' +
                ", download_url='" + download_url + '\'' +
                ", pkg_name='" + pkg_name + '\'' +
                ", pushIcon='" + pushIcon + '\'' +
                ", pushBanner='" + pushBanner + '\'' +
                ", extra_image_googleplay1='" + extra_image_googleplay1 + '\'' +
                ", extra_image_googleplay2='" + extra_image_googleplay2 + '\'' +
                ", extra_image_googleplay3='" + extra_image_googleplay3 + '\'' +
                ", extra_image_googleplay4='" + extra_image_googleplay4 + '\'' +
                ", zip_url='" + zip_url + '\'' +
                ", apk7z_url='" + apk7z_url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(name);
        // writeParcelable stores author together with its class name so readParcelable can rebuild
        // it; a null author reads back as null.
        dest.writeParcelable(author, flags);
        dest.writeString(size);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeInt(priority);
        // The float is stored exactly here, with no narrowing like the double-to-float step in
        // JSON parsing.
        dest.writeFloat(start_num);
        dest.writeString(preview);
        dest.writeString(url);
        dest.writeString(download_url);
        dest.writeString(pkg_name);
        dest.writeString(carousel_icon);
        dest.writeString(pushIcon);
        dest.writeString(pushBanner);
        dest.writeString(extra_image_googleplay1);
        dest.writeString(extra_image_googleplay2);
        dest.writeString(extra_image_googleplay3);
        dest.writeString(extra_image_googleplay4);
        dest.writeString(zip_url);
        dest.writeString(apk7z_url);
    }

    protected Theme(Parcel in) {
        id = in.readInt();
        key = in.readString();
        name = in.readString();
        // The Designer class loader is passed so the stored class name can be resolved when
        // unparcelling.
        author = in.readParcelable(Designer.class.getClassLoader());
        size = in.readString();
        description = in.readString();
        icon = in.readString();
        priority = in.readInt();
        start_num = in.readFloat();
        preview = in.readString();
        url = in.readString();
        download_url = in.readString();
        pkg_name = in.readString();
        carousel_icon = in.readString();
        pushIcon = in.readString();
        pushBanner = in.readString();
        extra_image_googleplay1 = in.readString();
        extra_image_googleplay2 = in.readString();
        extra_image_googleplay3 = in.readString();
        extra_image_googleplay4 = in.readString();
        zip_url = in.readString();
        apk7z_url = in.readString();
    }

    /**
     * Lets Android recreate a Theme, or an array of them, from a Parcel; createFromParcel goes
     * through the protected constructor.
     */
    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
