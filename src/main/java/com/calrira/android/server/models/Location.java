/*
 * Stores a venue's coordinates and address text, and parcels them as two doubles followed by three
 * strings, in the same order for writing and reading.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A venue's position and address. country is a lowercase ISO-2 code, e.g. "gr".
 */
public class Location implements Parcelable {
    /**
     * Primitive doubles: a value missing from the JSON leaves 0.0, which cannot be told apart from
     * a real zero coordinate.
     */
    private double lat;
    private double lng;
    private String address;
    private String city;
    private String country;

    public Location() {
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    protected Location(Parcel in) {
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.address = in.readString();
        this.city = in.readString();
        this.country = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The doubles go first, so any change of order here must be mirrored in the parcel
        // constructor, or every later string is read from the wrong place.
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.country);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
