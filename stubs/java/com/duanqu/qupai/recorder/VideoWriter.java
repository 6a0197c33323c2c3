package com.duanqu.qupai.recorder;

/**
 * Stand-in for the recorder SDK's video encoder input (an encoder part, not rebuilt): it keeps its
 * configuration and encodes nothing.
 */
public class VideoWriter {

    final RecorderTask task;
    private int[] configuration;

    public VideoWriter(RecorderTask task) {
        this.task = task;
    }

    public void configure(int inputWidth, int inputHeight, int cropX, int cropY, int cropWidth, int cropHeight,
                          int imageFormat, int colorRange) {
        configuration = new int[]{inputWidth, inputHeight, cropX, cropY, cropWidth, cropHeight, imageFormat, colorRange};
    }

    public void writeEOS() {
    }

    public void dispose() {
        configuration = null;
    }
}
