/*
 * Times each call through the rest of the chain. When the round trip is the fastest since the last
 * reset, it passes the time from the response's Date header to TimeManager, so the synced clock
 * comes from the lowest-latency response.
 */
package com.alvevo.international.net.http;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okhttp3.internal.http.HttpDate;
import com.allaren.time.TimeManager;

import java.io.IOException;
import java.util.Date;

public class TimeSyncInterceptor implements Interceptor {

    /**
     * Fastest latency so far, in nanoseconds; it starts at Long.MAX_VALUE so the first response
     * with a Date header syncs.
     */
    long minLatency;

    boolean logging;

    public TimeSyncInterceptor() {
        resetLatency();
    }

    private void syncTime(long latency, Headers head) {
        // Example: responses taking 120 ms, 80 ms and 150 ms sync only on the first two.
        if (head != null && latency < minLatency) {
            String dateString = head.get("Date");
            if (!TextUtils.isEmpty(dateString)) {

                Date date = HttpDate.parse(dateString);
                if (date != null) {
                    TimeManager.getInstance().syncServerTime(date.getTime());
                    // Updated only when the header parsed, so an unreadable Date does not block
                    // later syncs.
                    minLatency = latency;
                }

                if (logging) Log.i("time", "服务器时间(标准时间)：" + dateString + "       " + date + "   联网响应时间：" + latency / 1e6);
            }
        }
    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        long start = System.nanoTime();

        Response response = chain.proceed(request);
        // The timing covers everything later in the chain, including the network round trip.
        syncTime(System.nanoTime() - start, response.headers());

        return response;
    }

    /*默认false*/
    public TimeSyncInterceptor setLogging(boolean logging) {
        this.logging = logging;
        return this;
    }

    /**
     * Lets the next response with a Date header sync again, whatever its latency.
     */
    public void resetLatency() {
        minLatency = Long.MAX_VALUE;
    }
}
