/*
 * Holds an app's package name and version as a Parcelable value, so it can be passed through
 * Android parcels and compared by both fields.
 */
package com.android.inputmethod.latin.navigation;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")
public class AppInfo implements Parcelable {
    /**
     * Package name of the application
     */
    public String packageName;

    /**
     * Current app version
     */
    public int version;

    public AppInfo(int version, String packageName) {
        this.version = version;
        this.packageName = packageName;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, package name first and then
     * version; changing one order without the other would mix up the fields.
     */
    protected AppInfo(Parcel in) {
        packageName = in.readString();
        version = in.readInt();
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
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

        AppInfo appInfo = (AppInfo) o;

        // Two instances are equal only when the versions match and the package names are either
        // both null or equal.
        if (version != appInfo.version) return false;
        return packageName != null ? packageName.equals(appInfo.packageName) : appInfo.packageName == null;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier, with a null package name counting as
        // 0; for example, AppInfo(3, null) hashes to 31 * 0 + 3 = 3.
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + version;
        return result;
    }

    @Override
    public String toString() {
        return "AppInfo{" + "packageName='" + packageName + '\'' +
                ", version=" + version + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(version);
    }
}
