/*
 * Holds one bank's details as mapped from JSON keys such as bank_name and daily_limit, and can be
 * flattened to a Parcel and rebuilt from it. writeToParcel and the Parcel constructor walk the
 * same ten fields in the same order, so the two methods only work as a pair.
 */
package com.solnotor.gezi.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bank implements Parcelable {
	@Expose
	@SerializedName("bank_name")
	public String     bankName;

	@Expose
	@SerializedName("month_limit")
	public int        monthLimit;

	@Expose
	@SerializedName("capital_mode")
	public String     capitalMode;

	@Expose
	@SerializedName("bank_logo")
	public String     bankLogo;

	@Expose
	@SerializedName("bank_serial")
	public String     bankSerial;

	@Expose
	@SerializedName("daily_limit")
	public int        dailyLimit;

	@Expose
	@SerializedName("sum_limit")
	public int        sumLimit;

	@Expose
	@SerializedName("bank_account")
	public String     bankAccount;

	@Expose
	@SerializedName("trade_account")
	public String     tradeAccount;

	@Expose
	@SerializedName("display_num")
	public int        displayNum;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence of strings and ints is the parcel layout; moving or adding a field here
		// without the same change in Bank(Parcel) shifts every later read onto the wrong value.
		dest.writeString(this.bankName);
		dest.writeInt(this.monthLimit);
		dest.writeString(this.capitalMode);
		dest.writeString(this.bankLogo);
		dest.writeString(this.bankSerial);
		dest.writeInt(this.dailyLimit);
		dest.writeInt(this.sumLimit);
		dest.writeString(this.bankAccount);
		dest.writeString(this.tradeAccount);
		dest.writeInt(this.displayNum);
	}

	public Bank() {
	}

	/**
	 * Reads back in write order. A null string written earlier comes back as null, while the int
	 * fields have no null form and stay 0 when Gson finds no value for them.
	 */
	protected Bank(Parcel in) {
		this.bankName = in.readString();
		this.monthLimit = in.readInt();
		this.capitalMode = in.readString();
		this.bankLogo = in.readString();
		this.bankSerial = in.readString();
		this.dailyLimit = in.readInt();
		this.sumLimit = in.readInt();
		this.bankAccount = in.readString();
		this.tradeAccount = in.readString();
		this.displayNum = in.readInt();
	}

	public static final Parcelable.Creator<Bank> CREATOR = new Parcelable.Creator<Bank>() {
		@Override
		public Bank createFromParcel(Parcel source) {
			return new Bank(source);
		}

		@Override
		public Bank[] newArray(int size) {
			return new Bank[size];
		}
	};
}
