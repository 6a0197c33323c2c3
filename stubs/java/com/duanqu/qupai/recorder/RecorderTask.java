package com.duanqu.qupai.recorder;

/**
 * Stand-in for the recorder SDK's native muxing task (an encoder part, not rebuilt): it keeps its
 * output and whether it was started.
 */
public class RecorderTask {

    String outputPath;
    String format;
    boolean started;

    public void setOutPut(String path, String format) {
        this.outputPath = path;
        this.format = format;
    }

    public void start() {
        started = true;
    }
}
