/*
 * Holds a set of PlaceLite entries with display flags, a total frinks count and a country, and
 * carries them across Parcels. places and showAlcoholFilter can be replaced through setters, while
 * showFilters, totalFrinksCount and country have no setters in this class. The Parcel constructor
 * and writeToParcel keep the same five-value order.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlacesResult implements Parcelable {
    private List<PlaceLite> places;
    /**
     * Both flags default to false and totalFrinksCount to 0 when nothing sets them.
     */
    private boolean showAlcoholFilter = false;
    private boolean showFilters = false;
    private int totalFrinksCount = 0;
    private String country;

    public PlacesResult() {

    }

    public String getCountry() {
        return country;
    }

    public int getTotalFrinksCount() {
        return totalFrinksCount;
    }

    public List<PlaceLite> getPlaces() {
        return places;
    }

    public void setPlaces(List<PlaceLite> places) {
        this.places = places;
    }

    public boolean isShowAlcoholFilter() {
        return showAlcoholFilter;
    }

    public void setShowAlcoholFilter(boolean showAlcoholFilter) {
        this.showAlcoholFilter = showAlcoholFilter;
    }

    public boolean isShowFilters() {
        return showFilters;
    }

    protected PlacesResult(Parcel in) {
        // Each PlaceLite is rebuilt through its CREATOR; a null list written by writeToParcel
        // comes back as null.
        this.places = in.createTypedArrayList(PlaceLite.CREATOR);
        this.showAlcoholFilter = in.readByte() != 0;
        this.showFilters = in.readByte() != 0;
        this.totalFrinksCount = in.readInt();
        this.country = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.places);
        dest.writeByte(this.showAlcoholFilter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showFilters ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totalFrinksCount);
        dest.writeString(this.country);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlacesResult> CREATOR = new Parcelable.Creator<PlacesResult>() {
        @Override
        public PlacesResult createFromParcel(Parcel source) {
            return new PlacesResult(source);
        }

        @Override
        public PlacesResult[] newArray(int size) {
            return new PlacesResult[size];
        }
    };
}
