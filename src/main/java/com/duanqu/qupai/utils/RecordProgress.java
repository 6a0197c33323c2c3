/*
 * Holder that cannot be instantiated, for the recording progress listener interface.
 */
package com.duanqu.qupai.utils;

public final class RecordProgress {

    private RecordProgress() {
    }

    public interface ProgressListener {
        void onProgress(long ms);

        void onLimitReached();
    }
}
