package com.alvevo.international.model.bean.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of beans shown in a choice list: holds whether the item is selected.
 */
public abstract class BaseSelectedBean implements Parcelable {

    private boolean selected;

    public BaseSelectedBean() {
    }

    protected BaseSelectedBean(Parcel in) {
        selected = in.readByte() != 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }
}
