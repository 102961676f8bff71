/*
 * Holds a redeemed reservation as the server sends it and parcels it for passing between screens.
 * pendingSurvey is the only field with a setter; the others are set by Gson or by the parcel
 * constructor. Fields go into the parcel as two strings, a long for the date, the nested venue and
 * a byte for the flag.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A redeemed reservation: where and when, and whether its survey is still open.
 */
public class Completion implements Parcelable {
    private String _id;
    private String displayId;
    private Date createdOn;
    private PlaceInReservation venue;
    private boolean pendingSurvey;

    public Completion() {
    }

    public String getId() {
        return _id;
    }

    public String getDisplayId() {
        return displayId;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public PlaceInReservation getVenue() {
        return venue;
    }

    public boolean isPendingSurvey() {
        return pendingSurvey;
    }

    public void setPendingSurvey(boolean pendingSurvey) {
        this.pendingSurvey = pendingSurvey;
    }

    protected Completion(Parcel in) {
        this._id = in.readString();
        this.displayId = in.readString();
        // -1 stands for a null Date, as in Reservation.
        long tmpCreatedOn = in.readLong();
        this.createdOn = tmpCreatedOn == -1 ? null : new Date(tmpCreatedOn);
        // venue is a nested Parcelable, read with PlaceInReservation's class loader so its CREATOR
        // can be found.
        this.venue = in.readParcelable(PlaceInReservation.class.getClassLoader());
        this.pendingSurvey = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.displayId);
        // Writes the getTime() milliseconds; a real Date of exactly -1 ms, one millisecond before
        // the 1970 epoch, would come back as null.
        dest.writeLong(this.createdOn != null ? this.createdOn.getTime() : -1);
        dest.writeParcelable(this.venue, flags);
        dest.writeByte(this.pendingSurvey ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Completion> CREATOR = new Parcelable.Creator<Completion>() {
        @Override
        public Completion createFromParcel(Parcel source) {
            return new Completion(source);
        }

        @Override
        public Completion[] newArray(int size) {
            return new Completion[size];
        }
    };
}
