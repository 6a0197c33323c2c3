/*
 * Describes a school and a degree level as a Parcelable, with a chainable setId. The four
 * deprecated fields are still written and read, so the parcel layout keeps them.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DegreeBean implements Parcelable {
    public static final Creator<DegreeBean> CREATOR = new Creator<DegreeBean>() {
        @Override
        public DegreeBean createFromParcel(Parcel in) {
            return new DegreeBean(in);
        }

        @Override
        public DegreeBean[] newArray(int size) {
            return new DegreeBean[size];
        }
    };
    /** 学校ID */
    private String id;

    /** 学校名称 */
    private String school;

    /** 学历 */
    private int degree = -1;

    @Deprecated
    /** 类型 */
    private int degreeType;

    @Deprecated
    /** 每所学校学历编号 */
    private int number;

    @Deprecated
    /** 学校从属 */
    private int state;

    @Deprecated
    /** 名称 类型 */
    private String name;

    public DegreeBean() {

    }

    /**
     * Reads id, school and then five more fields in exactly the order writeToParcel writes them.
     * The deprecated ints and name must keep their places even if unused, or every later read
     * shifts.
     */
    protected DegreeBean(Parcel in) {
        id = in.readString();
        school = in.readString();
        degree = in.readInt();
        degreeType = in.readInt();
        number = in.readInt();
        state = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns -1 until setDegree is called or a parcel supplies a value, because the field starts
     * at -1.
     */
    public int getDegree() {
        return degree;
    }

    @Deprecated
    public int getDegreeType() {
        return degreeType;
    }

    public String getId() {
        return id;
    }

    @Deprecated
    public String getName() {
        return name;
    }

    @Deprecated
    public int getNumber() {
        return number;
    }

    public String getSchool() {
        return school;
    }

    @Deprecated
    public int getState() {
        return state;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    @Deprecated
    public void setDegreeType(int degreeType) {
        this.degreeType = degreeType;
    }

    /**
     * Returns this so the id can be set inline while building a bean.
     */
    public DegreeBean setId(String id) {
        this.id = id;
        return this;
    }

    @Deprecated
    public void setName(String name) {
        this.name = name;
    }

    @Deprecated
    public void setNumber(int number) {
        this.number = number;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    @Deprecated
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Writes two strings, four ints and then a string. A new field must be appended here and in
     * the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(school);
        dest.writeInt(degree);
        dest.writeInt(degreeType);
        dest.writeInt(number);
        dest.writeInt(state);
        dest.writeString(name);
    }
}
