/*
 * Wraps a list of Completion objects for Parcel transfer: the list is written as a typed list and
 * rebuilt with Completion.CREATOR, and it is the only state this class keeps.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PreviousFrinksResult implements Parcelable {
    /**
     * Null on a new instance; a null list is kept as null through a Parcel round trip.
     */
    private List<Completion> previousFrinks;

    public List<Completion> getPreviousFrinks() {
        return previousFrinks;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.previousFrinks);
    }

    public PreviousFrinksResult() {
    }

    protected PreviousFrinksResult(Parcel in) {
        this.previousFrinks = in.createTypedArrayList(Completion.CREATOR);
    }

    /**
     * createFromParcel hands the Parcel to the protected constructor, which reads the list from
     * the current position.
     */
    public static final Parcelable.Creator<PreviousFrinksResult> CREATOR = new Parcelable.Creator<PreviousFrinksResult>() {
        @Override
        public PreviousFrinksResult createFromParcel(Parcel source) {
            return new PreviousFrinksResult(source);
        }

        @Override
        public PreviousFrinksResult[] newArray(int size) {
            return new PreviousFrinksResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
