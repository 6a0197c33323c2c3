/*
 * Models a region tree in which each node has an id, a name and a list of child regions. A tree is
 * built either from a JSON object by recursive parsing or from a parcel. Equality and hashing use
 * the id alone, so two nodes with the same id count as equal in sets and lists whatever their
 * names or children.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistrictBean implements Parcelable {
    public static final Creator<DistrictBean> CREATOR = new Creator<DistrictBean>() {
        @Override
        public DistrictBean createFromParcel(Parcel in) {
            return new DistrictBean(in);
        }

        @Override
        public DistrictBean[] newArray(int size) {
            return new DistrictBean[size];
        }
    };

    /**
     * 对应id
     */
    private int id;
    /**
     * 对应国家
     */
    private String name;
    /**
     * 下级地区列表
     */
    private ArrayList<DistrictBean> child;

    public DistrictBean() {

    }

    public DistrictBean(int id) {
        this.id = id;
    }

    /**
     * The child list is always a new ArrayList here, so a bean restored from a parcel never has a
     * null child list.
     */
    protected DistrictBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        child = new ArrayList<>();
        in.readList(child, DistrictBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only ids, which matches hashCode returning the id itself.
        return o != null && o instanceof DistrictBean && id == ((DistrictBean) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public ArrayList<DistrictBean> getChild() {
        return child;
    }

    /**
     * 获取地区id
     *
     * @return 地区id
     */
    public int getId() {
        return id;
    }

    /**
     * 获取地区信息的方法
     *
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /**
     * Missing keys keep the current id and name, because those values are passed as fallbacks, and
     * a null object changes nothing. A child array replaces the list only when it has at least one
     * element. Each element is parsed by a recursive call, so the depth of the tree follows the
     * nesting of the JSON.
     */
    public void parseJson(JSONObject object) {
        if (object != null) {
            id = object.optInt("id", id);
            name = object.optString("name", name);
            if (!object.isNull("child")) {
                JSONArray childArray = object.optJSONArray("child");
                if (childArray != null) {
                    int length = childArray.length();
                    if (length > 0) {
                        ArrayList<DistrictBean> districtBeans = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            DistrictBean districtBean = new DistrictBean();
                            districtBean.parseJson((JSONObject) childArray.opt(i));
                            districtBeans.add(districtBean);
                        }
                        setChild(districtBeans);
                    }
                }
            }
        }
    }

    public void setChild(ArrayList<DistrictBean> child) {
        this.child = child;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns an empty string rather than null when no name is set.
        if (name != null) {
            return name;
        }
        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeList(child);
    }
}
