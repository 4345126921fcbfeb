package com.solnotor.gezi.api.body;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the card binding steps. It is filled page by page (card, then phone and
 * application id, then SMS code) and handed on between the pages as a parcel.
 */
public class AccountBody implements Parcelable {
    @Expose
    @SerializedName("bank_account")
    public String bankAccount;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("id_number")
    public String idNumber;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("account_id")
    public String accountId;

    @Expose
    @SerializedName("sms_code")
    public String smsCode;

    public AccountBody() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bankAccount);
        dest.writeString(this.name);
        dest.writeString(this.idNumber);
        dest.writeString(this.phone);
        dest.writeString(this.accountId);
        dest.writeString(this.smsCode);
    }

    protected AccountBody(Parcel in) {
        this.bankAccount = in.readString();
        this.name = in.readString();
        this.idNumber = in.readString();
        this.phone = in.readString();
        this.accountId = in.readString();
        this.smsCode = in.readString();
    }

    public static final Parcelable.Creator<AccountBody> CREATOR = new Parcelable.Creator<AccountBody>() {
        @Override
        public AccountBody createFromParcel(Parcel source) {
            return new AccountBody(source);
        }

        @Override
        public AccountBody[] newArray(int size) {
            return new AccountBody[size];
        }
    };
}
