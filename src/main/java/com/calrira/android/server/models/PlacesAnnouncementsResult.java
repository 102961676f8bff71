/*
 * Wraps a list of Announcement objects for Parcel transfer: writeToParcel writes them as a typed
 * list, and the protected constructor rebuilds them with Announcement.CREATOR.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlacesAnnouncementsResult implements Parcelable {
    /**
     * Null on a new instance; a null list survives the Parcel round trip as null.
     */
    private List<Announcement> announcements;

    public List<Announcement> getAnnouncements() {
        return announcements;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.announcements);
    }

    public PlacesAnnouncementsResult() {
    }

    protected PlacesAnnouncementsResult(Parcel in) {
        // createTypedArrayList returns a new ArrayList, so the rebuilt list does not share storage
        // with the one that was written.
        this.announcements = in.createTypedArrayList(Announcement.CREATOR);
    }

    public static final Parcelable.Creator<PlacesAnnouncementsResult> CREATOR = new Parcelable.Creator<PlacesAnnouncementsResult>() {
        @Override
        public PlacesAnnouncementsResult createFromParcel(Parcel source) {
            return new PlacesAnnouncementsResult(source);
        }

        @Override
        public PlacesAnnouncementsResult[] newArray(int size) {
            return new PlacesAnnouncementsResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
