package com.duanqu.qupai.recorder;

/** Stand-in for the recorder SDK's packet writer (an encoder part, not rebuilt). */
public class PacketWriter {

    final RecorderTask task;

    public PacketWriter(RecorderTask task) {
        this.task = task;
    }
}
