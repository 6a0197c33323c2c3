/*
 * Sends GET, form POST and multipart upload requests synchronously through the shared OkHttp
 * client from HttpClientFactory and turns each outcome into an HttpResult; download instead hands
 * back the raw response body. The builders turn NameValuePair lists into a query string, form body
 * or multipart body and drop pairs whose name or value is empty. executeWith runs the call and
 * maps status codes and exceptions to localized messages. An instance holds one Call, so it sends
 * a single request, which cancel() can abort. Progress is reported by ProgressRequestBody and
 * ProgressResponseBody wrapping the bodies.
 */
package com.alvevo.international.net.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.StringUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Http Get请求及文件上传，带进度监听
 */
public class HttpClient {

    /**
     * Used only to check network availability before sending.
     */
    private Context context;

    /**
     * Set by the first executeWith that reaches the network; a second request on the same instance
     * then throws.
     */
    private Call call;

    public HttpClient(Context context) {
        this.context = context;
    }


    private static Request buildRequest(Request.Builder builder) {

        return builder.build();
    }


    /**
     * params must be non-null, since it is iterated directly. Null file entries are skipped, and
     * each file value is a path sent under its file name with no media type. The whole multipart
     * body is wrapped, so the listener counts every byte written.
     */
    private static Request buildMultipartRequest(String url, List<NameValuePair> params, List<NameValuePair> files, ProgressListener listener) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

        for (NameValuePair p : params) {
            String n = p.getName();
            String v = p.getValue();
            if (StringUtils.isNotEmpty(n) && StringUtils.isNotEmpty(v)) {
                multipartBuilder.addFormDataPart(n, v);
            }
        }

        multipartBuilder.setType(MultipartBody.FORM);

        if (files != null && files.size() > 0) {
            for (NameValuePair p : files) {
                if (p != null) {
                    File file = new File(p.getValue());
                    multipartBuilder.addFormDataPart(
                            p.getName(),
                            file.getName(),
                            RequestBody.create(null, file)
                    );
                }
            }
        }

        ProgressRequestBody requestBody = new ProgressRequestBody(multipartBuilder.build(), listener);
        return buildRequest(new Request.Builder().url(url).post(
                requestBody
        ));
    }

    public static ResponseBody download(String url) throws Exception {
        return downloadWithProgress(url, null);
    }

    /**
     * Runs synchronously. A network failure returns null; a non-200 status closes the response and
     * throws with the code appended, e.g. "(404)"; on 200 the caller gets an open body it must
     * close.
     */
    public static ResponseBody downloadWithProgress(String url, ProgressListener progressListener) throws Exception {
        OkHttpClient client = HttpClientFactory.getClient();
        if (progressListener != null) {
            // A derived client is built only when a listener is given; newBuilder leaves the
            // shared client without the interceptor.
            client = withProgressListener(client, progressListener);
        }

        Request request = buildRequest(new Request.Builder().url(url).tag((Object) url));

        final Call newCall = client.newCall(request);
        Response response;
        ResponseBody body;
        try {
            response = newCall.execute();
            body = response.body();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

        int code = response.code();

        if (code != 200) {
            response.close();
            throw new Exception(App.getResString(R.string.download_error) + "(" + code + ")");
        }

        return body;
    }

    private static OkHttpClient withProgressListener(OkHttpClient client, ProgressListener progressListener) {
        OkHttpClient.Builder builder = client.newBuilder();
        builder.addNetworkInterceptor(chain -> {
            // As a network interceptor, this puts the progress wrapper around the body as it comes
            // off the connection.
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(new ProgressResponseBody(response.body(), progressListener)).build();
        });
        return builder.build();
    }


    private HttpResult execute(Request request) {
        return executeWith(request, HttpClientFactory.getClient());
    }


    private HttpResult executeWith(Request request, OkHttpClient client) {
        if (this.call != null) {
            throw new RuntimeException("请求之前已经发送,不可重复发送");
        }
        HttpResult result = new HttpResult();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            result.setMessage(App.getResString(R.string.connect_network_error));
            // No call is made here, so call stays null; httpCode -2 marks the offline case.
            result.setHttpCode(-2);
        } else {
            call = client.newCall(request);
            try {
                Response response = call.execute();
                // The body is parsed before the status is checked, so a server message in an error
                // body is kept unless replaced below. Example: a 403 with a message keeps it, a
                // 403 without one gets the generic server error with 403, and a 404 or 502 always
                // gets its own text.
                result.parse(response.body().string());
                result.setHttpCode(response.code());

                int code = response.code();
                if (code != 200) {
                    // The HTTP status replaces any code taken from the body.
                    result.setCode(code);
                    if (code == 404) {
                        result.setMessage(App.getResString(R.string.network_error_404));
                    } else if (code >= 500 && code < 600) {
                        result.setMessage(App.getResString(R.string.server_error, code));
                    } else {
                        // 没有解析到服务器返回的提示信息时,使用通用的错误提示
                        if (TextUtils.isEmpty(result.getMessage())) {
                            result.setMessage(App.getResString(R.string.server_error, code));
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // Timeouts are tested before IOException because both timeout types, like
                // UnknownHostException, are IOException subclasses; reordering would give them the
                // generic request error. httpCode is not set on any exception path.
                if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
                    result.setMessage(App.getResString(R.string.network_error_time_out));
                } else if (e instanceof UnknownHostException) {
                    result.setMessage(App.getResString(R.string.connect_server_error));
                    // GlobalConfig is told about host lookup failures.
                    GlobalConfig.onUnknownHost();
                } else if (e instanceof IOException) {
                    result.setMessage(App.getResString(R.string.request_server_error));
                } else {
                    result.setMessage(App.getResString(R.string.unstable_network));
                }
            }
        }
        return result;
    }

    /**
     * Adds "?" only for a non-empty list and URL-encodes values as UTF-8, but not names. Example:
     * "/a" with q="x y" and n="1" becomes "/a?q=x+y&n=1".
     */
    private static String buildUrl(String url, @NonNull List<NameValuePair> params) {
        url = params.size() > 0 ? url + "?" : url;

        StringBuilder finalURl = new StringBuilder(url);
        int size = params.size();
        for (int i = 0; i < size; i++) {
            try {
                NameValuePair p = params.get(i);
                String n = p.getName();
                String v = p.getValue();

                if (StringUtils.isNotEmpty(n) && StringUtils.isNotEmpty(v)) {
                    finalURl.append(n).append("=").append(URLEncoder.encode(v, "UTF-8"));
                    if (i < params.size() - 1) {
                        finalURl.append("&");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return finalURl.toString();
    }

    private static Request buildGetRequest(String url, @NonNull List<NameValuePair> params) {

        String finalURl = buildUrl(url, params);

        return buildRequest(new Request.Builder().url(finalURl));
    }

    /**
     * Pairs with an empty name or value are left out; FormBody does the form encoding.
     */
    private static Request buildFormRequest(String url, List<NameValuePair> params) {
        FormBody.Builder formBuilder = new FormBody.Builder();

        for (NameValuePair p : params) {
            String n = p.getName();
            String v = p.getValue();
            if (StringUtils.isNotEmpty(n) && StringUtils.isNotEmpty(v)) {
                formBuilder.add(n, v);
            }
        }

        FormBody body = formBuilder.build();

        return buildRequest(new Request.Builder().url(url).post(
                body));
    }

    public HttpResult get(String url, List<NameValuePair> params) {

        return execute(buildGetRequest(url, params));

    }

    /**
     * A null file sends a multipart body made of params alone.
     */
    public HttpResult upload(String url, List<NameValuePair> params, NameValuePair file, ProgressListener progressListener) {

        List<NameValuePair> files = new ArrayList<>();
        if (file != null) {
            files.add(file);
        }

        return executeWith(buildMultipartRequest(url, params, files, progressListener), HttpClientFactory.getClient());

    }


    /**
     * Does nothing if no call has been made or it is already cancelled. Cancelling a running call
     * makes execute throw an IOException, which is reported as the request error message.
     */
    public void cancel() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    public HttpResult post(String url, List<NameValuePair> params) {
        return execute(buildFormRequest(url, params));
    }

    /**
     * Same as post.
     */
    public HttpResult request(String url, List<NameValuePair> params) {
        return post(url, params);
    }
}
