/*
 * Holds one regular trade entry from JSON: ids, a detail URL, a name, an amount, withholding date
 * text and timestamp, a delay count and an active flag. Fields are private and exposed only
 * through getters, so Gson sets them by reflection. The class is Serializable rather than
 * Parcelable, which is why Holding parcels a list of these as generic values.
 */
package com.solnotor.gezi.api.entity;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegularTrade implements Serializable {
	@Expose
	@SerializedName("aip_id")
	private String  mAipId;

	@Expose
	@SerializedName("aip_detail_url")
	private String  mAipDetailUrl;

	@Expose
	@SerializedName("invest_name")
	private String  mName;

	@Expose
	@SerializedName("apply_sum")
	private String  mAmount;

	@Expose
	@SerializedName("kkdate_desc")
	private String  mWithholdingDateDesc;

	/**
	 * This long sits next to the string form in mNextWithholdingDate; the two come from separate
	 * JSON keys and are never checked against each other.
	 */
	@Expose
	@SerializedName("next_kkdate_stamp")
	private long    mNextWithholdingTimestamp;

	@Expose
	@SerializedName("next_kkdate")
	private String  mNextWithholdingDate;

	@Expose
	@SerializedName("delay_count")
	private int     delay;

	@Expose
	@SerializedName("is_active")
	private boolean active;

	public String getAipId() {
		return mAipId;
	}

	public String getName() {
		return mName;
	}

	public String getAmount() {
		return mAmount;
	}

	public String getWithholdingDateDescription() {
		return mWithholdingDateDesc;
	}

	public String getNextWithholdingDate() {
		return mNextWithholdingDate;
	}

	public long getNextWithholdingTimeStamp() {
		return mNextWithholdingTimestamp;
	}

	public String getDetailUrl() {
		return mAipDetailUrl;
	}

	public int getDelay() {
		return delay;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public String toString() {
		return "RegularTrade{" +
				"mAipId='" + mAipId + '\'' +
				", mAipDetailUrl='" + mAipDetailUrl + '\'' +
				", mName='" + mName + '\'' +
				", mAmount='" + mAmount + '\'' +
				", mWithholdingDateDesc='" + mWithholdingDateDesc + '\'' +
				", mNextWithholdingTimestamp=" + mNextWithholdingTimestamp +
				", mNextWithholdingDate='" + mNextWithholdingDate + '\'' +
				", delay=" + delay +
				", active=" + active +
				'}';
	}
}
