package com.duanqu.qupai.android.app;

/**
 * Stand-in for the recorder SDK's record configuration: where the record page writes the video and
 * its thumbnail.
 */
public class EditorCreateInfo {

    final String videoPath;
    final String thumbnailPath;

    public EditorCreateInfo(String videoPath, String thumbnailPath) {
        this.videoPath = videoPath;
        this.thumbnailPath = thumbnailPath;
    }
}
