/*
 * Passes a request body through a counting sink so an upload reports whole-percent progress to a
 * ProgressListener as bytes are written. writeTo wraps the sink it is given and the wrapped body
 * writes into it. Each write divides bytes written by contentLength and reports only when the
 * percentage changes, sleeping when needed so reports are at least 20 ms apart.
 */
package com.alvevo.international.net.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps another body and delegates contentType() and contentLength() to it. Upload progress is reported as bytes pass
 * through the sink.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    private final ProgressListener listener;
    private BufferedSink sink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {

        this.body = body;
        this.listener = listener;
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            // The counters live in the wrapper, so each writeTo starts from zero.
            private long bytesWritten = 0;
            private long totalBytes = 0;
            private int lastProgress = -1;
            private long lastTime;
            private long minInterval = 20; // 最小20ms更新一次

            @Override
            public void write(Buffer source, long byteCount) throws IOException {

                // Bytes are forwarded before they are counted, so progress reflects only data
                // already passed on.
                super.write(source, byteCount);

                if (totalBytes <= 0) {
                    totalBytes = contentLength();
                }

                bytesWritten += byteCount;

                if (listener != null) {
                    // Example: 250000 of 1000000 bytes gives 25; a later write that still gives 25
                    // reports nothing.
                    int progress = (int) (bytesWritten * 1.0f / totalBytes * 100);
                    if (progress != lastProgress) {
                        // 用于控制上传进度不要太快
                        try {
                            long min = (System.currentTimeMillis() - lastTime);
                            // Example: a new percentage 5 ms after the last report sleeps 15 ms on
                            // the writing thread; the first report finds lastTime at 0 and does
                            // not wait.
                            if (min > 0 && min < minInterval) {
                                try {
                                    Thread.sleep(minInterval - min);
                                } catch (InterruptedException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                            lastTime = System.currentTimeMillis();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                        lastProgress = progress;
                        listener.onProgress(progress);
                    }
                }
            }
        };
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each call wraps the sink it is given, so a retried or repeated write reaches the new
        // sink and counts its bytes from zero.
        this.sink = Okio.buffer(wrapSink(sink));
        body.writeTo(this.sink);
        // Flushing pushes the buffered bytes through the counter to the real sink before writeTo
        // returns.
        this.sink.flush();

    }

    @Override
    public long contentLength() throws IOException {

        return body.contentLength();
    }

}
