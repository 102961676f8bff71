/*
 * Wraps one Report for Parcel transfer, writing it as a nested Parcelable and reading it back with
 * Report's class loader so that its CREATOR can be found.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportResult implements Parcelable {
    private Report report;

    public Report getReport() {
        return report;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the Report's class name before its data, and readParcelable uses
        // that name on the other side; a null report comes back as null.
        dest.writeParcelable(this.report, 0);
    }

    public ReportResult() {
    }

    protected ReportResult(Parcel in) {
        this.report = in.readParcelable(Report.class.getClassLoader());
    }

    public static final Parcelable.Creator<ReportResult> CREATOR = new Parcelable.Creator<ReportResult>() {
        @Override
        public ReportResult createFromParcel(Parcel source) {
            return new ReportResult(source);
        }

        @Override
        public ReportResult[] newArray(int size) {
            return new ReportResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
