/*
 * Carries the obsolete flag the server reports and parcels it as a single byte: 1 for true and 0
 * for false, read back by testing for non-zero.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tells whether this app version is too old for the server.
 */
public class ApiVersion implements Parcelable {
    private boolean obsolete;

    /**
     * Gson or CREATOR fill obsolete; an instance left alone reports false, the boolean default.
     */
    public ApiVersion() {
    }

    public boolean isObsolete() {
        return obsolete;
    }

    protected ApiVersion(Parcel in) {
        this.obsolete = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.obsolete ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ApiVersion> CREATOR = new Parcelable.Creator<ApiVersion>() {
        @Override
        public ApiVersion createFromParcel(Parcel source) {
            return new ApiVersion(source);
        }

        @Override
        public ApiVersion[] newArray(int size) {
            return new ApiVersion[size];
        }
    };
}
