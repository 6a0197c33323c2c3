/*
 * Holds partner criteria as eleven int fields: ranges for age, height and weight, plus codes for
 * smoking, drinking, income, degree and constellation. A bean moves between components as a
 * Parcelable whose eleven ints are written and read in one fixed order.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MateStandardBean implements Parcelable {
    public static final Creator<MateStandardBean> CREATOR = new Creator<MateStandardBean>() {
        @Override
        public MateStandardBean createFromParcel(Parcel in) {
            return new MateStandardBean(in);
        }

        @Override
        public MateStandardBean[] newArray(int size) {
            return new MateStandardBean[size];
        }
    };

    /** 最大年龄 */
    private int maxAge = -1;

    /** 最小年龄 */
    private int minAge = -1;

    /** 抽烟状况 */
    private int smoke = -1;

    /** 饮酒状况 */
    private int drink = -1;

    /** 最大身高 */
    private int maxHeight = -1;

    /** 最小身高 */
    private int minHeight = -1;

    /** 最大体重 */
    private int maxWeight = -1;

    /** 最小体重 */
    private int minWeight = -1;

    /** 年收入状况 */
    private int income = -1;

    /** 学历 */
    private int degree = -1;

    /** 星座 */
    private int constellation = -1;

    public MateStandardBean() {

    }

    /**
     * Reads maxAge, minAge, smoke, drink, maxHeight, minHeight, maxWeight, minWeight, income,
     * degree and constellation. All of them are ints, so a mismatch with writeToParcel would not
     * fail but would quietly put values into the wrong fields.
     */
    protected MateStandardBean(Parcel in) {
        maxAge = in.readInt();
        minAge = in.readInt();
        smoke = in.readInt();
        drink = in.readInt();
        maxHeight = in.readInt();
        minHeight = in.readInt();
        maxWeight = in.readInt();
        minWeight = in.readInt();
        income = in.readInt();
        degree = in.readInt();
        constellation = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getConstellation() {
        return constellation;
    }

    public int getDegree() {
        return degree;
    }

    public int getDrink() {
        return drink;
    }

    public int getIncome() {
        return income;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWeight() {
        return maxWeight;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWeight() {
        return minWeight;
    }

    public int getSmoke() {
        return smoke;
    }

    /**
     * The only setter that returns this, so constellation can be chained; the other setters return
     * void.
     */
    public MateStandardBean setConstellation(int constellation) {
        this.constellation = constellation;
        return this;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setDrink(int drink) {
        this.drink = drink;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWeight(int maxWeight) {
        this.maxWeight = maxWeight;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setMinWeight(int minWeight) {
        this.minWeight = minWeight;
    }

    public void setSmoke(int smoke) {
        this.smoke = smoke;
    }

    /**
     * The write order defines the parcel layout. A new criterion must be appended here and read at
     * the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxAge);
        dest.writeInt(minAge);
        dest.writeInt(smoke);
        dest.writeInt(drink);
        dest.writeInt(maxHeight);
        dest.writeInt(minHeight);
        dest.writeInt(maxWeight);
        dest.writeInt(minWeight);
        dest.writeInt(income);
        dest.writeInt(degree);
        dest.writeInt(constellation);
    }
}
