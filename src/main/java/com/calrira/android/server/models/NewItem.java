/*
 * Holds one news entry for display and parcels it as title and description strings, createdOn as a
 * long, then the image string, read back in the same order.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One news entry. description is HTML; image is a URL and may be null or empty.
 */
public class NewItem implements Parcelable {
    private String title;
    private String description;
    private Date createdOn;
    /**
     * writeString and readString keep null as null and an empty string as empty, so both cases
     * survive a parcel round trip.
     */
    private String image;

    public NewItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public String getImage() {
        return image;
    }

    protected NewItem(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        // -1 stands for a null Date, as in Reservation.
        long tmpCreatedOn = in.readLong();
        this.createdOn = tmpCreatedOn == -1 ? null : new Date(tmpCreatedOn);
        this.image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        // Any non-null date keeps its exact millisecond value; for example, a createdOn of 1000 ms
        // is restored as one second after the 1970 epoch.
        dest.writeLong(this.createdOn != null ? this.createdOn.getTime() : -1);
        dest.writeString(this.image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NewItem> CREATOR = new Parcelable.Creator<NewItem>() {
        @Override
        public NewItem createFromParcel(Parcel source) {
            return new NewItem(source);
        }

        @Override
        public NewItem[] newArray(int size) {
            return new NewItem[size];
        }
    };
}
