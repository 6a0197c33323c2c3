/*
 * Builds and caches one OkHttpClient for the app. The first call to getClient builds it under the
 * class lock, with fixed timeouts, HTTP/1.1 only, a connection pool and a chain of application
 * interceptors. Later calls return the same instance.
 */
package com.alvevo.international.net.http;

import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.util.Logger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class HttpClientFactory {
    private static OkHttpClient client;

    public synchronized static OkHttpClient getClient() {
        // Built once: the debug check that decides whether DebugInterceptor is added is read only
        // at this point, whereas the logging interceptor checks debug on each request.
        if (client == null) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.writeTimeout(20L, TimeUnit.SECONDS);
            builder.readTimeout(20L, TimeUnit.SECONDS);

            // 通用配置
            configureClient(builder);

            // Added after the interceptors from configureClient, so it runs last among the
            // application interceptors.
            builder.addInterceptor(new TimeSyncInterceptor().setLogging(false));
            client = builder.build();
        }
        return client;
    }

    private static void configureClient(OkHttpClient.Builder builder) {
        builder.connectTimeout(10L, TimeUnit.SECONDS);

        builder.retryOnConnectionFailure(true);
        builder.followRedirects(true);
        builder.followSslRedirects(true);

        // 设置支持HTTP1.1
        ArrayList list = new ArrayList();
        // Listing only HTTP/1.1 keeps OkHttp from negotiating HTTP/2.
        list.add(Protocol.HTTP_1_1);
        builder.protocols(list);

        // 连接池
        builder.connectionPool(new okhttp3.ConnectionPool(50, 60L, TimeUnit.SECONDS));

        // 调试模式下记录请求日志
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            if (!GlobalConfig.isDebug()) {
                return chain.proceed(request);
            }
            return logAndProceed(chain, request);
        });
        builder.addInterceptor(new AcceptLanguageInterceptor());

        if (GlobalConfig.isDebug()) {
            builder.addInterceptor(new DebugInterceptor());
        }
    }

    /**
     * The start time t0 tags both log lines so that a request and its response can be paired.
     * Elapsed time is (t1 - t0) / 1e6, so 12,345,678 ns logs as 12.3ms.
     */
    private static Response logAndProceed(Interceptor.Chain chain, Request request) throws IOException {
        long t0 = System.nanoTime();
        String url = request.url().encodedPath();

        Logger.tag("http").info("-");
        Logger.tag("http").debug("================Api请求(%s)(%s)================",
                t0, url);
        Response response = chain.proceed(request);
        long t1 = System.nanoTime();

        Logger.tag("http").debug("================Api响应(%s)(耗时:%.1fms)(%s)=============",
                t0, (t1 - t0) / 1e6d, url);
        return response;
    }
}
