/*
 * Holds the venue data shown with a reservation and carries it across Parcels in a fixed field
 * order shared by the Parcel constructor and writeToParcel. Beyond its getters, it converts the
 * stored coordinates into an android.location.Location and picks a cover image URL, either the
 * first photo or one built from _id.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PlaceInReservation implements Parcelable {
    /**
     * Starts as "-1", so getCoverPhoto builds its URL from that value when no id has been set.
     */
    private String _id = "-1";
    private String name;
    private Location location;
    private String phone;
    private String description;
    private List<String> photos = new ArrayList<>();
    private String facebookUrl;
    private List<String> filters;

    public PlaceInReservation() {
    }

    public List<String> getFilters() {
        return filters;
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public android.location.Location getGpsLocation() {
        // Uses an empty provider name and copies only latitude and longitude; location must be
        // non-null here.
        android.location.Location gpsLocation = new android.location.Location("");
        gpsLocation.setLatitude(location.getLat());
        gpsLocation.setLongitude(location.getLng());
        return gpsLocation;
    }

    public String getFacebook() {
        return facebookUrl;
    }

    public String getCoverPhoto() {
        // Falls back to a storage URL made from _id and ending in /0 when the list is empty or its
        // first entry is null or empty; unlike PlaceLite, photos itself must be non-null here.
        if (photos.size() == 0 || photos.get(0) == null || photos.get(0).isEmpty()) {
            return "https://storage.example/biz/" + _id + "/0";
        } else {
            return photos.get(0);
        }
    }

    public String getFallbackCoverPhoto() {
        // Replaces the last path segment of the first photo with 0, so a/b/3 becomes a/b/0; this
        // needs at least one photo whose URL contains a slash.
        String first = photos.get(0);
        first = first.substring(0, first.lastIndexOf('/'));
        return first + "/0";
    }

    protected PlaceInReservation(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.description = in.readString();
        this.phone = in.readString();
        this.photos = in.createStringArrayList();
        this.facebookUrl = in.readString();
        this.filters = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeParcelable(this.location, flags);
        dest.writeString(this.description);
        dest.writeString(this.phone);
        dest.writeStringList(this.photos);
        dest.writeString(this.facebookUrl);
        dest.writeStringList(this.filters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlaceInReservation> CREATOR = new Parcelable.Creator<PlaceInReservation>() {
        @Override
        public PlaceInReservation createFromParcel(Parcel source) {
            return new PlaceInReservation(source);
        }

        @Override
        public PlaceInReservation[] newArray(int size) {
            return new PlaceInReservation[size];
        }
    };
}
