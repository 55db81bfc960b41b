/*
 * Holds the data for one background (thumbnail, background string, resource id, type code,
 * optional id and lock flag), which LoganSquare maps to JSON through its non-private fields and
 * Android can pass in a Parcel. writeToParcel and the Parcel constructor must handle the same
 * values in the same order, and id and locked each carry a byte that marks null.
 */
package com.bralerix.themecreator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Background implements Parcelable {

    public String thumbnail;
    public String background;
    public int resId;
    public int type;
    public Integer id;
    public Boolean locked;

    /**
     * Codes stored in type; the field itself is a plain int, so nothing limits it to these values.
     */
    public interface Type {
        public static final int TYPE_CAMERA = 1;
        public static final int TYPE_GALLERY = 2;
        public static final int TYPE_URL = 3;
        public static final int TYPE_WALLPER = 5;
    }

    public Background() {
    }

    public Background(String thumbnail, String background, int type) {
        this.thumbnail = thumbnail;
        this.background = background;
        this.type = type;
    }

    public Background(String thumbnail, String background, int resId, int type) {
        this.thumbnail = thumbnail;
        this.background = background;
        this.resId = resId;
        this.type = type;
    }

    @Override
    public String toString() {
        return "Background{" +
                "id='" + id + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", background='" + background + '\'' +
                ", resId=" + resId +
                ", type=" + type +
                ", locked=" + locked +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A marker byte comes first so that a null id can be told apart from any int; a null id
        // writes only the byte 0, so the reader must not read an int after it.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.id);
        }
        dest.writeString(this.thumbnail);
        dest.writeString(this.background);
        // 0 = null, 1 = true, 2 = false
        dest.writeByte(this.locked == null ? (byte) 0 : this.locked ? (byte) 1 : (byte) 2);
        dest.writeInt(this.resId);
        dest.writeInt(this.type);
    }

    protected Background(Parcel in) {
        byte idByte = in.readByte();
        if (idByte == 0) {
            this.id = null;
        } else {
            this.id = in.readInt();
        }
        this.thumbnail = in.readString();
        this.background = in.readString();
        byte tmpLocked = in.readByte();
        // Decodes the tri-state byte: 0 gives null, 1 gives true, and 2 or any other nonzero byte
        // gives false.
        this.locked = tmpLocked == 0 ? null : tmpLocked == 1;
        this.resId = in.readInt();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<Background> CREATOR = new Parcelable.Creator<Background>() {
        @Override
        public Background createFromParcel(Parcel source) {
            return new Background(source);
        }

        @Override
        public Background[] newArray(int size) {
            return new Background[size];
        }
    };
}
