/*
 * Groups a named list of Background items that can be mapped to JSON through its non-private
 * fields and passed in an Android Parcel.
 */
package com.bralerix.themecreator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class BackgroundGroup implements Parcelable {

    public String name;
    public List<Background> resources;

    public BackgroundGroup() {
    }

    public BackgroundGroup(String name, List<Background> resources) {
        this.name = name;
        this.resources = resources;
    }

    @Override
    public String toString() {
        return "BackgroundGroup{" +
                "name='" + name + '\'' +
                ", resources=" + resources +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Each Background is written with its own writeToParcel, and the Parcel constructor must
        // read the name first and then the list, in this order.
        dest.writeTypedList(this.resources);
    }

    protected BackgroundGroup(Parcel in) {
        this.name = in.readString();
        // Rebuilds the elements with Background.CREATOR, so Background's parcel layout must match
        // what writeTypedList wrote; a null list written above comes back as null.
        this.resources = in.createTypedArrayList(Background.CREATOR);
    }

    public static final Parcelable.Creator<BackgroundGroup> CREATOR = new Parcelable.Creator<BackgroundGroup>() {
        @Override
        public BackgroundGroup createFromParcel(Parcel source) {
            return new BackgroundGroup(source);
        }

        @Override
        public BackgroundGroup[] newArray(int size) {
            return new BackgroundGroup[size];
        }
    };
}
