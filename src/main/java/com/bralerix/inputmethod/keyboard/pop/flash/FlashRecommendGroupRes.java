/*
 * Parcelable holder for a group of recommended pops plus a type string that defaults to "popup".
 * Only the pop list is written to and read from a Parcel, so an unparceled group always has type
 * "popup" regardless of what was set. getFirstPop, getSecondPop and getPopCount accept a null or
 * short list: the first two return null and the count returns 0.
 */
package com.bralerix.inputmethod.keyboard.pop.flash;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FlashRecommendGroupRes implements Parcelable {
    private List<FlashRecommendPopRes> pops;
    private String type = "popup";

    public static final Creator<FlashRecommendGroupRes> CREATOR = new Creator<FlashRecommendGroupRes>() {
        @Override
        public FlashRecommendGroupRes createFromParcel(Parcel in) {
            return new FlashRecommendGroupRes(in);
        }

        @Override
        public FlashRecommendGroupRes[] newArray(int size) {
            return new FlashRecommendGroupRes[size];
        }
    };

    public FlashRecommendGroupRes() {
    }

    public FlashRecommendGroupRes(Parcel in) {
        // Reads the list with FlashRecommendPopRes.CREATOR, matching writeTypedList in
        // writeToParcel.
        pops = in.createTypedArrayList(FlashRecommendPopRes.CREATOR);
    }

    public List<FlashRecommendPopRes> getPops() {
        return pops;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPops(List<FlashRecommendPopRes> pops) {
        this.pops = pops;
    }

    public String getType() {
        return type;
    }

    public FlashRecommendPopRes getFirstPop() {
        if (pops == null || pops.size() == 0) {
            return null;
        }
        return pops.get(0);
    }

    public FlashRecommendPopRes getSecondPop() {
        // Needs at least two pops; with zero or one it returns null instead of throwing.
        if (pops == null || pops.size() < 2) {
            return null;
        }
        return pops.get(1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(pops);
    }

    public int getPopCount() {
        return pops == null ? 0 : pops.size();
    }
}
