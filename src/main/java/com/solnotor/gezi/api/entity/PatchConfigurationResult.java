/*
 * Wraps the list of patch configurations that the server sends under the JSON key android, and
 * parcels that list as typed Parcelables. Each PatchConfiguration carries two version strings, a
 * patch URL, a timestamp, an md5 string and a debug flag, plus two small checks that callers can
 * query. Both classes write and read their fields in one fixed order.
 */
package com.solnotor.gezi.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PatchConfigurationResult implements Parcelable {
	@Expose
	@SerializedName("android")
	public List<PatchConfiguration> patchConfigurations;

	/**
	 * The no-arg constructor is protected, so code outside this package and its subclasses cannot
	 * create an empty result with new.
	 */
	protected PatchConfigurationResult() {
	}

	protected PatchConfigurationResult(Parcel in) {
		// createTypedArrayList builds each item through PatchConfiguration.CREATOR, pairing with
		// the writeTypedList call in writeToParcel.
		this.patchConfigurations = in.createTypedArrayList(PatchConfiguration.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.patchConfigurations);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "PatchConfigurationResult{" +
				"android=" + patchConfigurations +
				'}';
	}

	public static class PatchConfiguration implements Parcelable {
		@Expose
		@SerializedName("version_to_patch")
		public String                               versionToPatch;

		@Expose
		@SerializedName("version")
		public String                               version;

		@Expose
		@SerializedName("patch_url")
		public String                               patchUrl;

		@Expose
		@SerializedName("timestamp")
		public long                                 timestamp;

		@Expose
		@SerializedName("md5")
		public String                               md5;

		@Expose
		@SerializedName("debug")
		public boolean                              debug;

		 protected PatchConfiguration(Parcel in) {
			 this.versionToPatch = in.readString();
			 this.version = in.readString();
			 this.patchUrl = in.readString();
			 // The timestamp is a long, so readLong must sit between the patchUrl and md5 reads,
			 // exactly where writeLong sits in writeToParcel.
			 this.timestamp = in.readLong();
			 this.md5 = in.readString();
			 this.debug = in.readByte() != 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.versionToPatch);
			dest.writeString(this.version);
			dest.writeString(this.patchUrl);
			dest.writeLong(this.timestamp);
			dest.writeString(this.md5);
			dest.writeByte(this.debug ? (byte) 1 : (byte) 0);
		}

		public static final Parcelable.Creator<PatchConfiguration> CREATOR = new Parcelable.Creator<PatchConfiguration>() {
			@Override
			public PatchConfiguration createFromParcel(Parcel source) {
				return new PatchConfiguration(source);
			}

			@Override
			public PatchConfiguration[] newArray(int size) {
				return new PatchConfiguration[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Prints every field, including patchUrl and md5. The outer toString embeds the list,
		 * which prints each entry through this method.
		 */
		@Override
		public String toString() {
			return "PatchConfiguration{" +
					"versionToPatch='" + versionToPatch + '\'' +
					", version='" + version + '\'' +
					", patchUrl='" + patchUrl + '\'' +
					", timestamp=" + timestamp +
					", md5='" + md5 + '\'' +
					", debug=" + debug +
					'}';
		}

		/**
		 * Only positive values count as a real timestamp. For example, 0 (the value left when the
		 * JSON has no timestamp) and any negative value give false, while 1 gives true.
		 */
		public boolean hasTimestamp() {
			return timestamp > 0;
		}

		// Always false in this build.
		public boolean isForced() {
			return false;
		}
	}

  	public static final Parcelable.Creator<PatchConfigurationResult> CREATOR = new Parcelable.Creator<PatchConfigurationResult>() {
  		@Override
  		public PatchConfigurationResult createFromParcel(Parcel source) {
  			return new PatchConfigurationResult(source);
  		}

  		@Override
  		public PatchConfigurationResult[] newArray(int size) {
  			return new PatchConfigurationResult[size];
  		}
  	};
}
