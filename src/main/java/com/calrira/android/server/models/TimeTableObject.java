/*
 * Holds one opening span of a venue and parcels it as an int day followed by the open and close
 * strings. CalendarDaysHelper uses day directly as an index into its seven-entry array, so the
 * value must stay within 0 to 6.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One opening of a venue: day 0 is Sunday to 6 Saturday (the order of announcementsValidDays),
 * open and close are "HH:mm".
 */
public class TimeTableObject implements Parcelable {
    /**
     * Not range-checked here: any int from the JSON is stored as it is and parcelled unchanged.
     */
    private int day;
    private String open;
    private String close;

    public TimeTableObject() {
    }

    public int getDay() {
        return day;
    }

    public String getOpen() {
        return open;
    }

    public String getClose() {
        return close;
    }

    protected TimeTableObject(Parcel in) {
        this.day = in.readInt();
        // open and close stay as text, so a span past midnight such as 18:00 to 02:00 keeps close
        // earlier than open.
        this.open = in.readString();
        this.close = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.day);
        dest.writeString(this.open);
        dest.writeString(this.close);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TimeTableObject> CREATOR = new Parcelable.Creator<TimeTableObject>() {
        @Override
        public TimeTableObject createFromParcel(Parcel source) {
            return new TimeTableObject(source);
        }

        @Override
        public TimeTableObject[] newArray(int size) {
            return new TimeTableObject[size];
        }
    };
}
