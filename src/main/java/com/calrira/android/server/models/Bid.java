/*
 * Has no fields, so its parcel holds nothing: writeToParcel writes no bytes and the parcel
 * constructor reads none, which keeps both sides in step while bids are parcelled inside their
 * container.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bid inside State. The app reads none of its fields.
 */
public class Bid implements Parcelable {

    public Bid() {
    }

    protected Bid(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Bid> CREATOR = new Parcelable.Creator<Bid>() {
        @Override
        public Bid createFromParcel(Parcel source) {
            return new Bid(source);
        }

        @Override
        public Bid[] newArray(int size) {
            return new Bid[size];
        }
    };
}
