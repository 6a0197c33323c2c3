package com.alvevo.international.net.http;

/**
 * 文件上传或下载时的进度监听
 */
public interface ProgressListener {
    /**
     * 进度更新
     *
     * @param progress 传输进度(0-100)
     */
    void onProgress(int progress);
}
