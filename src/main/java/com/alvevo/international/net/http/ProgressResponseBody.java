/*
 * Passes a response body through a counting source so a download reports whole-percent progress as
 * the caller reads it. Each read adds the bytes returned and, when contentLength is known and the
 * value changed, reports the new percentage; 100 is reported when the stream ends.
 */
package com.alvevo.international.net.http;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps another body and reports download progress as it is read through source().
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {

        this.body = body;
        this.listener = listener;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0;
            long totalBytes = 0;
            int lastProgress = -1;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                long read = super.read(sink, byteCount);

                // Read on the first read call; with an unknown length only the end-of-stream 100
                // is reported.
                if (totalBytes <= 0) {
                    totalBytes = body.contentLength();
                }

                // The -1 end marker is not counted as bytes.
                totalRead += read != -1 ? read : 0;

                if (listener != null) {

                    if (read == -1) { // 读完了
                        // Sent on every read that returns -1, without checking lastProgress.
                        listener.onProgress(100);

                    } else if (totalBytes > 0) {
                        // Example: 3000 of 12000 bytes read gives 25.
                        int progress = (int) (totalRead * 1.0f / totalBytes * 100);
                        if (progress != lastProgress) {
                            lastProgress = progress;

                            listener.onProgress(progress);
                        }
                    }
                }

                return read;
            }
        };
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Created once, so read counts accumulate across calls to source().
        if (source == null) {
            source = Okio.buffer(wrapSource(body.source()));
        }

        return source;
    }
}
