/*
 * Models a font-backed emoji that travels between Android components as a Parcelable carrying all
 * thirteen fields, and is stored as a small JSON object carrying only the name, font path and
 * preview path. The parcel constructor and writeToParcel must stay in lockstep, and so must the
 * keys used by fromJSON and toJson. Equality, validity and file deletion all depend on a non-empty
 * name.
 */
package com.bralerix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralerix.model.app.Emoji;
import com.bralerix.util2.FileUtils;

import java.io.File;

import org.json.JSONObject;

public class TTFEmoji extends Emoji {
    private static final String TAG = "TTFEmoji";
    public static final Parcelable.Creator<TTFEmoji> CREATOR = new Parcelable.Creator<TTFEmoji>() {
        @Override
        public TTFEmoji createFromParcel(Parcel in) {
            return new TTFEmoji(in);
        }

        @Override
        public TTFEmoji[] newArray(int size) {
            return new TTFEmoji[size];
        }
    };
    /**
     * font 字体在本地的路径
     */
    public String ttfPath;

    /**
     * Objects built here, including those from fromJSON, get type 4; the parcel constructor
     * instead restores whatever type was written.
     */
    public TTFEmoji() {
        type = 4;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to only one side shifts every
     * later read onto the wrong value.
     */
    protected TTFEmoji(Parcel in) {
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
        ttfPath = in.readString();
    }

    /**
     * optString yields an empty string rather than null for a missing key, so absent paths come
     * back empty; any exception returns null, so callers must check the result.
     */
    public static TTFEmoji fromJSON(JSONObject o) {
        try {
            TTFEmoji ttfEmoji = new TTFEmoji();
            ttfEmoji.name = o.optString("name");
            ttfEmoji.ttfPath = o.optString("ttf_path");
            ttfEmoji.preview = o.optString("preview_path");
            return ttfEmoji;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An unnamed instance deletes nothing even when its paths are set; each non-empty path is
     * deleted on its own.
     */
    public void deleteFiles() {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (!TextUtils.isEmpty(ttfPath)) {
            FileUtils.deleteFile(new File(ttfPath));
        }
        if (!TextUtils.isEmpty(preview)) {
            FileUtils.deleteFile(new File(preview));
        }
    }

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
        dest.writeString(ttfPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TTFEmoji)) {
            return false;
        }
        TTFEmoji emoji = (TTFEmoji) obj;
        // Only names are compared, and an empty or null name is never equal to anything, not even
        // the same instance.
        return !TextUtils.isEmpty(name) && name.equals(emoji.name);
    }

    /**
     * The && short-circuits, so the file checks run only once a name is present, and both files
     * must pass.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name)
                && FileUtils.isValidFile(new File(ttfPath))
                && FileUtils.isValidFile(new File(preview));
    }

    /**
     * Uses the same three keys fromJSON reads, so the output round-trips through it; returns null
     * if building the object fails.
     */
    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", name);
            obj.put("ttf_path", ttfPath);
            obj.put("preview_path", preview);
            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "TTFEmoji{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", priority=" + priority +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", type=" + type +
                ", detailIcon='" + detailIcon + '\'' +
                ", preview='" + preview + '\'' +
                ", ttfPath='" + ttfPath + '\'' +
                '}';
    }
}
