/*
 * Holds a customer's identity card and name as read from JSON, and parcels them as two strings,
 * identity card first and then name.
 */
package com.solnotor.gezi.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerInfo implements Parcelable {
	@Expose
	@SerializedName("identity_card")
	public String identityCard;

	@Expose
	@SerializedName("customer_name")
	public String customerName;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.identityCard);
		dest.writeString(this.customerName);
	}

	public CustomerInfo() {
	}

	/**
	 * The read order must match writeToParcel exactly; since both fields are plain strings,
	 * swapping these two lines would silently put the name in identityCard and the card in
	 * customerName.
	 */
	protected CustomerInfo(Parcel in) {
		this.identityCard = in.readString();
		this.customerName = in.readString();
	}

	public static final Parcelable.Creator<CustomerInfo> CREATOR = new Parcelable.Creator<CustomerInfo>() {
		@Override
		public CustomerInfo createFromParcel(Parcel source) {
			return new CustomerInfo(source);
		}

		@Override
		public CustomerInfo[] newArray(int size) {
			return new CustomerInfo[size];
		}
	};
}
