/*
 * Records a received gift as a GiftProduct and a count, and carries both as a Parcel. The setters
 * return the bean so calls can be chained.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.model.bean.pay.GiftProduct;

public class ReceiverGiftBean implements Parcelable {
    private int count;
    private GiftProduct gift;

    public ReceiverGiftBean() {
    }

    protected ReceiverGiftBean(Parcel in) {
        count = in.readInt();
        // readParcelable needs a class loader that can find GiftProduct. A null gift written by
        // writeParcelable comes back as null.
        gift = in.readParcelable(GiftProduct.class.getClassLoader());
    }

    public static final Creator<ReceiverGiftBean> CREATOR = new Creator<ReceiverGiftBean>() {
        @Override
        public ReceiverGiftBean createFromParcel(Parcel in) {
            return new ReceiverGiftBean(in);
        }

        @Override
        public ReceiverGiftBean[] newArray(int size) {
            return new ReceiverGiftBean[size];
        }
    };

    public int getCount() {
        return count;
    }

    public GiftProduct getGift() {
        return gift;
    }

    public ReceiverGiftBean setCount(int count) {
        this.count = count;
        return this;
    }

    public ReceiverGiftBean setGift(GiftProduct gift) {
        this.gift = gift;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        // writeParcelable records the gift's class together with its data, and passes the flags on
        // to the gift's own writeToParcel.
        dest.writeParcelable(gift, flags);
    }
}
