/*
 * VIP membership product that adds a description and a VIP duration to the base product fields.
 * Its Parcel layout and creator mirror the registration product, so values move between Android
 * components as a VipProduct rather than a plain ProductBean.
 */
package com.alvevo.international.model.bean.pay;

import android.os.Parcel;

public class VipProduct  extends ProductBean {
    private String description;
    private int vipDuration;

    public VipProduct() {
    }

    /**
     * Parent fields are read first, then description and vipDuration, in the order writeToParcel
     * writes them. Changing one side alone misreads every later value.
     */
    protected VipProduct(Parcel in) {
        super(in);
        description=in.readString();
        vipDuration=in.readInt();
    }

    public static final Creator<VipProduct> CREATOR = new Creator<VipProduct>() {
        @Override
        public VipProduct createFromParcel(Parcel in) {
            return new VipProduct(in);
        }

        @Override
        public VipProduct[] newArray(int size) {
            return new VipProduct[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public int getVipDuration() {
        return vipDuration;
    }

    public VipProduct setDescription(String description) {
        this.description = description;
        return this;
    }

    public VipProduct setVipDuration(int vipDuration) {
        this.vipDuration = vipDuration;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeInt(vipDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
