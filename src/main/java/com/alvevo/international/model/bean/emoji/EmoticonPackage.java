/*
 * A serializable description of one emoticon package: its name, version, zip download URL and
 * checksum, its panel and display scales, and its list of emojis. Identity rests on the name
 * alone, so equals and hashCode ignore every other field. Two instances with the same name but
 * different versions are therefore equal. update overwrites an existing instance in place from
 * another one.
 */
package com.alvevo.international.model.bean.emoji;

import java.io.Serializable;
import java.util.List;

public class EmoticonPackage implements Serializable {

    private String name;
    private int version;
    private String zipUrl;
    private String zipMd5;
    private float panelScale;
    private float displayScale;
    List<String> emojis;

    @Override
    public boolean equals(Object obj) {

        // Only the name is compared. A package whose name is null throws NullPointerException here
        // when compared with another EmoticonPackage.
        return this == obj || (obj != null && getClass() == obj.getClass() && name.equals(((EmoticonPackage) obj).name));
    }

    public float getDisplayScale() {
        return displayScale;
    }

    public List<String> getEmojis() {
        return emojis;
    }

    public String getName() {
        return name;
    }

    public float getPanelScale() {
        return panelScale;
    }

    public int getVersion() {
        return version;
    }

    public String getZipMd5() {
        return zipMd5;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    @Override
    public int hashCode() {
        // This matches equals by hashing only the name. It throws if the name is null.
        return name.hashCode();
    }

    public void setDisplayScale(float displayScale) {
        this.displayScale = displayScale;
    }

    public void setEmojis(List<String> emojis) {
        this.emojis = emojis;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPanelScale(float panelScale) {
        this.panelScale = panelScale;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setZipMd5(String zipMd5) {
        this.zipMd5 = zipMd5;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    @Override
    public String toString() {
        return "EmoticonPackage{" +
                "name='" + name + '\'' +
                ", version=" + version +
                ", zipUrl='" + zipUrl + '\'' +
                ", zipMd5='" + zipMd5 + '\'' +
                ", emojis=" + emojis +
                '}';
    }

    /**
     * Every field is copied, including the name, so the receiver takes on the other package's
     * identity. The emojis list is assigned by reference, so both instances then share the same
     * list object.
     */
    public void update(EmoticonPackage emoticonPackage) {
        this.name = emoticonPackage.name;
        this.version = emoticonPackage.version;
        this.zipUrl = emoticonPackage.zipUrl;
        this.zipMd5 = emoticonPackage.zipMd5;
        this.panelScale = emoticonPackage.panelScale;
        this.displayScale = emoticonPackage.displayScale;
        this.emojis = emoticonPackage.emojis;
    }
}
