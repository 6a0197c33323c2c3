/*
 * Holder that cannot be instantiated, for the recorder state enum: idle or started.
 */
package com.duanqu.qupai.recorder;

public final class RecorderApi {

    private RecorderApi() {
    }

    public enum RecorderState {
        IDLE,
        STARTED
    }
}
