package com.alvevo.international.net.http;

import com.alvevo.international.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Debug builds only: logs each request's method and URL with the response's status.
 */
public class DebugInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Logger.tag("http").debug("%s %s -> %s", request.method(), request.url(), response.code());
        return response;
    }
}
