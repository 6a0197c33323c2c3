/*
 * Base product record shared by gift, registration and VIP products: an id, a name, two prices, a
 * store purchase id and a creation time. It is Parcelable for passing between Android components
 * and Serializable for Java serialization. Subclasses extend its Parcel layout by calling this
 * class's Parcel constructor and writeToParcel first, then appending their own fields.
 */
package com.alvevo.international.model.bean.pay;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ProductBean implements Parcelable, Serializable {
    private String id;
    private long createTime;
    private double price;
    private double androidPrice;
    private String androidPurchaseId;
    private String name;

    public ProductBean() {
    }

    /**
     * Read order is id, name, price, androidPrice, androidPurchaseId, createTime, which differs
     * from the field declaration order. It must match writeToParcel exactly, because subclasses
     * read their extra fields right after these.
     */
    protected ProductBean(Parcel in) {
        id = in.readString();
        name=in.readString();
        price=in.readDouble();
        androidPrice=in.readDouble();
        androidPurchaseId=in.readString();
        createTime=in.readLong();
    }

    public static final Creator<ProductBean> CREATOR = new Creator<ProductBean>() {
        @Override
        public ProductBean createFromParcel(Parcel in) {
            return new ProductBean(in);
        }

        @Override
        public ProductBean[] newArray(int size) {
            return new ProductBean[size];
        }
    };

    public double getAndroidPrice() {
        return androidPrice;
    }

    public String getAndroidPurchaseId() {
        return androidPurchaseId;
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

    public double getPrice() {
        return price;
    }

    /**
     * Some setters return void and others return this, so only setAndroidPurchaseId and
     * setCreateTime can start a chain.
     */
    public void setAndroidPrice(double androidPrice) {
        this.androidPrice = androidPrice;
    }

    public ProductBean setAndroidPurchaseId(String androidPurchaseId) {
        this.androidPurchaseId = androidPurchaseId;
        return this;
    }

    public ProductBean setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeDouble(androidPrice);
        dest.writeString(androidPurchaseId);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
