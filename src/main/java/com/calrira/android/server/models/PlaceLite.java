/*
 * A reduced venue record used in lists, carrying the id, location, counts, listing flags, photos,
 * filters and a distance that callers set. getCoverPhoto and getFallbackCoverPhoto derive image
 * URLs from photos or _id. writeToParcel and the Parcel constructor must keep the same field
 * order, which differs from the declaration order: distance comes right after frinksCount.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlaceLite implements Parcelable {
    private String _id;
    private String name;
    private Location location;
    /**
     * Carried in the Parcel; setFrinksCount lets callers change it after loading.
     */
    private int frinksCount;
    private boolean alcoholFree = false;
    private boolean onlyListing = false;
    private boolean listingClaimedByUser = false;
    private int revisitIn;
    private List<PlaceVienoType> vieno_types;
    private List<String> photos;
    private List<String> filters;

    public PlaceLite() {
    }

    public void setListingClaimedByUser(boolean listingClaimedByUser) {
        this.listingClaimedByUser = listingClaimedByUser;
    }

    public boolean isListingClaimedByUser() {
        return listingClaimedByUser;
    }

    public boolean isOnlyListing() {
        return onlyListing;
    }

    public List<String> getFilters() {
        return filters;
    }

    public int getRevisitIn() {
        return revisitIn;
    }

    public List<PlaceVienoType> getVieno_types() {
        return vieno_types;
    }

    /**
     * Defaults to 0 until setDistance is called, and is carried in the Parcel like the other
     * fields.
     */
    private float distance = 0;

    public void setFrinksCount(int frinksCount) {
        this.frinksCount = frinksCount;
    }

    public Location getLocation() {
        return location;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public int getFrinksCount() {
        return frinksCount;
    }

    public float getDistance() {
        return distance;
    }

    public boolean isAlcoholFree() {
        return alcoholFree;
    }

    public List<String> getPhotos() {
        return photos;
    }

    /**
     * Uses a URL built from _id when there is no usable first photo, or no photo list.
     */
    public String getCoverPhoto() {
        // Example: with _id abc and an empty photos list, the result is the storage URL for abc
        // ending in /0.
        if (photos == null || photos.size() == 0 || photos.get(0) == null || photos.get(0).isEmpty()) {
            return "https://storage.example/biz/" + _id + "/0";
        } else {
            return photos.get(0);
        }
    }

    public String getFallbackCoverPhoto() {
        // Needs a non-empty photos list whose first URL contains a slash; for x/y/5 it cuts at the
        // last slash and returns x/y/0.
        String first = photos.get(0);
        first = first.substring(0, first.lastIndexOf('/'));
        return first + "/0";
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    protected PlaceLite(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.frinksCount = in.readInt();
        this.distance = in.readFloat();
        // Flags are stored as bytes: any nonzero byte reads as true, and writeToParcel writes 1 or
        // 0.
        this.alcoholFree = in.readByte() != 0;
        this.revisitIn = in.readInt();
        this.vieno_types = in.createTypedArrayList(PlaceVienoType.CREATOR);
        this.photos = in.createStringArrayList();
        // onlyListing and listingClaimedByUser come after photos in the stream, the same order
        // writeToParcel uses.
        this.onlyListing = in.readByte() != 0;
        this.listingClaimedByUser = in.readByte() != 0;
        this.filters = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added at the same position here and in the Parcel constructor, or
        // every later value is misread.
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeParcelable(this.location, flags);
        dest.writeInt(this.frinksCount);
        dest.writeFloat(this.distance);
        dest.writeByte(this.alcoholFree ? (byte) 1 : (byte) 0);
        dest.writeInt(this.revisitIn);
        dest.writeTypedList(this.vieno_types);
        dest.writeStringList(this.photos);
        dest.writeByte(this.onlyListing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.listingClaimedByUser ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.filters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlaceLite> CREATOR = new Parcelable.Creator<PlaceLite>() {
        @Override
        public PlaceLite createFromParcel(Parcel source) {
            return new PlaceLite(source);
        }

        @Override
        public PlaceLite[] newArray(int size) {
            return new PlaceLite[size];
        }
    };
}
