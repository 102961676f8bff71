/*
 * Describes one priced type offered by a place, with an id, price, name and active flag, and
 * carries it across Parcels. The Parcel constructor reads the four values in the order
 * writeToParcel writes them.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceVienoType implements Parcelable {
    private String _id;
    private double price;
    private String name;
    /**
     * Defaults to true when nothing else sets it.
     */
    private boolean active = true;

    public PlaceVienoType(){

    }

    public String get_id() {
        return _id;
    }

    public double getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    protected PlaceVienoType(Parcel in) {
        this._id = in.readString();
        this.price = in.readDouble();
        this.name = in.readString();
        // Turns the byte written below back into the boolean; any nonzero byte reads as true.
        this.active = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PlaceVienoType> CREATOR = new Parcelable.Creator<PlaceVienoType>() {
        @Override
        public PlaceVienoType createFromParcel(Parcel source) {
            return new PlaceVienoType(source);
        }

        @Override
        public PlaceVienoType[] newArray(int size) {
            return new PlaceVienoType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeDouble(this.price);
        dest.writeString(this.name);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
    }
}
