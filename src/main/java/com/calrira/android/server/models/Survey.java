/*
 * Holds one survey for a venue, with its identifiers, display names, an ordered list of
 * SurveyQuestion and a completed flag, as a Parcelable with getters only. The question list is
 * parceled through SurveyQuestion.CREATOR, so each question's own write and read order must also
 * stay in step. Fields are written and read in declaration order.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Survey implements Parcelable {

    private String _id;

    private String surveyId;

    private String completionId;

    private String clientId;

    private String venueId;

    private List<SurveyQuestion> questions;

    private String survey_name;

    private String venue_name;

    private String venue_country;

    private boolean completed_survey;

    public String get_id() {
        return _id;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getCompletionId() {
        return completionId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getVenueId() {
        return venueId;
    }

    public List<SurveyQuestion> getQuestions() {
        return questions;
    }

    public String getSurvey_name() {
        return survey_name;
    }

    public String getVenue_name() {
        return venue_name;
    }

    public String getVenue_country() {
        return venue_country;
    }

    public boolean isCompleted_survey() {
        return completed_survey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.surveyId);
        dest.writeString(this.completionId);
        dest.writeString(this.clientId);
        dest.writeString(this.venueId);
        // writeTypedList writes the size then each question; a null list is written as -1 and
        // comes back as null, while an empty list comes back empty.
        dest.writeTypedList(this.questions);
        dest.writeString(this.survey_name);
        dest.writeString(this.venue_name);
        dest.writeString(this.venue_country);
        // The boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.completed_survey ? (byte) 1 : (byte) 0);
    }

    public Survey() {
    }

    protected Survey(Parcel in) {
        this._id = in.readString();
        this.surveyId = in.readString();
        this.completionId = in.readString();
        this.clientId = in.readString();
        this.venueId = in.readString();
        // Builds a new ArrayList through SurveyQuestion.CREATOR, replacing questions rather than
        // appending to it.
        this.questions = in.createTypedArrayList(SurveyQuestion.CREATOR);
        this.survey_name = in.readString();
        this.venue_name = in.readString();
        this.venue_country = in.readString();
        this.completed_survey = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Survey> CREATOR = new Parcelable.Creator<Survey>() {
        @Override
        public Survey createFromParcel(Parcel source) {
            return new Survey(source);
        }

        @Override
        public Survey[] newArray(int size) {
            return new Survey[size];
        }
    };
}
