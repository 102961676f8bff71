/*
 * Holds a single country string and carries it across Android Parcels: writeToParcel writes that
 * one string, and the Parcel constructor, reached through CREATOR, reads it back from the same
 * position.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class LastKnownLocation implements Parcelable {
    public String country;

    @SuppressWarnings("SameParameterValue")
    public LastKnownLocation(String country) {
        this.country = country;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
    }

    public LastKnownLocation() {

    }

    public LastKnownLocation(Parcel in) {
        country = in.readString();
    }

    /**
     * The platform uses this to rebuild instances; createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<LastKnownLocation> CREATOR = new Parcelable.Creator<LastKnownLocation>() {
        @Override
        public LastKnownLocation createFromParcel(Parcel source) {
            return new LastKnownLocation(source);
        }

        @Override
        public LastKnownLocation[] newArray(int size) {
            return new LastKnownLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
