/*
 * Collects what the user reports about a venue (id, name, free text, the chosen report entries and
 * the distance) and parcels it. Unlike the server models, the app builds it through the public
 * constructor.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A problem report about a venue. distance is in meters, -1 when unknown.
 */
public class Report implements Parcelable {
    private String venueId;
    private String venueName;
    private String message;
    private List<String> reports;
    private float distance;

    /**
     * Takes an ArrayList and stores it without copying, so later changes to the caller's list show
     * through getReports.
     */
    public Report(String venueId, String venueName, String message, ArrayList<String> reports, float distance) {
        this.venueId = venueId;
        this.venueName = venueName;
        this.message = message;
        this.reports = reports;
        this.distance = distance;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getVenueName() {
        return venueName;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getReports() {
        return reports;
    }

    public float getDistance() {
        return distance;
    }

    protected Report(Parcel in) {
        this.venueId = in.readString();
        this.venueName = in.readString();
        this.message = in.readString();
        // createStringArrayList builds a new ArrayList, so the restored Report no longer shares
        // the caller's list; a null list written by writeStringList comes back as null.
        this.reports = in.createStringArrayList();
        this.distance = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.venueId);
        dest.writeString(this.venueName);
        dest.writeString(this.message);
        dest.writeStringList(this.reports);
        // Written last as a float, so the -1 for an unknown distance survives the round trip
        // unchanged.
        dest.writeFloat(this.distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel source) {
            return new Report(source);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };
}
