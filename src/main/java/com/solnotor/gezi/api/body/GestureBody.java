/*
 * Carries a gesture password and two on/off switches as a JSON request body. It can also be
 * written to a Parcel and rebuilt from it, so Android can pass the same object between components;
 * both directions use the same field order.
 */
package com.solnotor.gezi.api.body;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GestureBody implements Parcelable {
    @Expose
    @SerializedName("gesture_password")
    public String gesturePassword;

    @Expose
    @SerializedName("open_gesture_pass")
    public boolean openGesturePass;

    @Expose
    @SerializedName("open_finger_unlock")
    public boolean openFingerUnlock;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gesturePassword);
        // Booleans travel as one byte each, 1 for true and 0 for false; the Parcel constructor
        // turns any non-zero byte back into true.
        dest.writeByte(this.openGesturePass ? (byte) 1 : (byte) 0);
        dest.writeByte(this.openFingerUnlock ? (byte) 1 : (byte) 0);
    }

    public GestureBody() {
    }

    protected GestureBody(Parcel in) {
        this.gesturePassword = in.readString();
        this.openGesturePass = in.readByte() != 0;
        this.openFingerUnlock = in.readByte() != 0;
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels a GestureBody; newArray only
     * sizes an empty array.
     */
    public static final Parcelable.Creator<GestureBody> CREATOR = new Parcelable.Creator<GestureBody>() {
        @Override
        public GestureBody createFromParcel(Parcel source) {
            return new GestureBody(source);
        }

        @Override
        public GestureBody[] newArray(int size) {
            return new GestureBody[size];
        }
    };
}
