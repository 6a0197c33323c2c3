package com.duanqu.qupai.face.detect;

/** Stand-in for the recorder SDK's face detection source type (not rebuilt). */
public interface DetectSource {
}
