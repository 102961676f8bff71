/*
 * Carries a single int amount as a Parcelable; it is written as one int and read back the same
 * way, with no setter.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VenueVienosAmountResult implements Parcelable {

    private int amount;

    public int getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
    }

    /**
     * Leaves amount at 0, so an object not built from a Parcel reports 0 from getAmount.
     */
    public VenueVienosAmountResult() {
    }

    protected VenueVienosAmountResult(Parcel in) {
        this.amount = in.readInt();
    }

    public static final Parcelable.Creator<VenueVienosAmountResult> CREATOR = new Parcelable.Creator<VenueVienosAmountResult>() {
        @Override
        public VenueVienosAmountResult createFromParcel(Parcel source) {
            return new VenueVienosAmountResult(source);
        }

        @Override
        public VenueVienosAmountResult[] newArray(int size) {
            return new VenueVienosAmountResult[size];
        }
    };
}
