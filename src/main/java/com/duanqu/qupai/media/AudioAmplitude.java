/*
 * Computes the average absolute value of the 16-bit samples in a ShortBuffer range, which serves
 * as a rough loudness level.
 */
package com.duanqu.qupai.media;

import java.nio.ShortBuffer;

public final class AudioAmplitude {
    public static int getAmplitude(ShortBuffer sample) {
        // Reads by absolute index, so the buffer's position is not moved.
        return getAmplitude(sample, sample.position(), sample.limit());
    }

    public static int getAmplitude(ShortBuffer sample, int start, int end) {
        // an empty sample has no amplitude
        if (end <= start) {
            return 0;
        }
        int amplitude = 0;
        int n = start;
        while (n < end) {
            amplitude += Math.abs(sample.get(n));
            ++n;
        }
        // Integer division truncates. For example, samples 3, -5 and 4 sum to 12, and 12 / 3 gives
        // 4.
        return amplitude / (end - start);
    }
}
