/*
 * Gift catalog entry that adds animation and icon URLs, a VIP flag, a received count and a list of
 * buy ids to the base product fields. It is filled field by field or from a server JSON object
 * through setGift, and turned back into JSON with fastjson through getGiftJSON. It travels between
 * Android components as a Parcel laid out as the parent's fields followed by this class's five.
 */
package com.alvevo.international.model.bean.pay;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class GiftProduct extends ProductBean implements Parcelable, Serializable {
    private String gifUrl="";
    private String iconUrl="";
    /**
     * Starts at -1, so a gift needs VIP only once a value of exactly 1 is set; 0 or any other
     * number means no.
     */
    private int vip=-1; // 1代表需要vip
    @JSONField(serialize = false)
    private int receivedCount;
    @JSONField(serialize = false)
    private List<String> buyIds;

    public GiftProduct() {
    }

    /**
     * Reads must follow the order writeToParcel writes: parent fields, then gifUrl, iconUrl, vip,
     * receivedCount and buyIds. Any reordering shifts every later value.
     */
    protected GiftProduct(Parcel in) {
        super(in);
        gifUrl = in.readString();
        iconUrl = in.readString();
        vip=in.readInt();
        receivedCount=in.readInt();
        buyIds=in.createStringArrayList();
    }

    public static final Creator<GiftProduct> CREATOR = new Creator<GiftProduct>() {
        @Override
        public GiftProduct createFromParcel(Parcel in) {
            return new GiftProduct(in);
        }

        @Override
        public GiftProduct[] newArray(int size) {
            return new GiftProduct[size];
        }
    };

    public List<String> getBuyIds() {
        return buyIds;
    }

    public GiftProduct setBuyIds(List<String> buyIds) {
        this.buyIds = buyIds;
        return this;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    /**
     * Marked not to serialize so that JSON.toJSON does not treat this getter as a property and
     * call itself again while converting this object.
     */
    @JSONField(serialize = false)
    public JSONObject getGiftJSON() {
        return (JSONObject) JSON.toJSON(this);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @JSONField(name = "count")
    public int getReceivedCount() {
        return receivedCount;
    }

    public int getVip() {
        return vip;
    }

    public boolean isNeedVip(){
        return this.vip==1;
    }


    @Keep
    public GiftProduct setGift(JSONObject gift){
        if(gift!=null){
            if(gift.containsKey("createTime")){
                setCreateTime(gift.getLong("createTime"));
            }
            if(gift.containsKey("androidPrice")){
                setAndroidPrice(gift.getDouble("androidPrice"));
            }
            if(gift.containsKey("androidPurchaseId")){
                setAndroidPurchaseId(gift.getString("androidPurchaseId"));
            }
            if(gift.containsKey("gifUrl")){
                gifUrl = gift.getString("gifUrl");
            }
            if(gift.containsKey("iconUrl")){
                iconUrl = gift.getString("iconUrl");
            }
            if(gift.containsKey("id")){
                setId(gift.getString("id"));
            }
            if(gift.containsKey("name")){
                setName(gift.getString("name"));
            }
            if(gift.containsKey("price")){
                setPrice(gift.getFloatValue("price"));
            }
            if(gift.containsKey("vip")){
                vip = gift.getIntValue("vip");
            }
        }
        return this;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    @Keep
    @JSONField(name = "count")
    public GiftProduct setReceivedCount(int receivedCount) {
        this.receivedCount = receivedCount;
        return this;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(gifUrl);
        dest.writeString(iconUrl);
        dest.writeInt(vip);
        dest.writeInt(receivedCount);
        dest.writeStringList(buyIds);
    }

    /**
     * Returns this same object typed as ProductBean; no copy is made.
     */
    public ProductBean createProduct(){
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Uses only the id, matching equals, so every gift with a null id hashes to 0 and equals
        // any other gift whose id is null.
        return getId() != null ? getId().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GiftProduct)) return false;

        GiftProduct product = (GiftProduct) o;

        return getId() != null ? getId().equals(product.getId()) : product.getId() == null;
    }
}
