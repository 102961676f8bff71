/*
 * A list of strings that can itself be written to a Parcel, so other models can keep one such list
 * per entry inside a typed list, as Place does for the valid days of each announcement.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ParcelableArrayList extends ArrayList<String> implements Parcelable {
    public ParcelableArrayList() {
    }

    protected ParcelableArrayList(Parcel in) {
        // Appends the parcelled values to this empty list; the String class loader is enough
        // because each element was written as a plain string value by writeList.
        in.readList(this, String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ParcelableArrayList> CREATOR = new Parcelable.Creator<ParcelableArrayList>() {
        @Override
        public ParcelableArrayList createFromParcel(Parcel source) {
            return new ParcelableArrayList(source);
        }

        @Override
        public ParcelableArrayList[] newArray(int size) {
            return new ParcelableArrayList[size];
        }
    };
}
