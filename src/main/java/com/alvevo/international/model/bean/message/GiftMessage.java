/*
 * A chat message carrying a gift: an animation URL, an icon URL, a name, a product id and a load
 * progress. Its message type is 4. getContent and setContent convert these fields to and from a
 * fastjson JSONObject, and the Parcel path appends them after Message's own fields. The setters
 * return this, so calls can be chained.
 */
package com.alvevo.international.model.bean.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class GiftMessage extends Message {

    /**
     * The string fields start empty, but setContent can replace them with null, because getString
     * returns null for absent keys.
     */
    private String gifUrl = "";
    private String iconUrl = "";
    private String name = "";
    private String productId = "";
    /**
     * The value starts at -1, but setContent sets it to 0 when the key is absent.
     */
    private int loadProgress = -1;

    public GiftMessage() {
        super();
        // This runs after super(), so type 4 is the value the instance keeps.
        this.type = 4;
    }

    protected GiftMessage(Parcel in) {
        // Message's fields are read first, then these five, in the same order writeToParcel writes
        // them.
        super(in);
        gifUrl = in.readString();
        iconUrl = in.readString();
        name = in.readString();
        productId = in.readString();
        loadProgress = in.readInt();
    }

    public static final Parcelable.Creator<GiftMessage> CREATOR = new Parcelable.Creator<GiftMessage>() {
        @Override
        public GiftMessage createFromParcel(Parcel in) {
            return new GiftMessage(in);
        }

        @Override
        public GiftMessage[] newArray(int size) {
            return new GiftMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @CallSuper
    public JSONObject getContent() {
        // A fresh object is built without calling super. Its keys must match those read in
        // setContent.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("gifUrl", gifUrl);
        jsonObject.put("iconUrl", iconUrl);
        jsonObject.put("name", name);
        jsonObject.put("productId", productId);
        jsonObject.put("loadProgress", loadProgress);

        return jsonObject;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getLoadProgress() {
        return loadProgress;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    @JSONField(serialize = false)
    public String getSummary() {
        return App.getResString(R.string.str_notify_summary_gift);
    }

    @Override
    @CallSuper
    public void setContent(JSONObject content) {
        // A null content leaves every field at its current value.
        if (content != null) {
            gifUrl = content.getString("gifUrl");
            iconUrl = content.getString("iconUrl");
            name = content.getString("name");
            productId = content.getString("productId");
            loadProgress = content.getIntValue("loadProgress");
        }
    }

    /**
     * This returns this, so calls chain, for example new GiftMessage().setName(n).setProductId(p).
     */
    public GiftMessage setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
        return this;
    }

    public GiftMessage setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public GiftMessage setLoadProgress(int loadProgress) {
        this.loadProgress = loadProgress;
        return this;
    }

    public GiftMessage setName(String name) {
        this.name = name;
        return this;
    }

    public GiftMessage setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(gifUrl);
        dest.writeString(iconUrl);
        dest.writeString(name);
        dest.writeString(productId);
        dest.writeInt(loadProgress);
    }
}
