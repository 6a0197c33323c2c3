/*
 * Tracks which registration steps are done (password, user info, image verification and payment)
 * along with a message, and carries them as a Parcel. Each flag is stored as one byte, 1 for true,
 * in a fixed order that the parcel constructor and writeToParcel share. isStepComplete requires
 * user info, payment and image verification only; the password flag plays no part in it.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 注册步骤
 */
public class RegStep implements Parcelable {
    private boolean password;
    private boolean userInfo;//用户信息
    private boolean imageAuth;//活体认证
    private boolean pay;
    private String msg;

    public RegStep() {
    }

    /**
     * Reads userInfo, imageAuth, pay, password and then msg, matching writeToParcel. Any nonzero
     * byte is read as true.
     */
    protected RegStep(Parcel in) {
        userInfo = in.readByte() != 0;
        imageAuth = in.readByte() != 0;
        pay = in.readByte() != 0;
        password = in.readByte() != 0;
        msg = in.readString();
    }

    public static final Creator<RegStep> CREATOR = new Creator<RegStep>() {
        @Override
        public RegStep createFromParcel(Parcel in) {
            return new RegStep(in);
        }

        @Override
        public RegStep[] newArray(int size) {
            return new RegStep[size];
        }
    };

    public String getMsg() {
        return msg;
    }


    public boolean isImageAuth() {
        return imageAuth;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isPay() {
        return pay;
    }

    /**
     * 判断是否全部成功 (用户资料，活体认证，支付)
     */
    public boolean isStepComplete() {
        // For example, userInfo true, pay true and imageAuth false give false, whatever the
        // password flag holds.
        return userInfo && pay && imageAuth;
    }

    public boolean isUserInfo() {
        return userInfo;
    }

    public RegStep setImageAuth(boolean imageAuth) {
        this.imageAuth = imageAuth;
        return this;
    }

    public RegStep setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public RegStep setPassword(boolean password) {
        this.password = password;
        return this;
    }

    public RegStep setPay(boolean pay) {
        this.pay = pay;
        return this;
    }

    public RegStep setUserInfo(boolean userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (userInfo ? 1 : 0));
        dest.writeByte((byte) (imageAuth ? 1 : 0));
        dest.writeByte((byte) (pay ? 1 : 0));
        dest.writeByte((byte) (password ? 1 : 0));
        dest.writeString(msg);
    }
}
