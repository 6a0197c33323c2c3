package com.alvevo.international.model.bean.emoji;

import java.io.Serializable;

/**
 * One entry of the server's sticker package list: the package name and its current version.
 */
public class EmoticonUpdate implements Serializable {

    private String name;
    private int version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
