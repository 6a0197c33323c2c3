/*
 * Record of a single order: who placed it, which product it covers, the amount paid, and its
 * payment and creation times. It is carried between Android components as a Parcel. Setters return
 * the same instance, so fields can be set in one chained expression. Nothing is checked, so unset
 * strings stay null and unset numbers stay zero.
 */
package com.alvevo.international.model.bean.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderBean  implements Parcelable {
    private String  id;
    private String name;
    private String uid;
    private int productType;
    private double cash;
    private String productId;
    private long payTime;
    private long createTime;

    public OrderBean() {
    }

    /**
     * Fields are read back in the same order writeToParcel writes them. Both methods must change
     * together, or values land in the wrong fields.
     */
    protected OrderBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        uid = in.readString();
        productType = in.readInt();
        cash = in.readDouble();
        productId = in.readString();
        payTime = in.readLong();
        createTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(uid);
        dest.writeInt(productType);
        dest.writeDouble(cash);
        dest.writeString(productId);
        dest.writeLong(payTime);
        dest.writeLong(createTime);
    }

    /**
     * Android uses this creator to rebuild orders, and arrays of them, from a Parcel; it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel in) {
            return new OrderBean(in);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };

    public double getCash() {
        return cash;
    }

    public long getCreateTime() {
        return createTime;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public int getProductType() {
        return productType;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns this so calls such as setCash(9.9).setPayTime(t) chain; the value is stored as
     * given, with no range or sign check.
     */
    public OrderBean setCash(double cash) {
        this.cash = cash;
        return this;
    }

    public long getPayTime() {
        return payTime;
    }

    public OrderBean setPayTime(long payTime) {
        this.payTime = payTime;
        return this;
    }

    public OrderBean setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }


    public OrderBean setId(String id) {
        this.id = id;
        return this;
    }

    public OrderBean setName(String name) {
        this.name = name;
        return this;
    }

    public OrderBean setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public OrderBean setProductType(int productType) {
        this.productType = productType;
        return this;
    }

    public OrderBean setUid(String uid) {
        this.uid = uid;
        return this;
    }
}
