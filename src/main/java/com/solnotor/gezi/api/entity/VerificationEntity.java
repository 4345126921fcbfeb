/*
 * Holds the time and url values returned by AuthService's SMS and voice code requests; Gson fills
 * it, and it can pass between Android components as a Parcelable.
 */
package com.solnotor.gezi.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 验证码
 */
public class VerificationEntity implements Parcelable {
    @Expose
    @SerializedName("time")
    public int time;
    @Expose
    @SerializedName("url")
    public String url;

    /**
     * The only constructor reads an int and then a string, the order writeToParcel writes them;
     * reordering either side would misassign the values.
     */
    protected VerificationEntity(Parcel in) {
        this.time = in.readInt();
        this.url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.time);
        dest.writeString(this.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VerificationEntity> CREATOR = new Parcelable.Creator<VerificationEntity>() {
        @Override
        public VerificationEntity createFromParcel(Parcel source) {
            return new VerificationEntity(source);
        }

        @Override
        public VerificationEntity[] newArray(int size) {
            return new VerificationEntity[size];
        }
    };

    /**
     * url is printed under the label imageUrl.
     */
    @Override
    public String toString() {
        return "VerificationEntity{" +
                "time=" + time +
                ", imageUrl='" + url + '\'' +
                '}';
    }
}
