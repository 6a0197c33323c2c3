/*
 * Registration-fee product that adds a description and a VIP duration to the base product fields.
 * It has its own Parcel creator, so the subclass type survives a Parcel round trip.
 * getDebugProduct supplies a fixed two-item list built in memory, with no network or store lookup.
 */
package com.alvevo.international.model.bean.pay;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class RegProduct extends ProductBean {
    private String description;
    private int vipDuration;

    public RegProduct() {
    }

    protected RegProduct(Parcel in) {
        super(in);
        description=in.readString();
        vipDuration=in.readInt();
    }

    /**
     * Builds a new list on each call. The two items differ in description, name, VIP duration (0
     * and 30), price (1000 and 2000) and Android price.
     */
    public static List<RegProduct> getDebugProduct(){
        List<RegProduct> productBeans=new ArrayList<>();
        RegProduct p1=new RegProduct();
        p1.setDescription("这是描述1");
        p1.setVipDuration(0);
        p1.setName("注册费");
        p1.setPrice(1000);
        // The float literal is widened to double, so the stored value is 6.599999904632568 rather
        // than exactly 6.6.
        p1.setAndroidPrice(6.6f);
        p1.setAndroidPurchaseId("com.adoreu.me.test2");
        productBeans.add(p1);

        RegProduct p3=new RegProduct();
        p3.setDescription("这是描述2");
        p3.setVipDuration(30);
        p3.setName("注册费2");
        p3.setPrice(2000);
        p3.setAndroidPrice(12.6f);
        p3.setAndroidPurchaseId("com.adoreu.me.test2");
        productBeans.add(p3);

        return productBeans;
    }

    public static final Creator<RegProduct> CREATOR = new Creator<RegProduct>() {
        @Override
        public RegProduct createFromParcel(Parcel in) {
            return new RegProduct(in);
        }

        @Override
        public RegProduct[] newArray(int size) {
            return new RegProduct[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public int getVipDuration() {
        return vipDuration;
    }

    public RegProduct setDescription(String description) {
        this.description = description;
        return this;
    }

    public RegProduct setVipDuration(int vipDuration) {
        this.vipDuration = vipDuration;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, then description and vipDuration, matching the order the Parcel
        // constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeInt(vipDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
