package com.alvevo.international.net.http;

import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.util.Logger;

import b.aa;
import b.ac;
import b.u;
import b.x;
import b.y;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class HttpClientFactory {
    private static x client;

    /**
     * Lazily built once. synchronized keeps concurrent callers from building two clients.
     */
    public synchronized static x getClient() {
        if (client == null) {

            x.a_2 builder = new x.a_2();
            builder.c(20L, TimeUnit.SECONDS);
            builder.b(20L, TimeUnit.SECONDS);

            // 通用配置
            configureClient(builder);

            // Added after the shared interceptors from configureClient.
            builder.a(new TimeSyncInterceptor().setLogging(false));
            client = builder.a();
        }
        return client;
    }

    private static void configureClient(x.a_2 builder) {
        builder.a(10L, TimeUnit.SECONDS);

        builder.c(true);
        builder.b(true);
        builder.a(true);

        // 设置支持HTTP1.1
        ArrayList list = new ArrayList();
        list.add(y.HTTP_1_1);
        builder.a(list);

        // 连接池
        builder.a(new b.j(50, 60L, TimeUnit.SECONDS));

        // 调试模式下记录请求日志
        builder.a(chain -> {
            aa request = chain.a();
            // Outside debug the request passes through unchanged, with no timing work.
            if (!GlobalConfig.isDebug()) {
                return chain.a(request);
            }
            return logAndProceed(chain, request);
        });
        builder.a(new AcceptLanguageInterceptor());

        if (GlobalConfig.isDebug()) {
            builder.a(new DebugInterceptor());
        }
    }

    private static ac logAndProceed(u.a_2 chain, aa request) throws IOException {
        // t0 appears in both log lines so a request and its response can be matched.
        long t0 = System.nanoTime();
        String url = request.a().i();

        Logger.tag("http").info("-");
        Logger.tag("http").debug("================Api请求(%s)(%s)================",
                t0, url);
        ac response = chain.a(request);
        long t1 = System.nanoTime();

        // Nanoseconds to milliseconds, e.g. 1,500,000 ns logs as 1.5ms.
        Logger.tag("http").debug("================Api响应(%s)(耗时:%.1fms)(%s)=============",
                t0, (t1 - t0) / 1e6d, url);
        return response;
    }
}
