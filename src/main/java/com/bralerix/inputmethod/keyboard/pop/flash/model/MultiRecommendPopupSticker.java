package com.bralerix.inputmethod.keyboard.pop.flash.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The sticker of a recommended popup: its key, package, icon, image and the source it came from.
 */
@JsonObject
public class MultiRecommendPopupSticker implements Parcelable {
    @JsonField
    public String key;
    @JsonField
    public String packageId;
    @JsonField
    public String iconUrl;
    @JsonField
    public String sourceText;
    @JsonField
    public KikaImage image;

    public MultiRecommendPopupSticker() {
    }

    protected MultiRecommendPopupSticker(Parcel in) {
        key = in.readString();
        packageId = in.readString();
        iconUrl = in.readString();
        sourceText = in.readString();
        image = in.readParcelable(KikaImage.class.getClassLoader());
    }

    public static final Creator<MultiRecommendPopupSticker> CREATOR = new Creator<MultiRecommendPopupSticker>() {
        @Override
        public MultiRecommendPopupSticker createFromParcel(Parcel in) {
            return new MultiRecommendPopupSticker(in);
        }

        @Override
        public MultiRecommendPopupSticker[] newArray(int size) {
            return new MultiRecommendPopupSticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(packageId);
        dest.writeString(iconUrl);
        dest.writeString(sourceText);
        dest.writeParcelable(image, flags);
    }

    /**
     * An image address with its size in pixels and its file size in bytes.
     */
    @JsonObject
    public static class KikaImage implements Parcelable {
        @JsonField
        public String url;
        @JsonField
        public int width;
        @JsonField
        public int height;
        @JsonField
        public long size;

        public KikaImage() {
        }

        protected KikaImage(Parcel in) {
            url = in.readString();
            width = in.readInt();
            height = in.readInt();
            size = in.readLong();
        }

        public static final Creator<KikaImage> CREATOR = new Creator<KikaImage>() {
            @Override
            public KikaImage createFromParcel(Parcel in) {
                return new KikaImage(in);
            }

            @Override
            public KikaImage[] newArray(int size) {
                return new KikaImage[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeLong(size);
        }
    }
}
