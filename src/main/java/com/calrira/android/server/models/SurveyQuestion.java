/*
 * Holds one survey question, its id, type, question text, a list of answer strings, a status and a
 * number, parceled for use inside Survey's question list. Only num has a setter. writeToParcel
 * writes status after question and before num, unlike declaration order, and the Parcel
 * constructor mirrors that order exactly.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SurveyQuestion implements Parcelable {

    private String _id;
    private String type;
    private List<String> answers;
    private String question;
    private int num;
    private String status;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getStatus() {
        return status;
    }

    public String get_id() {
        return _id;
    }

    public String getType() {
        return type;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public String getQuestion() {
        return question;
    }

    public SurveyQuestion() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.type);
        // writeStringList records the count then each string; a null list reads back as null
        // through createStringArrayList, and null entries stay null.
        dest.writeStringList(this.answers);
        dest.writeString(this.question);
        dest.writeString(this.status);
        dest.writeInt(this.num);
    }

    protected SurveyQuestion(Parcel in) {
        this._id = in.readString();
        this.type = in.readString();
        this.answers = in.createStringArrayList();
        this.question = in.readString();
        this.status = in.readString();
        this.num = in.readInt();
    }

    public static final Parcelable.Creator<SurveyQuestion> CREATOR = new Parcelable.Creator<SurveyQuestion>() {
        @Override
        public SurveyQuestion createFromParcel(Parcel source) {
            return new SurveyQuestion(source);
        }

        @Override
        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };
}
