/*
 * Models an occupation as a name with nested child occupations, forming a tree that is filled from
 * JSON and passed between components as a Parcel. parseJson walks the JSON recursively and builds
 * a new bean for each child element. The Parcel form writes the name and then the child list
 * through the same CREATOR, so every nested level round-trips. Equality and hashing look only at
 * the name.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OccupationBean implements Parcelable {
    private String name;
    private ArrayList<OccupationBean> child;

    public OccupationBean() {
    }

    /**
     * Nested children are rebuilt with this class's own CREATOR, which matches the writeTypedList
     * call in writeToParcel, so every level of the tree is restored.
     */
    protected OccupationBean(Parcel in) {
        name = in.readString();
        child = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<OccupationBean> CREATOR = new Creator<OccupationBean>() {
        @Override
        public OccupationBean createFromParcel(Parcel in) {
            return new OccupationBean(in);
        }

        @Override
        public OccupationBean[] newArray(int size) {
            return new OccupationBean[size];
        }
    };

    public ArrayList<OccupationBean> getChild() {
        return child;
    }

    public String getName() {
        return name;
    }

    /**
     * A null object leaves the bean unchanged, and a missing "name" keeps the current name. The
     * child list is replaced only when "child" is a non-empty array; a missing, null or empty
     * array leaves the existing children in place. Each array element is cast to JSONObject and
     * parsed by a recursive call into a fresh bean.
     */
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        name = jsonObject.optString("name", name);
        if (!jsonObject.isNull("child")) {
            JSONArray array = jsonObject.optJSONArray("child");
            if (array != null) {
                int length = array.length();
                if (length > 0) {
                    ArrayList<OccupationBean> list = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        OccupationBean bean = new OccupationBean();
                        bean.parseJson((JSONObject) array.opt(i));
                        list.add(bean);
                    }
                    setChild(list);
                }
            }
        }
    }

    public void setChild(ArrayList<OccupationBean> child) {
        this.child = child;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "OccupationBean{" +
                "name='" + name + '\'' +
                ", child=" + child +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(child);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OccupationBean that = (OccupationBean) o;

        // Only the name is compared, so two nodes with the same name but different children are
        // equal, which matches hashCode below.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
