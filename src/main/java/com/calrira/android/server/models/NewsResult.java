/*
 * Wraps a list of NewItem objects for Parcel transfer: writeToParcel writes the list as a typed
 * list, and the protected constructor rebuilds it with NewItem.CREATOR, so both sides must keep
 * the typed-list form.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NewsResult implements Parcelable {
    /**
     * Null on a new instance; a null list written to the Parcel comes back as null rather than as
     * an empty list.
     */
    private List<NewItem> news;

    public List<NewItem> getNews() {
        return news;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.news);
    }

    public NewsResult() {
    }

    protected NewsResult(Parcel in) {
        this.news = in.createTypedArrayList(NewItem.CREATOR);
    }

    public static final Parcelable.Creator<NewsResult> CREATOR = new Parcelable.Creator<NewsResult>() {
        @Override
        public NewsResult createFromParcel(Parcel source) {
            return new NewsResult(source);
        }

        @Override
        public NewsResult[] newArray(int size) {
            return new NewsResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
