/*
 * Holds one reservation as a Parcelable and is nested inside ReservationResult and State. Fields
 * are filled either through the no-argument constructor plus setters, or by the Parcel
 * constructor, which must read values in exactly the order writeToParcel writes them. Two getters
 * supply defaults for missing values: getType stores "vieno" into the field on first call when
 * type is null, while getCurrency returns "€" without storing it.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Reservation implements Parcelable {

    private String _id;

    private String displayId;

    private String clientId;

    private Date createdOn;

    private Date validUntil;

    private Boolean unreserved;

    private PlaceInReservation venue;

    private String price;

    private String currency;

    private String type;

    private VienoType vieno_type;

    private int version;

    public Reservation() {
    }

    public String getDisplayId() {
        return displayId;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Writes the default back into the field, so after the first call a later writeToParcel sends
     * "vieno" rather than null.
     */
    public String getType() {
        if (type == null) {
            type = "vieno";
        }
        return type;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public VienoType getVieno_type() {
        return vieno_type;
    }

    /**
     * Unlike getType this leaves currency null, so parceling still writes null and the rebuilt
     * copy falls back to "€" again.
     */
    public String getCurrency() {
        return currency != null ? currency : "€";
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Boolean getUnreserved() {
        return unreserved;
    }

    public void setUnreserved(Boolean unreserved) {
        this.unreserved = unreserved;
    }

    public PlaceInReservation getVenue() {
        return venue;
    }

    public void setVenue(PlaceInReservation venue) {
        this.venue = venue;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.displayId);
        dest.writeString(this.clientId);
        // A null date is encoded as -1 and decoded back to null by the Parcel constructor; any
        // other value is epoch milliseconds, so 0 becomes a Date at the epoch.
        dest.writeLong(this.createdOn != null ? this.createdOn.getTime() : -1);
        dest.writeLong(this.validUntil != null ? this.validUntil.getTime() : -1);
        // writeValue keeps a null Boolean distinct from false, which a plain byte could not.
        dest.writeValue(this.unreserved);
        dest.writeParcelable(this.venue, flags);
        dest.writeString(this.price);
        dest.writeString(this.currency);
        dest.writeString(this.type);
        dest.writeParcelable(this.vieno_type, flags);
        dest.writeInt(this.version);
    }

    protected Reservation(Parcel in) {
        this._id = in.readString();
        this.displayId = in.readString();
        this.clientId = in.readString();
        long tmpCreatedOn = in.readLong();
        this.createdOn = tmpCreatedOn == -1 ? null : new Date(tmpCreatedOn);
        long tmpValidUntil = in.readLong();
        this.validUntil = tmpValidUntil == -1 ? null : new Date(tmpValidUntil);
        // readValue returns Object, hence the cast; a null written above comes back as null.
        this.unreserved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.venue = in.readParcelable(PlaceInReservation.class.getClassLoader());
        this.price = in.readString();
        this.currency = in.readString();
        this.type = in.readString();
        this.vieno_type = in.readParcelable(VienoType.class.getClassLoader());
        this.version = in.readInt();
    }

    public static final Parcelable.Creator<Reservation> CREATOR = new Parcelable.Creator<Reservation>() {
        @Override
        public Reservation createFromParcel(Parcel source) {
            return new Reservation(source);
        }

        @Override
        public Reservation[] newArray(int size) {
            return new Reservation[size];
        }
    };
}
