/*
 * Wraps a single VienoType so it can pass through Android parcelling as one value.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VienoTypeResult implements Parcelable {
    private VienoType vieno_type;

    public VienoTypeResult() {}

    public VienoType getVieno_type() {
        return vieno_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nests the VienoType's own parcel form, which the constructor below reads back through
        // VienoType's class loader; a null vieno_type is written and read back as null.
        dest.writeParcelable(this.vieno_type, flags);
    }

    protected VienoTypeResult(Parcel in) {
        this.vieno_type = in.readParcelable(VienoType.class.getClassLoader());
    }

    public static final Creator<VienoTypeResult> CREATOR = new Creator<VienoTypeResult>() {
        @Override
        public VienoTypeResult createFromParcel(Parcel source) {
            return new VienoTypeResult(source);
        }

        @Override
        public VienoTypeResult[] newArray(int size) {
            return new VienoTypeResult[size];
        }
    };
}
