/*
 * Carries the three values for requesting a reservation, a venue id, a type id and its price, and
 * parcels them as two strings followed by a double, read back in the same order by the Parcel
 * constructor.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ReservationRequest implements Parcelable {

    private String venueId;

    private String vienoTypeId;

    private double vienoTypePrice;

    /**
     * The only way to set the fields outside parceling; there are no setters or getters, so values
     * are fixed once built.
     */
    public ReservationRequest(String venueId, String vienoTypeId, double vienoTypePrice) {
        this.venueId = venueId;
        this.vienoTypeId = vienoTypeId;
        this.vienoTypePrice = vienoTypePrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.venueId);
        dest.writeString(this.vienoTypeId);
        dest.writeDouble(this.vienoTypePrice);
    }

    protected ReservationRequest(Parcel in) {
        this.venueId = in.readString();
        this.vienoTypeId = in.readString();
        this.vienoTypePrice = in.readDouble();
    }

    public static final Parcelable.Creator<ReservationRequest> CREATOR = new Parcelable.Creator<ReservationRequest>() {
        @Override
        public ReservationRequest createFromParcel(Parcel source) {
            return new ReservationRequest(source);
        }

        @Override
        public ReservationRequest[] newArray(int size) {
            return new ReservationRequest[size];
        }
    };
}
