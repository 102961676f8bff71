/*
 * Wraps a single Reservation so it can be parceled as one object, with the Parcel constructor
 * restoring it through Reservation's class loader.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ReservationResult implements Parcelable {

    private Reservation reservation;

    public Reservation getReservation() {
        return reservation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name with the nested object, which is why reading
        // needs a class loader that can find Reservation; a null reservation reads back as null.
        dest.writeParcelable(this.reservation, 0);
    }

    public ReservationResult() {
    }

    protected ReservationResult(Parcel in) {
        this.reservation = in.readParcelable(Reservation.class.getClassLoader());
    }

    public static final Parcelable.Creator<ReservationResult> CREATOR = new Parcelable.Creator<ReservationResult>() {
        @Override
        public ReservationResult createFromParcel(Parcel source) {
            return new ReservationResult(source);
        }

        @Override
        public ReservationResult[] newArray(int size) {
            return new ReservationResult[size];
        }
    };
}
