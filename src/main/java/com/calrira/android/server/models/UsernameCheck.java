/*
 * Carries one nullable Boolean saying whether a username exists, as a Parcelable with no setter.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UsernameCheck implements Parcelable {

    private Boolean usernameExists;

    public Boolean getUsernameExists() {
        return usernameExists;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps three states, true, false and null, and readValue in the Parcel
        // constructor returns them unchanged, so callers of getUsernameExists must handle null
        // before unboxing.
        dest.writeValue(this.usernameExists);
    }

    public UsernameCheck() {
    }

    protected UsernameCheck(Parcel in) {
        this.usernameExists = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<UsernameCheck> CREATOR = new Parcelable.Creator<UsernameCheck>() {
        @Override
        public UsernameCheck createFromParcel(Parcel source) {
            return new UsernameCheck(source);
        }

        @Override
        public UsernameCheck[] newArray(int size) {
            return new UsernameCheck[size];
        }
    };
}
