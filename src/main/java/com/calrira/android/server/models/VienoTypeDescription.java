/*
 * Holds a type, a default text and a list of ingredients, and carries them through Android
 * parcelling in the order type, default text, ingredients.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VienoTypeDescription implements Parcelable {
    private String type;
    private String default_text;
    private List<String> ingredients;

    /**
     * Leaves all three fields null.
     */
    public VienoTypeDescription() {}

    public List<String> getIngredients() {
        return ingredients;
    }

    public String getType() {
        return type;
    }

    public String getDefault_text() {
        return default_text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.default_text);
        // A null list is written as a null marker, and createStringArrayList then returns null, so
        // null survives the round trip.
        dest.writeStringList(this.ingredients);
    }

    /**
     * Reads in the order writeToParcel wrote.
     */
    protected VienoTypeDescription(Parcel in) {
        this.type = in.readString();
        this.default_text = in.readString();
        this.ingredients = in.createStringArrayList();
    }

    public static final Creator<VienoTypeDescription> CREATOR = new Creator<VienoTypeDescription>() {
        @Override
        public VienoTypeDescription createFromParcel(Parcel source) {
            return new VienoTypeDescription(source);
        }

        @Override
        public VienoTypeDescription[] newArray(int size) {
            return new VienoTypeDescription[size];
        }
    };
}
