package com.solnotor.gezi.api.entity;

import java.io.Serializable;

import unnamed.yn;
import unnamed.yp;

/**
 * Serializable rather than Parcelable. Fields are private and exposed only through getters, with
 * no setters.
 */
public class RegularTrade implements Serializable {
	@yn
	@yp(a = "aip_id")
	private String  mAipId;

	@yn
	@yp(a = "aip_detail_url")
	private String  mAipDetailUrl;

	@yn
	@yp(a = "invest_name")
	private String  mName;

	@yn
	@yp(a = "apply_sum")
	private String  mAmount;

	@yn
	@yp(a = "kkdate_desc")
	private String  mWithholdingDateDesc;

	@yn
	@yp(a = "next_kkdate_stamp")
	private long    mNextWithholdingTimestamp;

	@yn
	@yp(a = "next_kkdate")
	private String  mNextWithholdingDate;

	@yn
	@yp(a = "delay_count")
	private int     delay;

	@yn
	@yp(a = "is_active")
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

	/**
	 * Kept as a long; stays 0 when the field is absent.
	 */
	public long getNextWithholdingTimeStamp() {
		return mNextWithholdingTimestamp;
	}

	public String getDetailUrl() {
		return mAipDetailUrl;
	}

	/**
	 * Kept as an int; stays 0 when the field is absent.
	 */
	public int getDelay() {
		return delay;
	}

	/**
	 * Defaults to false when the field is absent.
	 */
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
