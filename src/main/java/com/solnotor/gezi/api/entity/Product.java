/*
 * Models one product inside a holding, with name, type and capital strings, a list of colour
 * fragments and a list of position details; each detail can carry prompt messages. All three
 * classes are Parcelable and read their fields back in the order they were written. Product sends
 * its positions through writeList, so each Detail is written as a generic Parcelable value and
 * rebuilt with Detail's class loader. Detail, in turn, sends its prompts as a typed list rebuilt
 * through Prompt.CREATOR.
 */
package com.solnotor.gezi.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Product implements Parcelable {
	@Expose
	@SerializedName("product_id")
	public String        productId;

	@Expose
	@SerializedName("total_capital")
	public String        totalCapital;

	@Expose
	@SerializedName("product_name")
	public String        productName;

	@Expose
	@SerializedName("product_type")
	public String        productType;

	/**
	 * The JSON key is color_frag; the strings are kept exactly as given.
	 */
	@Expose
	@SerializedName("color_frag")
	public List<String>  colorFrags;

	@Expose
	@SerializedName("positions")
	public List<Detail>  positions;

	public Product() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The four strings come first and in this order, then the colour fragments. The Parcel
		// constructor reads them in the same sequence before the positions list.
		dest.writeString(this.productId);
		dest.writeString(this.totalCapital);
		dest.writeString(this.productName);
		dest.writeString(this.productType);
		// writeStringList handles a null list, and createStringArrayList in the constructor
		// returns null for it.
		dest.writeStringList(this.colorFrags);
		// Unlike writeTypedList, writeList stores each Detail with its type tag, so the reader
		// must use readList rather than createTypedArrayList.
		dest.writeList(this.positions);
	}

	protected Product(Parcel in) {
		this.productId = in.readString();
		this.totalCapital = in.readString();
		this.productName = in.readString();
		this.productType = in.readString();
		this.colorFrags = in.createStringArrayList();
		// The list is created here before readList fills it, so positions is never null after
		// unparcelling, unlike colorFrags, which may come back null.
		this.positions = new ArrayList<Detail>();
		// Detail's class loader lets readList resolve the Detail class recorded with each item.
		in.readList(this.positions, Detail.class.getClassLoader());
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		@Override
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};

	/**
	 * One position within a product, held as seventeen strings from JSON plus a list of prompts.
	 */
	public static class Detail implements Parcelable {
		@Expose
		@SerializedName("account_id")
		public String       accountId;

		@Expose
		@SerializedName("fund_name")
		public String       fundName;

		@Expose
		@SerializedName("share_balance")
		public String       shareBalance;

		@Expose
		@SerializedName("detail_url")
		public String       detailUrl;

		@Expose
		@SerializedName("product_type")
		public String       productType;

		@Expose
		@SerializedName("product_id")
		public String       productId;

		@Expose
		@SerializedName("confirm_order")
		public String       confirmOrder;

		@Expose
		@SerializedName("fund_code")
		public String       fundCode;

		@Expose
		@SerializedName("total_income")
		public String       totalIncome;

		@Expose
		@SerializedName("income_unit")
		public String       incomeUnit;

		@Expose
		@SerializedName("position_id")
		public String       positionId;

		@Expose
		@SerializedName("last_date")
		public String       lastDate;

		@Expose
		@SerializedName("confirm_amount")
		public String       confirmAmount;

		@Expose
		@SerializedName("last_income")
		public String       lastIncome;

		@Expose
		@SerializedName("product_name")
		public String       productName;

		@Expose
		@SerializedName("total_capital")
		public String       totalCapital;

		/**
		 * Written last with writeTypedList and read last with createTypedArrayList, so a null list
		 * stays null across the round trip.
		 */
		@Expose
		@SerializedName("prompt")
		public List<Prompt> prompts;

		@Expose
		@SerializedName("income_date")
		public String       incomeDate;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.accountId);
			dest.writeString(this.fundName);
			dest.writeString(this.shareBalance);
			dest.writeString(this.detailUrl);
			dest.writeString(this.productType);
			dest.writeString(this.productId);
			dest.writeString(this.confirmOrder);
			dest.writeString(this.fundCode);
			dest.writeString(this.totalIncome);
			dest.writeString(this.incomeUnit);
			dest.writeString(this.positionId);
			dest.writeString(this.lastDate);
			dest.writeString(this.confirmAmount);
			dest.writeString(this.lastIncome);
			dest.writeString(this.productName);
			dest.writeString(this.totalCapital);
			dest.writeString(this.incomeDate);
			dest.writeTypedList(this.prompts);
		}

		public Detail() {
		}

		/**
		 * Seventeen strings are read in exactly the write order, then the prompts list. A new field
		 * must go in at the same position on both sides.
		 */
		protected Detail(Parcel in) {
			this.accountId = in.readString();
			this.fundName = in.readString();
			this.shareBalance = in.readString();
			this.detailUrl = in.readString();
			this.productType = in.readString();
			this.productId = in.readString();
			this.confirmOrder = in.readString();
			this.fundCode = in.readString();
			this.totalIncome = in.readString();
			this.incomeUnit = in.readString();
			this.positionId = in.readString();
			this.lastDate = in.readString();
			this.confirmAmount = in.readString();
			this.lastIncome = in.readString();
			this.productName = in.readString();
			this.totalCapital = in.readString();
			this.incomeDate = in.readString();
			this.prompts = in.createTypedArrayList(Prompt.CREATOR);
		}

		public static final Parcelable.Creator<Detail> CREATOR = new Parcelable.Creator<Detail>() {
			@Override
			public Detail createFromParcel(Parcel source) {
				return new Detail(source);
			}

			@Override
			public Detail[] newArray(int size) {
				return new Detail[size];
			}
		};
	}

	/**
	 * A short image-and-message pair attached to a position, keyed img and msg in JSON.
	 */
	public static class Prompt implements Parcelable {
		@Expose
		@SerializedName("img")
		public String image;

		@Expose
		@SerializedName("msg")
		public String message;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Image is written before message, matching the two reads in Prompt(Parcel).
			dest.writeString(this.image);
			dest.writeString(this.message);
		}

		/**
		 * The only constructor takes a Parcel and is protected, so there is no public way to build
		 * an empty Prompt with new.
		 */
		protected Prompt(Parcel in) {
			this.image = in.readString();
			this.message = in.readString();
		}

		public static final Parcelable.Creator<Prompt> CREATOR = new Parcelable.Creator<Prompt>() {
			@Override
			public Prompt createFromParcel(Parcel source) {
				return new Prompt(source);
			}

			@Override
			public Prompt[] newArray(int size) {
				return new Prompt[size];
			}
		};
	}
}
