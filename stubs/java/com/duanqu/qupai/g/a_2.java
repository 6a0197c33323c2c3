package com.duanqu.qupai.g;

import android.content.Intent;

/**
 * Stand-in for the recorder SDK's record result: reads what the record page returned.
 */
public class a_2 {

    private final Intent data;

    public a_2(Intent data) {
        this.data = data;
    }

    public String getPath() {
        return data.getStringExtra("qupai.video");
    }

    public String[] getThumbnail() {
        return data.getStringArrayExtra("qupai.thumbnail");
    }
}
