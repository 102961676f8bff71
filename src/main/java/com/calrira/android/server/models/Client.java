/*
 * Holds the signed-in account as Gson maps it from the server and moves it between screens as a
 * parcel. Strings and booleans go in as plain values, lastKnownLocation as a nested Parcelable,
 * and the remaining nested parts through Java serialization. setLastKnownLocation is the only
 * mutator; every other field is set by deserialization. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so a new field must be added at the same place in
 * both.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The signed-in account as the server returns it. details, provider and notifications travel in a
 * parcel as Serializable.
 */
public class Client implements Parcelable {
    /**
     * Keeps the underscore name so Gson matches the JSON key by field name alone.
     */
    private String _id;
    private ClientDetails details;
    private LastKnownLocation lastKnownLocation;
    private boolean verified;
    private boolean incompleteProfile;
    private boolean registered;
    private String registrationId;
    private Provider provider;
    private Notifications notifications;
    private String createdOn;

    public Client() {
    }

    public String get_id() {
        return _id;
    }

    public ClientDetails getDetails() {
        return details;
    }

    public LastKnownLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    /**
     * Replaces the stored position after the Client is built; the new value is what the next
     * writeToParcel carries.
     */
    public void setLastKnownLocation(LastKnownLocation lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
    }

    public boolean getVerified() {
        return verified;
    }

    public boolean getIncompleteProfile() {
        return incompleteProfile;
    }

    /**
     * True when this sign-in created the account.
     */
    public boolean getRegistered() {
        return registered;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public Provider getProvider() {
        return provider;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    /**
     * ISO-8601 text as the server sends it.
     */
    public String getCreatedOn() {
        return createdOn;
    }

    /**
     * How the account signed up: "facebook" or "email".
     */
    public static class Provider implements Serializable {
        private String type;

        public String getType() {
            return type;
        }
    }

    /**
     * Holds the general flag only, and is Serializable so writeSerializable can put it in the
     * parcel.
     */
    public static class Notifications implements Serializable {
        private boolean general;

        public boolean getGeneral() {
            return general;
        }
    }

    protected Client(Parcel in) {
        this._id = in.readString();
        // readSerializable returns Object, so each serialized part is cast back; if the write
        // order changes, the cast fails with ClassCastException.
        this.details = (ClientDetails) in.readSerializable();
        this.lastKnownLocation = in.readParcelable(LastKnownLocation.class.getClassLoader());
        // Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        this.verified = in.readByte() != 0;
        this.incompleteProfile = in.readByte() != 0;
        this.registered = in.readByte() != 0;
        this.registrationId = in.readString();
        this.provider = (Provider) in.readSerializable();
        this.notifications = (Notifications) in.readSerializable();
        this.createdOn = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeSerializable(this.details);
        dest.writeParcelable(this.lastKnownLocation, flags);
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
        dest.writeByte(this.incompleteProfile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.registered ? (byte) 1 : (byte) 0);
        dest.writeString(this.registrationId);
        dest.writeSerializable(this.provider);
        dest.writeSerializable(this.notifications);
        dest.writeString(this.createdOn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel source) {
            return new Client(source);
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
}
