/*
 * Pairs a Client with a token string in a Parcelable; writeToParcel writes the client first and
 * the token second, and the Parcel constructor reads them in that order, using Client's class
 * loader for the nested object.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenClient implements Parcelable {

    private Client client;
    private String token;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.client, 0);
        dest.writeString(this.token);
    }

    /**
     * Leaves both fields null; with no setters, getClient and getToken return null unless the
     * object comes from a Parcel.
     */
    public TokenClient() {
    }

    protected TokenClient(Parcel in) {
        this.client = in.readParcelable(Client.class.getClassLoader());
        this.token = in.readString();
    }

    public Client getClient() {
        return client;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TokenClient> CREATOR = new Parcelable.Creator<TokenClient>() {
        @Override
        public TokenClient createFromParcel(Parcel source) {
            return new TokenClient(source);
        }

        @Override
        public TokenClient[] newArray(int size) {
            return new TokenClient[size];
        }
    };
}
