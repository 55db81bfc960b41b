/*
 * Pairs an AppInfo with a BlackList.Editor as a Parcelable value. Both members are written as
 * nested parcelables, and both take part in equality and hashing, so two instances match only when
 * both parts match.
 */
package com.android.inputmethod.latin.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralerix.model.app.BlackList;

public class BlackWebsite implements Parcelable {
    public AppInfo appInfo;

    public BlackList.Editor editor;

    public BlackWebsite(AppInfo appInfo, BlackList.Editor editor) {
        this.appInfo = appInfo;
        this.editor = editor;
    }

    /**
     * Must mirror writeToParcel, reading appInfo first and then editor. Each read passes its own
     * class's loader, so the nested Creator can be found when the value is rebuilt.
     */
    protected BlackWebsite(Parcel in) {
        appInfo = in.readParcelable(AppInfo.class.getClassLoader());
        editor = in.readParcelable(BlackList.Editor.class.getClassLoader());
    }

    public static final Creator<BlackWebsite> CREATOR = new Creator<BlackWebsite>() {
        @Override
        public BlackWebsite createFromParcel(Parcel in) {
            return new BlackWebsite(in);
        }

        @Override
        public BlackWebsite[] newArray(int size) {
            return new BlackWebsite[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlackWebsite that = (BlackWebsite) o;

        // Null-aware comparison of the fields: two nulls count as equal, while a null against a
        // value does not.
        if (appInfo != null ? !appInfo.equals(that.appInfo) : that.appInfo != null)
            return false;
        return editor != null ? editor.equals(that.editor) : that.editor == null;
    }

    @Override
    public int hashCode() {
        // Combines both member hashes with the 31 multiplier, with null counting as 0, which keeps
        // the hash consistent with equals.
        int result = appInfo != null ? appInfo.hashCode() : 0;
        result = 31 * result + (editor != null ? editor.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BlackWebsite{" + "appInfo=" + appInfo +
                ", editor=" + editor + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(appInfo, flags);
        dest.writeParcelable(editor, flags);
    }
}
