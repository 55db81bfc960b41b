/*
 * Holds one sticker entry read from JSON, together with its local download state, and passes it
 * between Android components as a Parcel. The annotated fields map to snake_case keys for both
 * Gson and LoganSquare, while unannotated public fields keep their own names. equals decides
 * identity from channelType plus either jumpTarget or stickerKey. syncWithLocal carries download
 * state from a stored copy onto a fresh one. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, because a Parcel is read back by position.
 */
package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.google.gson.annotations.SerializedName;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.keyboard.sticker.BaseCategory;

import java.util.ArrayList;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Sticker extends BaseCategory implements Parcelable {

    public int id;
    /**
     * Both annotations give the same key, so Gson and LoganSquare read the same JSON.
     */
    @JsonField(name = "sticker_key")
    @SerializedName("sticker_key")
    public String stickerKey;
    public String icon;
    public String author;
    public String size;
    @JsonField(name = "zip_package")
    @SerializedName("zip_package")
    public String zipPackage;
    @JsonField(name = "hd_image")
    @SerializedName("hd_image")
    public String hdImage;
    @JsonField(name = "channel_type")
    @SerializedName("channel_type")
    public int channelType;
    @JsonField(name = "is_valid")
    @SerializedName("is_valid")
    public boolean isValid;
    @JsonField(name = "is_recommend")
    @SerializedName("is_recommend")
    public boolean isRecommend;
    @JsonField(name = "is_top")
    @SerializedName("is_top")
    public boolean isTop;
    @JsonField(name = "is_push_new")
    @SerializedName("is_push_new")
    public boolean isPushNew;
    public int priority;
    public String description;
    public String jumpTarget;
    public List<String> previews;
    public String localPath;
    public boolean hasDownload;
    public boolean isShowRedPoint;

    /**
     * The JSON mappers need this constructor: they create an empty instance and then set its
     * fields.
     */
    public Sticker() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two stickers match only when channelType is equal; type 5 is then compared by jumpTarget
        // and every other type by stickerKey, with all other fields ignored.
        if (!(o instanceof Sticker)) return false;
        Sticker mo = (Sticker) o;
        if (channelType != mo.channelType) return false;
        if (channelType == 5) {
            // Null and empty count as the same, so a null jumpTarget against "" is equal, while
            // "x" against null is not.
            if (TextUtils.isEmpty(jumpTarget) && TextUtils.isEmpty(mo.jumpTarget)) {
                return true;
            } else if (!TextUtils.isEmpty(jumpTarget) && jumpTarget.equals(mo.jumpTarget)) {
                return true;
            } else {
                return false;
            }
        } else {
            // Example: two type-2 stickers that both have stickerKey "k" are equal even when their
            // ids differ; two with null or empty keys are also equal.
            if (TextUtils.isEmpty(stickerKey) && TextUtils.isEmpty(mo.stickerKey)) {
                return true;
            } else if (!TextUtils.isEmpty(stickerKey) && stickerKey.equals(mo.stickerKey)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Copies only the local file path and the download flag, so the server fields of this copy are
     * kept while local state carries over; the argument must not be null.
     */
    public void syncWithLocal(Sticker sticker){
        localPath = sticker.localPath;
        hasDownload = sticker.hasDownload;
    }

    /**
     * 重写toString方法
     */
    @Override
    public String toString() {
        return "Sticker{" +
                "id='" + id + '\'' +
                ", stickerKey='" + stickerKey + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", author=" + author +
                ", size='" + size + '\'' +
                ", zipPackage='" + zipPackage + '\'' +
                ", hdImage='" + hdImage + '\'' +
                ", channelType='" + channelType + '\'' +
                ", isAvailable='" + isValid + '\'' +
                ", isRecommend='" + isRecommend + '\'' +
                ", isTop='" + isTop + '\'' +
                ", isPushNew='" + isPushNew + '\'' +
                ", priority='" + priority + '\'' +
                ", description='" + description + '\'' +
                ", jumpTarget='" + jumpTarget + '\'' +
                ", previews='" + previews + '\'' +
                ", localPath='" + localPath + '\'' +
                ", hasDownload='" + hasDownload + '\'' +
                ", isShowRedPoint='" + isShowRedPoint + '\'' +
                '}';
    }

    /**
     * Rebuilds a Sticker through the protected Parcel constructor, which reads the fields back in
     * write order.
     */
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(stickerKey);
        // name is inherited from BaseCategory and sits in the Parcel between stickerKey and icon.
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(author);
        dest.writeString(size);
        dest.writeString(zipPackage);
        dest.writeString(hdImage);
        dest.writeInt(channelType);
        // Each boolean goes out as a one-element array; the constructor reads it into a
        // one-element array so the lengths agree.
        dest.writeBooleanArray(new boolean[]{isValid});
        dest.writeBooleanArray(new boolean[]{isRecommend});
        dest.writeBooleanArray(new boolean[]{isTop});
        dest.writeBooleanArray(new boolean[]{isPushNew});
        dest.writeInt(priority);
        dest.writeString(description);
        dest.writeString(jumpTarget);
        dest.writeStringList(previews);
        dest.writeString(localPath);
        dest.writeBooleanArray(new boolean[]{hasDownload});
        dest.writeBooleanArray(new boolean[]{isShowRedPoint});
    }

    protected Sticker(Parcel in) {
        id = in.readInt();
        stickerKey = in.readString();
        name = in.readString();
        icon = in.readString();
        author = in.readString();
        size = in.readString();
        zipPackage = in.readString();
        hdImage = in.readString();
        channelType = in.readInt();
        boolean[] tempArray1 = new boolean[1];
        in.readBooleanArray(tempArray1);
        isValid = tempArray1[0];
        boolean[] tempArray2 = new boolean[1];
        in.readBooleanArray(tempArray2);
        isRecommend = tempArray2[0];
        boolean[] tempArray3 = new boolean[1];
        in.readBooleanArray(tempArray3);
        isTop = tempArray3[0];
        boolean[] tempArray4 = new boolean[1];
        in.readBooleanArray(tempArray4);
        isPushNew = tempArray4[0];
        priority = in.readInt();
        description = in.readString();
        jumpTarget = in.readString();
        // The list is created before reading, so previews is never null on an unparcelled Sticker.
        previews = new ArrayList<>();
        in.readStringList(previews);
        localPath = in.readString();
        boolean[] tempArray5 = new boolean[1];
        in.readBooleanArray(tempArray5);
        hasDownload = tempArray5[0];
        boolean[] tempArray6 = new boolean[1];
        in.readBooleanArray(tempArray6);
        isShowRedPoint = tempArray6[0];
    }

}
