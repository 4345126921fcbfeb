/*
 * Holds a single token string from a JSON response and parcels it as that one string, so the
 * Parcel constructor reads back exactly what writeToParcel wrote.
 */
package com.solnotor.gezi.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SMS implements Parcelable {
	@Expose
	@SerializedName("token")
	public String token;

	public SMS() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.token);
	}

	protected SMS(Parcel in) {
		// A null token is written and read back as null.
		this.token = in.readString();
	}

	public static final Parcelable.Creator<SMS> CREATOR = new Parcelable.Creator<SMS>() {
		@Override
		public SMS createFromParcel(Parcel source) {
			return new SMS(source);
		}

		@Override
		public SMS[] newArray(int size) {
			return new SMS[size];
		}
	};
}
