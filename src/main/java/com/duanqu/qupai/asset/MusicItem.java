/*
 * An immutable pair of a music item's type and id.
 */
package com.duanqu.qupai.asset;

public class MusicItem {

    public final int type;
    public final int id;

    public MusicItem(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
