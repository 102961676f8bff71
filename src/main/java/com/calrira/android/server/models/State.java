/*
 * Bundles one snapshot, a bid, reservation, completion, client, API version, two counters, a URL
 * string and a like-button flag, into a Parcelable. The Parcel constructor reads in the same order
 * writeToParcel writes, which differs from field declaration order: both counters come right after
 * completion, before client. Bid, reservation, completion, client, completionCount and api have
 * setters; barsCount, shakerUrl and showLikeButton have none and get values only from the Parcel
 * constructor.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class State implements Parcelable {

    private Bid bid;
    private Reservation reservation;
    private Completion completion;
    private int completionCount;
    private Client client;
    private ApiVersion api;
    private int barsCount;
    private String shakerUrl;
    /**
     * Stays false for objects built with the no-argument constructor; the Parcel constructor
     * overwrites it, and a null that was written comes back as null.
     */
    private Boolean showLikeButton = false;

    public State(){
    }

    protected State(Parcel in) {
        this.bid = in.readParcelable(Bid.class.getClassLoader());
        this.reservation = in.readParcelable(Reservation.class.getClassLoader());
        this.completion = in.readParcelable(Completion.class.getClassLoader());
        this.completionCount = in.readInt();
        // Read before client because writeToParcel writes barsCount right after completionCount;
        // swapping either side alone misaligns every later field.
        this.barsCount = in.readInt();
        this.client = in.readParcelable(Client.class.getClassLoader());
        this.api = in.readParcelable(ApiVersion.class.getClassLoader());
        this.shakerUrl = in.readString();
        this.showLikeButton = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public Boolean getShowLikeButton() {
        return showLikeButton;
    }

    public Bid getBid() {
        return bid;
    }

    public void setBid(Bid bid) {
        this.bid = bid;
    }

    public Reservation getReservation() {
        return reservation;
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    public Completion getCompletion() {
        return completion;
    }

    public void setCompletion(Completion completion) {
        this.completion = completion;
    }

    public int getCompletionCount() {
        return completionCount;
    }

    public void setCompletionCount(int completionCount) {
        this.completionCount = completionCount;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public ApiVersion getApi() {
        return api;
    }

    public void setApi(ApiVersion api) {
        this.api = api;
    }

    public int getBarsCount() {
        return barsCount;
    }

    public String getShakerUrl() {
        return shakerUrl;
    }

    public boolean isShaker() {
        // True only when shakerUrl is exactly "shaker", case included; any other string gives
        // false.
        return shakerUrl.equals("shaker");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.bid, flags);
        dest.writeParcelable(this.reservation, flags);
        dest.writeParcelable(this.completion, flags);
        dest.writeInt(this.completionCount);
        dest.writeInt(this.barsCount);
        dest.writeParcelable(this.client, flags);
        dest.writeParcelable(this.api, flags);
        dest.writeString(this.shakerUrl);
        dest.writeValue(this.showLikeButton);
    }

    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        @Override
        public State createFromParcel(Parcel source) {
            return new State(source);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
