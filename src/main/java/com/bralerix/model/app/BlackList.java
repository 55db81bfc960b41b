package com.bralerix.model.app;

import android.os.Parcel;
import android.os.Parcelable;

/** Holder of the editor a black-listed website entry belongs to. */
public class BlackList {

    /** An editor (input field) of an app in which navigation suggestions are not shown. */
    public static class Editor implements Parcelable {

        public Editor() {
        }

        protected Editor(Parcel in) {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Editor> CREATOR = new Creator<Editor>() {
            @Override
            public Editor createFromParcel(Parcel in) {
                return new Editor(in);
            }

            @Override
            public Editor[] newArray(int size) {
                return new Editor[size];
            }
        };
    }
}
