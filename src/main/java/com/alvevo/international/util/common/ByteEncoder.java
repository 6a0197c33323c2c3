package com.alvevo.international.util.common;

import android.util.Base64;

/**
 * Encodes bytes as text-safe bytes (Base64, no line breaks).
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
