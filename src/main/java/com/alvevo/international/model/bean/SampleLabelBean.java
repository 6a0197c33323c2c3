/*
 * A selectable text label that can also act as a section title in a list; its selection state
 * comes from BaseSelectedBean. Equality and hashing use only the title flag and the name, not the
 * selection state or the cached list id. The parcel form writes the superclass fields first, then
 * the title flag, the name and the cached id.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.model.bean.common.BaseSelectedBean;
import com.alvevo.international.model.bean.protocol.RecyclerModel;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 简单标签的实体bean
 */
public class SampleLabelBean extends BaseSelectedBean implements Parcelable, RecyclerModel {
    private boolean isTitle;// 是否为标题
    private String name;
    private long objectId;

    public SampleLabelBean() {
    }

    /**
     * super(in) must run first so the superclass fields are consumed before this class's fields,
     * mirroring the super.writeToParcel call in writeToParcel.
     */
    protected SampleLabelBean(Parcel in) {
        super(in);
        isTitle = in.readByte() != 0;
        name = in.readString();
        objectId = in.readLong();
    }

    public static final Creator<SampleLabelBean> CREATOR = new Creator<SampleLabelBean>() {
        @Override
        public SampleLabelBean createFromParcel(Parcel in) {
            return new SampleLabelBean(in);
        }

        @Override
        public SampleLabelBean[] newArray(int size) {
            return new SampleLabelBean[size];
        }
    };

    public SampleLabelBean(boolean isTitle, String name) {
        this.isTitle = isTitle;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public long getRecyclerModelId() {
        if (objectId == 0 && name != null) {
            objectId = name.hashCode();
        }
        return objectId;
    }

    @Override
    @SuppressWarnings({"RedundantIfStatement", "SimplifiableIfStatement", "EqualsWhichDoesntCheckParameterClass"})
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        SampleLabelBean labelBean = (SampleLabelBean) obj;

        if (isTitle != labelBean.isTitle) return false;
        return name != null ? name.equals(labelBean.name) : labelBean.name == null;
    }

    @Override
    public int hashCode() {
        // For example, isTitle true and name "a" give 31 * 1 + 97 = 128. Equal beans always
        // produce the same value, since equals compares the same two fields.
        int result = isTitle ? 1 : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * FastJson --> 序列化注解
     */
    @Override
    @JSONField(serialize = false)
    public boolean isSelected() {
        // The override exists only to carry the annotation, so fastjson leaves the selection state
        // out of its output; the value itself still comes from the superclass.
        return super.isSelected();
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isTitle ? 1 : 0));
        dest.writeString(name);
        dest.writeLong(objectId);
    }
}
