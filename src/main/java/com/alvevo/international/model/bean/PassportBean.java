/*
 * Holds identity document data entered by the user: two image file references, the address,
 * document type, sex, date of birth split into year, month and day, name and document number.
 * String fields start as empty strings rather than null, and document type and sex start at -1.
 * The birth date is reassembled on demand as a compact or dotted string. The whole bean travels as
 * a Parcel whose read and write orders must stay aligned.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * 护照bean
 */
public class PassportBean implements Parcelable {
    //身份证正面
    private String file1 = "";
    //身份证反面
    private String file2 = "";
    /**
     * Starts empty like the other string fields, so getters return "" rather than null until a
     * value is set.
     */
    private String address = "";
    //身份证类型 -1为默认
    private int idCardTypeTemp = -1;
    //性别
    private int sex = -1;
    //出生年
    private int bornYear;
    //出生月
    private int bornMonth;
    //出生日
    private int borndate;
    private String name = "";
    //身份证号
    private String idCard = "";

    public PassportBean() {
    }

    /**
     * The read order differs from the declaration order, because sex comes after the date parts.
     * It must match writeToParcel, not the field list.
     */
    protected PassportBean(Parcel in) {
        file1 = in.readString();
        file2 = in.readString();
        address = in.readString();
        idCardTypeTemp = in.readInt();
        bornYear = in.readInt();
        bornMonth = in.readInt();
        borndate = in.readInt();
        sex = in.readInt();
        name = in.readString();
        idCard = in.readString();
    }

    public static final Creator<PassportBean> CREATOR = new Creator<PassportBean>() {
        @Override
        public PassportBean createFromParcel(Parcel in) {
            return new PassportBean(in);
        }

        @Override
        public PassportBean[] newArray(int size) {
            return new PassportBean[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public int getBornMonth() {
        return bornMonth;
    }

    /**
     * A year of 0 means no date is set, and the method returns an empty string. Otherwise each
     * part is zero-padded, so year 1990, month 5, day 3 gives "19900503". Month and day are not
     * checked, so a month of 0 prints as "00".
     */
    public String getBornTime() {
        if (bornYear == 0) {
            return "";
        }
        return String.format(Locale.getDefault(), "%04d%02d%02d", bornYear, bornMonth, borndate);
    }

    /**
     * Follows the same rule as getBornTime but puts dots between the parts, so 1990, 5, 3 gives
     * "1990.05.03", and year 0 still gives "".
     */
    public String getBornTimeFormat() {
        if (bornYear == 0) {
            return "";
        }
        return String.format(Locale.getDefault(), "%04d.%02d.%02d", bornYear, bornMonth, borndate);
    }

    public int getBornYear() {
        return bornYear;
    }

    public int getBorndate() {
        return borndate;
    }

    public String getFile1() {
        return file1;
    }

    public String getFile2() {
        return file2;
    }

    public String getIdCard() {
        return idCard;
    }

    public int getIdCardTypeTemp() {
        return idCardTypeTemp;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBornMonth(int bornMonth) {
        this.bornMonth = bornMonth;
    }

    public void setBornYear(int bornYear) {
        this.bornYear = bornYear;
    }

    public void setBorndate(int borndate) {
        this.borndate = borndate;
    }

    public void setFile1(String file1) {
        this.file1 = file1;
    }

    public void setFile2(String file2) {
        this.file2 = file2;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIdCardTypeTemp(int idCardTypeTemp) {
        this.idCardTypeTemp = idCardTypeTemp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file1);
        dest.writeString(file2);
        dest.writeString(address);
        dest.writeInt(idCardTypeTemp);
        dest.writeInt(bornYear);
        dest.writeInt(bornMonth);
        dest.writeInt(borndate);
        dest.writeInt(sex);
        dest.writeString(name);
        dest.writeString(idCard);
    }
}
