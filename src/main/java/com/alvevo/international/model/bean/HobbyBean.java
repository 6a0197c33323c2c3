/*
 * A selectable hobby with a name, a cover URL and a description. It extends BaseSelectedBean and
 * parcels its own fields after those of the superclass. Equality and hashing depend on the name
 * alone.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.model.bean.common.BaseSelectedBean;
import com.alibaba.fastjson.annotation.JSONField;

public class HobbyBean extends BaseSelectedBean implements Parcelable {
    public static final Creator<HobbyBean> CREATOR = new Creator<HobbyBean>() {
        @Override
        public HobbyBean createFromParcel(Parcel in) {
            return new HobbyBean(in);
        }

        @Override
        public HobbyBean[] newArray(int size) {
            return new HobbyBean[size];
        }
    };

    /**
     * 名称
     */
    private String name = "";

    /**
     * 封面地址
     */
    private String coverUrl;

    /**
     * 描述
     */
    private String describe;

    public HobbyBean() {

    }

    protected HobbyBean(Parcel in) {
        // The superclass state is read first because writeToParcel calls super.writeToParcel
        // before it writes name, coverUrl and describe; both methods must keep that order.
        super(in);
        name = in.readString();
        coverUrl = in.readString();
        describe = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HobbyBean hobby = (HobbyBean) o;

        return name.equals(hobby.name);
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Left out of fastjson serialization, so describe does not appear in JSON output but is still
     * parcelled.
     */
    @JSONField(serialize = false)
    public String getDescribe() {
        return describe;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public HobbyBean setDescribe(@NonNull String describe) {
        this.describe = describe;
        return this;
    }

    public void setName(String name) {
        // A null name is replaced with the localized unknown string, so a name set through this
        // method is never null and equals and hashCode keep working.
        this.name = name == null ? App.getResString(R.string.str_unknown) : name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(coverUrl);
        dest.writeString(describe);
    }
}
