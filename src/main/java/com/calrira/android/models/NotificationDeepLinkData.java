/*
 * Carries a notification deep link's route, venue id and venue photo between Android components as
 * a Parcelable. There are no setters, so within this class the fields get values only from the
 * Parcel constructor; the public constructor leaves all three null.
 */
package com.calrira.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationDeepLinkData implements Parcelable{

    private String route;
    private String venueId;
    private String venuePhoto;

    public NotificationDeepLinkData() {
    }

    public String getRoute() {
        return route;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getVenuePhoto() {
        return venuePhoto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (route, venueId, venuePhoto) must match the read order in the Parcel
        // constructor. A null string written here reads back as null.
        dest.writeString(this.route);
        dest.writeString(this.venueId);
        dest.writeString(this.venuePhoto);
    }

    protected NotificationDeepLinkData(Parcel in) {
        this.route = in.readString();
        this.venueId = in.readString();
        this.venuePhoto = in.readString();
    }

    public static final Creator<NotificationDeepLinkData> CREATOR = new Creator<NotificationDeepLinkData>() {
        @Override
        public NotificationDeepLinkData createFromParcel(Parcel source) {
            return new NotificationDeepLinkData(source);
        }

        @Override
        public NotificationDeepLinkData[] newArray(int size) {
            return new NotificationDeepLinkData[size];
        }
    };
}
