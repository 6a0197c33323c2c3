/*
 * Groups emoticons of one type with an icon path and two scale factors, and the type also sets the
 * grid size. EmoticonPackageCache builds one of these per package.
 */
package com.alvevo.international.widget.emoticon.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class EmoticonCategoryBean<T extends EmoticonBean> {
    private int type; //表情类型

    private List<T> emoticonBeen; //表情集合

    private String  categoryIconPath;//类型展示图片

    /**
     * Both scale fields stay 0 unless their setters are called.
     */
    private float   displayScale;//显示缩放尺寸

    private float panelScale;//面板缩放尺寸

    public EmoticonCategoryBean(int type,List<T> emoticonBeen){
        this.type = type;
        this.emoticonBeen = emoticonBeen;
    }

    public String getCategoryIconPath() {
        return categoryIconPath;
    }

    /**
     * EMOJI categories use 7 columns; any other type, including LARGE_EMOTICON, uses 4.
     */
    public int getColumn() {
        return type==EmoticonBean.EMOJI?7:4;
    }

    public float getDisplayScale() {
        return displayScale;
    }

    public List<T> getEmoticonBeen() {
        return emoticonBeen;
    }

    public float getPanelScale() {
        return panelScale;
    }

    /**
     * Row counts are fractional: 3.3 for EMOJI and 2.3 for every other type.
     */
    public float getRow() {
        return type==EmoticonBean.EMOJI?3.3f:2.3f;
    }

    public int getType() {
        return type;
    }

    public void setCategoryIconPath(String categoryIconPath) {
        this.categoryIconPath = categoryIconPath;
    }

    public void setDisplayScale(float displayScale) {
        this.displayScale = displayScale;
    }

    public void setEmoticonBeen(List<T> emoticonBeen) {
        this.emoticonBeen = emoticonBeen;
    }

    public void setPanelScale(float panelScale) {
        this.panelScale = panelScale;
    }

    public void setType(int type) {
        this.type = type;
    }
}
