/*
 * Wraps a single Survey for parceling; the nested survey is written with its class name, so the
 * Parcel constructor needs Survey's class loader to rebuild it, and a null survey reads back as
 * null.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyResult implements Parcelable {

    private Survey survey;

    public Survey getSurvey() {
        return survey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.survey, flags);
    }

    /**
     * Leaves survey null; getSurvey returns null until the object is rebuilt from a Parcel.
     */
    public SurveyResult() {
    }

    protected SurveyResult(Parcel in) {
        this.survey = in.readParcelable(Survey.class.getClassLoader());
    }

    public static final Parcelable.Creator<SurveyResult> CREATOR = new Parcelable.Creator<SurveyResult>() {
        @Override
        public SurveyResult createFromParcel(Parcel source) {
            return new SurveyResult(source);
        }

        @Override
        public SurveyResult[] newArray(int size) {
            return new SurveyResult[size];
        }
    };
}
