/*
 * Models a venue with contact details, music types, timetable and announcements, and carries it
 * across Parcels. Announcements are paired by index with announcementsValidDays, whose entries
 * hold one flag string per weekday; isValidFor reads a flag, and the today helpers apply it with
 * the current Calendar day. getValidAnnouncementsForToday builds and keeps validAnnouncements,
 * which is also parcelled, so a rebuilt copy returns the stored list instead of recomputing it.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Place implements Parcelable {
    private String _id;
    private String name;
    private Location location;
    private List<String> musicTypes = new ArrayList<>();
    private String description;
    private String email;
    private String phone;
    private String facebookUrl;
    /**
     * Gson maps the JSON key timeTable onto this field; the other fields use their own names as
     * keys.
     */
    @SerializedName("timeTable")
    private List<TimeTableObject> timetable = new ArrayList<>();
    private List<String> announcements = new ArrayList<>();
    /**
     * Entry i lists the weekdays on which announcement i applies, one element per day starting
     * with Sunday at index 0.
     */
    private List<ParcelableArrayList> announcementsValidDays = new ArrayList<>();
    private List<String> filters;
    private boolean alcoholFree = false;

    /**
     * Cache for getValidAnnouncementsForToday; it stays null until that method or the Parcel
     * constructor sets it.
     */
    private List<String> validAnnouncements;

    public Place() {
    }

    public List<String> getFilters() {
        return filters;
    }

    // day is a Calendar.DAY_OF_WEEK value; each entry holds "1" for the days the announcement is valid
    public boolean isValidFor(int position, int day) {
        // Example: Tuesday is DAY_OF_WEEK 3, so index 2 of the entry is checked; a position or day
        // outside the lists throws IndexOutOfBoundsException.
        return announcementsValidDays.get(position).get(day - 1).equals("1");
    }

    public boolean isValidForToday(int position) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return isValidFor(position, today);
    }

    public boolean hasAnnouncementsForToDay() {
        // Returns false when either list is null or empty, so the loop below never runs on missing
        // data.
        if (announcementsValidDays == null || announcementsValidDays.isEmpty() || announcements == null || announcements.isEmpty())
            return false;
        boolean valid = false;
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Stops at the first entry valid today; how many entries are checked follows
        // announcementsValidDays, not announcements.
        for (int i = 0; i < announcementsValidDays.size(); i++) {
            if (isValidFor(i, today)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    public List<String> getValidAnnouncementsForToday() {
        // Once built, the list is reused, so calls on a later day return the same announcements
        // for as long as this instance lives.
        if (validAnnouncements != null)
            return validAnnouncements;
        validAnnouncements = new ArrayList<>();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Walks announcements by index and expects announcementsValidDays to have at least as many
        // entries.
        for (int i = 0; i < this.announcements.size(); i++) {
            if (isValidFor(i, today)) {
                validAnnouncements.add(this.announcements.get(i));
            }
        }
        return validAnnouncements;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public List<String> getMusicTypes() {
        return musicTypes;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public List<TimeTableObject> getTimetable() {
        return timetable;
    }

    public List<String> getAnnouncements() {
        return announcements;
    }

    public List<ParcelableArrayList> getAnnouncementsValidDays() {
        return announcementsValidDays;
    }

    public boolean isAlcoholFree() {
        return alcoholFree;
    }

    public List<String> getValidAnnouncements() {
        return validAnnouncements;
    }

    protected Place(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.musicTypes = in.createStringArrayList();
        this.description = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.facebookUrl = in.readString();
        this.timetable = in.createTypedArrayList(TimeTableObject.CREATOR);
        this.announcements = in.createStringArrayList();
        this.announcementsValidDays = in.createTypedArrayList(ParcelableArrayList.CREATOR);
        this.filters = in.createStringArrayList();
        // Booleans travel as one byte, 1 for true and 0 for false, matching the write below.
        this.alcoholFree = in.readByte() != 0;
        this.validAnnouncements = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor; adding or moving a field on one
        // side only would shift every later read.
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeParcelable(this.location, flags);
        dest.writeStringList(this.musicTypes);
        dest.writeString(this.description);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.facebookUrl);
        dest.writeTypedList(this.timetable);
        dest.writeStringList(this.announcements);
        dest.writeTypedList(this.announcementsValidDays);
        dest.writeStringList(this.filters);
        dest.writeByte(this.alcoholFree ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.validAnnouncements);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
