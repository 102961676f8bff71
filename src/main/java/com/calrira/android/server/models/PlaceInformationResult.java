package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceInformationResult implements Parcelable {
    private Place place;

    public Place getPlace() {
        return place;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name ahead of the data, so the reader needs a class
        // loader that can resolve Place.
        dest.writeParcelable(this.place, 0);
    }

    public PlaceInformationResult() {
    }

    protected PlaceInformationResult(Parcel in) {
        // Returns null if place was null when written.
        this.place = in.readParcelable(Place.class.getClassLoader());
    }

    public static final Parcelable.Creator<PlaceInformationResult> CREATOR = new Parcelable.Creator<PlaceInformationResult>() {
        @Override
        public PlaceInformationResult createFromParcel(Parcel source) {
            return new PlaceInformationResult(source);
        }

        @Override
        public PlaceInformationResult[] newArray(int size) {
            return new PlaceInformationResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
