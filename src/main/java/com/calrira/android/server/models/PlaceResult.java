/*
 * Wraps a single PlaceLite for Parcel transfer; the nested object is written with writeParcelable
 * and read back with PlaceLite's class loader so that its CREATOR can be found.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceResult implements Parcelable {
    private PlaceLite place;

    public PlaceLite getPlace() {
        return place;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.place, 0);
    }

    public PlaceResult() {
    }

    protected PlaceResult(Parcel in) {
        // Returns null here when a null place was written.
        this.place = in.readParcelable(PlaceLite.class.getClassLoader());
    }

    public static final Parcelable.Creator<PlaceResult> CREATOR = new Parcelable.Creator<PlaceResult>() {
        @Override
        public PlaceResult createFromParcel(Parcel source) {
            return new PlaceResult(source);
        }

        @Override
        public PlaceResult[] newArray(int size) {
            return new PlaceResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
