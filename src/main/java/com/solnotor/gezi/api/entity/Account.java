package com.solnotor.gezi.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the account steps: the application id after the card check, and the token that sets
 * the pay password after the account is opened.
 */
public class Account implements Parcelable {
    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("token")
    public String token;

    public Account() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.token);
    }

    protected Account(Parcel in) {
        this.id = in.readString();
        this.token = in.readString();
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
