/*
 * Holds a user's state: an id, an unused reservation, a completion flag, client details, the last
 * completion id and a completed reservation. It can be passed between Android components as a
 * Parcelable.
 */
package com.calrira.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrira.android.server.models.Client;
import com.calrira.android.server.models.Reservation;

public class User implements Parcelable {

    private String UserId;
    private Reservation unusedReservation;
    /**
     * Boxed so it can be null. It starts false, and writeValue/readValue carry a null value
     * through a parcel.
     */
    private Boolean completed = false;
    private Client client;
    private String lastCompletionId;
    private Reservation completeReservation;

    public User() {

    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    /**
     * True whenever an unused reservation is set; completeReservation does not count.
     */
    public boolean hasReservation() {
        return unusedReservation != null;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public Reservation getUnusedReservation() {
        return unusedReservation;
    }

    public void setUnusedReservation(Reservation unusedReservation) {
        this.unusedReservation = unusedReservation;
    }

    public void setLastCompletionId(String completionId) {
        this.lastCompletionId = completionId;
    }

    public String getLastCompletionId() {
        return lastCompletionId;
    }

    public void setCompleteReservation(Reservation completedReservation) {
        this.completeReservation = completedReservation;
    }

    public Reservation getCompleteReservation() {
        return completeReservation;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes UserId, unusedReservation, completed and client in this order. The Parcel
        // constructor reads them back in the same order, so a field added here must be added there
        // at the same position.
        dest.writeString(this.UserId);
        dest.writeParcelable(this.unusedReservation, 0);
        dest.writeValue(this.completed);
        dest.writeParcelable(this.client,0);
    }

    protected User(Parcel in) {
        this.UserId = in.readString();
        // Each nested Parcelable is read with its own class's loader so the framework can find its
        // CREATOR.
        this.unusedReservation = in.readParcelable(Reservation.class.getClassLoader());
        this.completed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.client = in.readParcelable(Client.class.getClassLoader());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
