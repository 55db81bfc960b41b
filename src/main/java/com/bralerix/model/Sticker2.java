package com.bralerix.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.app.Designer;
import com.bralerix.ui.fragment.StickerUnlockStore;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One sticker of a sticker group: its image, a smaller preview and, for animated stickers, an
 * mp4. type 0 is a plain image sticker.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Sticker2 implements Parcelable {

    public String key;
    public String name;
    public int type;
    public List<String> tags;
    /** Where the sticker came from, "online" for the groups of the app config. */
    public String source;
    public Image image;
    public Image preview;
    public Image mp4;

    public Sticker2() {
    }

    protected Sticker2(Parcel in) {
        key = in.readString();
        name = in.readString();
        type = in.readInt();
        tags = in.createStringArrayList();
        source = in.readString();
        image = in.readParcelable(Image.class.getClassLoader());
        preview = in.readParcelable(Image.class.getClassLoader());
        mp4 = in.readParcelable(Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeStringList(tags);
        dest.writeString(source);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(preview, flags);
        dest.writeParcelable(mp4, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sticker2> CREATOR = new Creator<Sticker2>() {
        @Override
        public Sticker2 createFromParcel(Parcel in) {
            return new Sticker2(in);
        }

        @Override
        public Sticker2[] newArray(int size) {
            return new Sticker2[size];
        }
    };

    /** An image file of a sticker, a url or a local path, with its size in pixels when known. */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Image implements Parcelable {

        public String url;
        public int width;
        public int height;

        public Image() {
        }

        protected Image(Parcel in) {
            url = in.readString();
            width = in.readInt();
            height = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }

    /**
     * A sticker group (pack). A locked group has to be unlocked, by watching an ad, before it
     * can be added; the unlock is kept by StickerUnlockStore.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class StickerGroup implements Parcelable {

        public String key;
        public String name;
        public String description;
        public String icon;
        @JsonField(name = "icon_big")
        @SerializedName("icon_big")
        public String iconBig;
        /** Columns of the sticker grid, as a number string. */
        @JsonField(name = "column_count")
        @SerializedName("column_count")
        public String columnCount;
        public Designer author;
        /** The app package the group comes from, for groups of installed sticker apps. */
        @JsonField(name = "package_name")
        @SerializedName("package_name")
        public String packageName;
        public boolean locked;
        public List<Sticker2> stickers;

        public StickerGroup() {
        }

        /** The big icon, or the icon when the group has no big one. */
        public String getIconBig() {
            return TextUtils.isEmpty(iconBig) ? icon : iconBig;
        }

        /** True while the group is locked and has not been unlocked on this device. */
        public boolean needLock(Context context) {
            return locked && StickerUnlockStore.isLocked(context, this);
        }

        @Override
        public String toString() {
            return "StickerGroup{key='" + key + "', name='" + name + "', locked=" + locked
                    + ", stickers=" + (stickers == null ? 0 : stickers.size()) + '}';
        }

        protected StickerGroup(Parcel in) {
            key = in.readString();
            name = in.readString();
            description = in.readString();
            icon = in.readString();
            iconBig = in.readString();
            columnCount = in.readString();
            author = in.readParcelable(Designer.class.getClassLoader());
            packageName = in.readString();
            locked = in.readByte() != 0;
            stickers = in.createTypedArrayList(Sticker2.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(name);
            dest.writeString(description);
            dest.writeString(icon);
            dest.writeString(iconBig);
            dest.writeString(columnCount);
            dest.writeParcelable(author, flags);
            dest.writeString(packageName);
            dest.writeByte((byte) (locked ? 1 : 0));
            dest.writeTypedList(stickers);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<StickerGroup> CREATOR = new Creator<StickerGroup>() {
            @Override
            public StickerGroup createFromParcel(Parcel in) {
                return new StickerGroup(in);
            }

            @Override
            public StickerGroup[] newArray(int size) {
                return new StickerGroup[size];
            }
        };
    }

    /** A server answer holding sticker groups. */
    public static class Stickers {

        public List<StickerGroup> stickers;
    }
}
