/*
 * Holds two counters, completionCount and barsCount, as a Parcelable; writeToParcel writes them as
 * two ints in that order and the Parcel constructor reads them back in the same order, so the two
 * must change together.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Stats implements Parcelable {

    private int completionCount;
    private int barsCount;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.completionCount);
        dest.writeInt(this.barsCount);
    }

    /**
     * Leaves both counts at zero; with no setters, only the Parcel constructor gives them other
     * values.
     */
    public Stats() {
    }

    protected Stats(Parcel in) {
        this.completionCount = in.readInt();
        this.barsCount = in.readInt();
    }

    public int getCompletionCount() {
        return completionCount;
    }

    public int getBarsCount() {
        return barsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Stats> CREATOR = new Parcelable.Creator<Stats>() {
        @Override
        public Stats createFromParcel(Parcel source) {
            return new Stats(source);
        }

        @Override
        public Stats[] newArray(int size) {
            return new Stats[size];
        }
    };
}
