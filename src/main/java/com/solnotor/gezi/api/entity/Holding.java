/*
 * Describes a user's holdings snapshot mapped from JSON: totals and income as strings, counts and
 * state as ints, plus nested product and regular-trade lists. It is Parcelable so it can cross
 * component boundaries. Products are written as typed Parcelables and rebuilt through
 * Product.CREATOR, while regular trades, which are only Serializable, travel as generic list
 * values. Write order and read order must stay identical.
 */
package com.solnotor.gezi.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Holding implements Parcelable {
	@Expose
	@SerializedName("user_id")
	public int               userId;

	@Expose
	@SerializedName("account_id")
	public String            accountId;

	/**
	 * Money-like values are kept as the strings the server sends; nothing in this class parses
	 * them.
	 */
	@Expose
	@SerializedName("total_capital")
	public String            totalCapital;

	@Expose
	@SerializedName("last_income")
	public String            lastIncome;

	@Expose
	@SerializedName("total_income")
	public String            totalIncome;

	@Expose
	@SerializedName("income_unit")
	public String            incomeUnit;

	@Expose
	@SerializedName("confirm_amount")
	public String            confirmAmount;

	@Expose
	@SerializedName("state")
	public int               state;

	@Expose
	@SerializedName("assets_count")
	public int               assetsCount;

	@Expose
	@SerializedName("created")
	public String            created;

	@Expose
	@SerializedName("income_date")
	public String            incomeDate;

	/**
	 * Each product carries its own nested positions, so parcelling a Holding parcels the whole
	 * tree below it.
	 */
	@Expose
	@SerializedName("products")
	public List<Product>     products;

	/**
	 * The JSON key is regular, not the field name.
	 */
	@Expose
	@SerializedName("regular")
	public List<RegularTrade> regularTrades;

	public Holding() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.userId);
		dest.writeString(this.accountId);
		dest.writeString(this.totalCapital);
		dest.writeString(this.lastIncome);
		dest.writeString(this.totalIncome);
		dest.writeString(this.incomeUnit);
		dest.writeString(this.confirmAmount);
		dest.writeInt(this.state);
		dest.writeInt(this.assetsCount);
		dest.writeString(this.created);
		dest.writeString(this.incomeDate);
		// writeTypedList writes only each product's fields, with no class name per item, which is
		// why the reader has to name Product.CREATOR explicitly.
		dest.writeTypedList(this.products);
		// The regular trades are Serializable; writeList keeps a null list null for readArrayList.
		dest.writeList(this.regularTrades);
	}

	/**
	 * Reads mirror writeToParcel field by field, with products and regular trades last.
	 * Product.CREATOR rebuilds each product.
	 */
	protected Holding(Parcel in) {
		this.userId = in.readInt();
		this.accountId = in.readString();
		this.totalCapital = in.readString();
		this.lastIncome = in.readString();
		this.totalIncome = in.readString();
		this.incomeUnit = in.readString();
		this.confirmAmount = in.readString();
		this.state = in.readInt();
		this.assetsCount = in.readInt();
		this.created = in.readString();
		this.incomeDate = in.readString();
		this.products = in.createTypedArrayList(Product.CREATOR);
		this.regularTrades = in.readArrayList(RegularTrade.class.getClassLoader());
	}

	public static final Parcelable.Creator<Holding> CREATOR = new Parcelable.Creator<Holding>() {
		@Override
		public Holding createFromParcel(Parcel source) {
			return new Holding(source);
		}

		@Override
		public Holding[] newArray(int size) {
			return new Holding[size];
		}
	};
}
