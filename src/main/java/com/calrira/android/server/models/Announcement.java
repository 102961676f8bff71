/*
 * Holds a venue reference and its text as Gson fills them from the server, and parcels both so the
 * object can pass between screens. The parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An announcement of a venue: the venue and the text it announces.
 */
public class Announcement implements Parcelable {

    private PlaceLite venue;
    private String text;

    public PlaceLite getVenue() {
        return venue;
    }

    public String getText() {
        return text;
    }

    public Announcement() {
    }

    protected Announcement(Parcel in) {
        // readParcelable needs PlaceLite's class loader to find its CREATOR, and a null venue
        // written by writeParcelable comes back as null.
        this.venue = in.readParcelable(PlaceLite.class.getClassLoader());
        this.text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.venue, flags);
        dest.writeString(this.text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {
        @Override
        public Announcement createFromParcel(Parcel source) {
            return new Announcement(source);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };
}
