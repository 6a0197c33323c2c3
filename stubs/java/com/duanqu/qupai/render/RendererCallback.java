package com.duanqu.qupai.render;

/** Stand-in for the recorder SDK's renderer callback type (renderer part, not rebuilt). */
public interface RendererCallback {
}
