/*
 * Holds the login response: user identifiers, a risk rating, several on/off account flags, the
 * gesture settings and two nested objects for customer and user info. Gson fills it from JSON by
 * the serialized names, and Parcelable lets it be handed between Android components. The parcel
 * layout follows the order in writeToParcel, not the order in which the fields are declared, and
 * the Parcel constructor mirrors that order.
 */
package com.solnotor.gezi.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Login implements Parcelable {
	@Expose
	@SerializedName("user_id")
	public int          userId;

	@Expose
	@SerializedName("risk_ability")
	public int          riskAbility;

	@Expose
	@SerializedName("new_user")
	public boolean      newUser;

	@Expose
	@SerializedName("risk_ability_desc")
	public String       riskAbilityDesc;

	@Expose
	@SerializedName("email_verified")
	public boolean      emailVerified;

	@Expose
	@SerializedName("created")
	public String       created;

	@Expose
	@SerializedName("set_pay_pass")
	public boolean      setPayPass;

	@Expose
	@SerializedName("last_update")
	public String       lastUpdate;

	@Expose
	@SerializedName("id")
	public String       loginId;

	/**
	 * The nested user info is written with writeParcelable, so its type must be Parcelable for
	 * this class to compile.
	 */
	@Expose
	@SerializedName("user_info")
	public User.UserInfoEntity userInfo;

	@Expose
	@SerializedName("open_account")
	public boolean      openAccount;

	@Expose
	@SerializedName("set_login_pass")
	public boolean      setLoginPass;

	@Expose
	@SerializedName("customer_info")
	public CustomerInfo customerInfo;

	@Expose
	@SerializedName("open_gesture_pass")
	public boolean      openGesturePass;

	@Expose
	@SerializedName("open_finger_unlock")
	public boolean      openFingerUnlock;

	@Expose
	@SerializedName("gesture_password")
	public String       gesturePassword;

	public Login() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in this fixed order, starting with setLoginPass. It differs from
		// declaration order, so a new field must go into the same slot both here and in
		// Login(Parcel).
		dest.writeByte(this.setLoginPass ? (byte) 1 : (byte) 0);
		dest.writeInt(this.riskAbility);
		dest.writeByte(this.setPayPass ? (byte) 1 : (byte) 0);
		dest.writeString(this.riskAbilityDesc);
		dest.writeString(this.loginId);
		dest.writeInt(this.userId);
		dest.writeByte(this.emailVerified ? (byte) 1 : (byte) 0);
		dest.writeByte(this.newUser ? (byte) 1 : (byte) 0);
		dest.writeString(this.created);
		dest.writeString(this.lastUpdate);
		dest.writeByte(this.openFingerUnlock ? (byte) 1 : (byte) 0);
		dest.writeByte(this.openAccount ? (byte) 1 : (byte) 0);
		dest.writeByte(this.openGesturePass ? (byte) 1 : (byte) 0);
		dest.writeString(this.gesturePassword);
		// writeParcelable also records each nested object's class name and handles null, so a
		// missing customer or user info comes back as null.
		dest.writeParcelable(this.customerInfo, 0);
		dest.writeParcelable(this.userInfo, 0);
	}

	protected Login(Parcel in) {
		this.setLoginPass = in.readByte() != 0;
		this.riskAbility = in.readInt();
		this.setPayPass = in.readByte() != 0;
		this.riskAbilityDesc = in.readString();
		this.loginId = in.readString();
		this.userId = in.readInt();
		this.emailVerified = in.readByte() != 0;
		this.newUser = in.readByte() != 0;
		this.created = in.readString();
		this.lastUpdate = in.readString();
		this.openFingerUnlock = in.readByte() != 0;
		this.openAccount = in.readByte() != 0;
		this.openGesturePass = in.readByte() != 0;
		this.gesturePassword = in.readString();
		// The class loader lets readParcelable find the nested class named in the parcel and call
		// its CREATOR.
		this.customerInfo = in.readParcelable(CustomerInfo.class.getClassLoader());
		this.userInfo = in.readParcelable(User.UserInfoEntity.class.getClassLoader());
	}

	public static final Parcelable.Creator<Login> CREATOR = new Parcelable.Creator<Login>() {
		@Override
		public Login createFromParcel(Parcel source) {
			return new Login(source);
		}

		@Override
		public Login[] newArray(int size) {
			return new Login[size];
		}
	};
}
