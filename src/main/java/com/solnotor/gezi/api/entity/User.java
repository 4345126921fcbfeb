/*
 * Holds a user's account and profile data as Gson-mapped public fields and moves it between
 * Android components as a Parcelable; UserService returns it from user/profile. Gson fills each
 * field from the JSON key named in its @SerializedName, and the two nested entities arrive as JSON
 * objects. For parcels, writeToParcel and the Parcel constructor together form one layout: each
 * class writes its fields in a fixed order and reads them back in that same order. The nested
 * entities travel through writeParcelable and their own CREATOR, and booleans travel as one byte,
 * 1 or 0.
 */
package com.solnotor.gezi.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 登陆信息
 */
public class User implements Parcelable {

    @Expose
    @SerializedName("set_login_pass")
    public boolean setLoginPass; //是否设置登录密码
    @Expose
    @SerializedName("risk_ability")
    public int riskAbility; //风险评测
    @Expose
    @SerializedName("set_pay_pass")
    public boolean setPayPass; //是否设置交易密码
    @Expose
    @SerializedName("risk_ability_desc")
    public String riskAbilityDesc; //风险评测描述
    @Expose
    @SerializedName("last_update")
    public String lastUpdate; //最后更新时间
    @Expose
    @SerializedName("id")
    public String id; //用户ID
    /**
     * This user_id is numeric, while UserInfoEntity.userId is a String, so a non-numeric user_id
     * in this object makes Gson throw while parsing.
     */
    @Expose
    @SerializedName("user_id")
    public int userId;
    @Expose
    @SerializedName("user_info")
    public UserInfoEntity userInfo; //用户详细信息
    @Expose
    @SerializedName("email_verified")
    public boolean emailVerified;
    @Expose
    @SerializedName("created")
    public String created; //创建时间
    @Expose
    @SerializedName("gesture_password")
    public String gesturePassword; //手势
    @Expose
    @SerializedName("open_finger_unlock")
    public boolean openFingerUnlock; //指纹解锁

    /**
     * 是否开通账户
     */
    @Expose
    @SerializedName("open_account")
    public boolean openAccount;

    @Expose
    @SerializedName("customer_info")
    public CustomerInfoEntity customerInfo;

    /**
     * 是否打开手势密码
     */
    @Expose
    @SerializedName("open_gesture_pass")
    public boolean openGesturePass;
    /**
     * 已绑卡数
     */
    @Expose
    @SerializedName("bank_num")
    public int bankNum;
    /**
     * 积分
     */
    @Expose
    @SerializedName("points")
    public int points;


    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the parcel layout and must match the Parcel constructor field
        // for field; swapping, say, the riskAbility and userId writes would still read back two
        // ints but give each field the other's value.
        dest.writeByte(this.setLoginPass ? (byte) 1 : (byte) 0);
        dest.writeInt(this.riskAbility);
        dest.writeByte(this.setPayPass ? (byte) 1 : (byte) 0);
        dest.writeString(this.riskAbilityDesc);
        dest.writeString(this.lastUpdate);
        dest.writeString(this.id);
        dest.writeInt(this.userId);
        // writeParcelable stores the class name before the contents, or a null marker, so a null
        // userInfo comes back as null.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeByte(this.emailVerified ? (byte) 1 : (byte) 0);
        dest.writeString(this.created);
        dest.writeString(this.gesturePassword);
        dest.writeByte(this.openFingerUnlock ? (byte) 1 : (byte) 0);
        dest.writeByte(this.openAccount ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.customerInfo, flags);
        dest.writeByte(this.openGesturePass ? (byte) 1 : (byte) 0);
        dest.writeInt(this.bankNum);
        dest.writeInt(this.points);
    }

    /**
     * Gson uses this no-arg constructor to create the object before it sets fields from JSON.
     */
    public User() {
    }

    /**
     * Called by CREATOR; it reads in exactly the order writeToParcel wrote.
     */
    protected User(Parcel in) {
        // Any nonzero byte reads as true, so the 1 or 0 written for each boolean round-trips.
        this.setLoginPass = in.readByte() != 0;
        this.riskAbility = in.readInt();
        this.setPayPass = in.readByte() != 0;
        this.riskAbilityDesc = in.readString();
        this.lastUpdate = in.readString();
        this.id = in.readString();
        this.userId = in.readInt();
        // The class loader of UserInfoEntity is passed so that the class name stored by
        // writeParcelable resolves to the app's class; a null loader would fall back to the
        // framework's loader.
        this.userInfo = in.readParcelable(UserInfoEntity.class.getClassLoader());
        this.emailVerified = in.readByte() != 0;
        this.created = in.readString();
        this.gesturePassword = in.readString();
        this.openFingerUnlock = in.readByte() != 0;
        this.openAccount = in.readByte() != 0;
        this.customerInfo = in.readParcelable(CustomerInfoEntity.class.getClassLoader());
        this.openGesturePass = in.readByte() != 0;
        this.bankNum = in.readInt();
        this.points = in.readInt();
    }

    /**
     * Android looks up this public static field by the exact name CREATOR when it unparcels a
     * User, so it cannot be renamed or made non-static.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public String toString() {
        // Labels follow the JSON keys, except bankNum and points, which print as cardCount and
        // score.
        return "User{" +
                "set_login_pass=" + setLoginPass +
                ", risk_ability=" + riskAbility +
                ", set_pay_pass=" + setPayPass +
                ", risk_ability_desc='" + riskAbilityDesc + '\'' +
                ", last_update='" + lastUpdate + '\'' +
                ", id='" + id + '\'' +
                ", user_id=" + userId +
                ", user_info=" + userInfo +
                ", email_verified=" + emailVerified +
                ", created='" + created + '\'' +
                ", gesture_password='" + gesturePassword + '\'' +
                ", open_finger_unlock=" + openFingerUnlock +
                ", open_account=" + openAccount +
                ", customer_info=" + customerInfo +
                ", open_gesture_pass=" + openGesturePass +
                ", cardCount=" + bankNum +
                ", score=" + points +
                '}';
    }

    /**
     * 身份证信息
     */
    public static class CustomerInfoEntity implements Parcelable {

        @Expose
        @SerializedName("identity_card")
        public String identityCard; //身份证号码

        @Expose
        @SerializedName("customer_name")
        public String customerName; //真实姓名

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is identityCard, then customerName; the Parcel constructor reads these two
            // strings in the same order, so a swap on one side would exchange the values.
            dest.writeString(this.identityCard);
            dest.writeString(this.customerName);
        }

        public CustomerInfoEntity() {
        }

        protected CustomerInfoEntity(Parcel in) {
            this.identityCard = in.readString();
            this.customerName = in.readString();
        }

        /**
         * Used when User's readParcelable resolves this class by name, and by any direct
         * unparceling.
         */
        public static final Parcelable.Creator<CustomerInfoEntity> CREATOR = new Parcelable.Creator<CustomerInfoEntity>() {
            @Override
            public CustomerInfoEntity createFromParcel(Parcel source) {
                return new CustomerInfoEntity(source);
            }

            @Override
            public CustomerInfoEntity[] newArray(int size) {
                return new CustomerInfoEntity[size];
            }
        };
    }

    /**
     * 用户信息
     */
    public static class UserInfoEntity implements Parcelable {

        /**
         * Unlike User.userId, this user_id is a String; UserService also returns this entity on
         * its own from user/info and from the avatar upload.
         */
        @Expose
        @SerializedName("user_id")
        public String userId; //用户ID
        @Expose
        @SerializedName("created")
        public String created; //创建时间
        @Expose
        @SerializedName("last_update")
        public String lastUpdate; //最后更新时间
        @Expose
        @SerializedName("phone")
        public String phone; //手机号码
        @Expose
        @SerializedName("avatar")
        public String avatar; //用户头像
        @Expose
        @SerializedName("email")
        public String email; //邮箱

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Six strings in a fixed order that the Parcel constructor mirrors; adding a field
            // means inserting its write and its read at the same position.
            dest.writeString(this.userId);
            dest.writeString(this.created);
            dest.writeString(this.lastUpdate);
            dest.writeString(this.phone);
            dest.writeString(this.avatar);
            dest.writeString(this.email);
        }

        public UserInfoEntity() {
        }

        protected UserInfoEntity(Parcel in) {
            this.userId = in.readString();
            this.created = in.readString();
            this.lastUpdate = in.readString();
            this.phone = in.readString();
            this.avatar = in.readString();
            this.email = in.readString();
        }

        public static final Parcelable.Creator<UserInfoEntity> CREATOR = new Parcelable.Creator<UserInfoEntity>() {
            @Override
            public UserInfoEntity createFromParcel(Parcel source) {
                return new UserInfoEntity(source);
            }

            @Override
            public UserInfoEntity[] newArray(int size) {
                return new UserInfoEntity[size];
            }
        };
    }
}
