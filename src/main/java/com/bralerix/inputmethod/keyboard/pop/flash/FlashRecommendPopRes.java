package com.bralerix.inputmethod.keyboard.pop.flash;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendPopupSticker;
import com.bralerix.model.Sticker2;

/**
 * Parcelable record for one recommended item: a type code, url, id, tag, source, optional sticker
 * data, extra and text. isGifType treats only 202 as a gif; 201 and any other value count as
 * non-gif, and FlashRecommendAdapter turns those into stickers. The Parcel constructor and
 * writeToParcel must keep the same field order, or every later field is read into the wrong slot.
 */
public class FlashRecommendPopRes implements Parcelable {
    /**
     * These are public static non-final ints, so reassigning TYPE_GIF changes what isGifType
     * accepts.
     */
    public static int TYPE_STICKER = 201;
    public static int TYPE_GIF = 202;

    private int type;
    private String url;
    private String id;
    private String tag;
    private String source;
    private MultiRecommendPopupSticker sticker;
    private String extra;
    private String text;

    public static final Creator<FlashRecommendPopRes> CREATOR = new Creator<FlashRecommendPopRes>() {
        @Override
        public FlashRecommendPopRes createFromParcel(Parcel in) {
            return new FlashRecommendPopRes(in);
        }

        @Override
        public FlashRecommendPopRes[] newArray(int size) {
            return new FlashRecommendPopRes[size];
        }
    };

    public FlashRecommendPopRes() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them: type, url, source, id, tag,
     * sticker, extra, text.
     */
    protected FlashRecommendPopRes(Parcel in) {
        type = in.readInt();
        url = in.readString();
        source = in.readString();
        id = in.readString();
        tag = in.readString();
        // The sticker is read with Sticker2's class loader and is returned as a
        // MultiRecommendPopupSticker.
        sticker = in.readParcelable(Sticker2.class.getClassLoader());
        extra = in.readString();
        text = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSticker(MultiRecommendPopupSticker sticker) {
        this.sticker = sticker;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MultiRecommendPopupSticker getSticker() {
        return sticker;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isGifType() {
        return type == TYPE_GIF;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same position in the Parcel constructor.
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(source);
        dest.writeString(id);
        dest.writeString(tag);
        dest.writeParcelable(sticker, flags);
        dest.writeString(extra);
        dest.writeString(text);
    }
}
