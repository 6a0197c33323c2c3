package com.alvevo.international.net.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import b.aa;
import b.ab;
import b.ac;
import b.ad;
import b.e;
import b.q;
import b.w;
import b.x;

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
     * Used only to check that a network is available before sending.
     */
    private Context context;

    /**
     * Set on the first send. While it is non-null, any further send on this instance throws, so
     * each HttpClient sends at most one request.
     */
    private e call;

    public HttpClient(Context context) {
        this.context = context;
    }


    private static aa buildRequest(aa.a_2 builder) {

        return builder.a();
    }


    /**
     * Text params with an empty name or value are left out, and null file entries are skipped.
     * Each file part takes the file's own name as its filename. params must not be null.
     */
    private static aa buildMultipartRequest(String url, List<NameValuePair> params, List<NameValuePair> files, ProgressListener listener) {
        w.a_2 multipartBuilder = new w.a_2();

        for (NameValuePair p : params) {
            String n = p.getName();
            String v = p.getValue();
            if (StringUtils.isNotEmpty(n) && StringUtils.isNotEmpty(v)) {
                multipartBuilder.a(n, v);
            }
        }

        multipartBuilder.a(w.e);

        if (files != null && files.size() > 0) {
            for (NameValuePair p : files) {
                if (p != null) {
                    File file = new File(p.getValue());
                    multipartBuilder.a(
                            p.getName(),
                            file.getName(),
                            ab.a(null, file)
                    );
                }
            }
        }

        ProgressRequestBody requestBody = new ProgressRequestBody(multipartBuilder.a(), listener);
        return buildRequest(new aa.a_2().a(url).a(
                requestBody
        ));
    }

    /**
     * Same as downloadWithProgress with no listener.
     */
    public static ad download(String url) throws Exception {
        return downloadWithProgress(url, null);
    }

    /**
     * Returns null, rather than throwing, when sending or reading the response fails. Any status
     * other than 200 throws, with the code appended to the message in parentheses.
     */
    public static ad downloadWithProgress(String url, ProgressListener progressListener) throws Exception {
        x client = HttpClientFactory.getClient();
        if (progressListener != null) {
            client = withProgressListener(client, progressListener);
        }

        aa request = buildRequest(new aa.a_2().a(url).a((Object) url));

        final e newCall = client.a(request);
        ac response;
        ad body;
        try {
            response = newCall.b();
            body = response.f();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

        int code = response.b();

        if (code != 200) {
            throw new Exception(App.getResString(R.string.download_error) + "(" + code + ")");
        }

        return body;
    }

    /**
     * The added lambda wraps each response body in a ProgressResponseBody, so progress is reported
     * while the caller reads the body.
     */
    private static x withProgressListener(x client, ProgressListener progressListener) {
        x.a_2 builder = client.y();
        builder.b(chain -> {
            ac response = chain.a(chain.a());
            return response.g().a(new ProgressResponseBody(response.f(), progressListener)).a();
        });
        return builder.a();
    }


    private HttpResult execute(aa request) {
        return executeWith(request, HttpClientFactory.getClient());
    }


    /**
     * Never throws for network problems. With no network, no request is made and httpCode is -2.
     * On an exception, httpCode stays unset and only a message is filled in.
     */
    private HttpResult executeWith(aa request, x client) {
        if (this.call != null) {
            throw new RuntimeException("请求之前已经发送,不可重复发送");
        }
        HttpResult result = new HttpResult();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            result.setMessage(App.getResString(R.string.connect_network_error));
            result.setHttpCode(-2);
        } else {
            call = client.a(request);
            try {
                ac response = call.b();
                // The body is parsed before the status is checked, so a message sent by the server
                // can still be used for non-200 codes.
                result.parse(response.f().e());
                result.setHttpCode(response.b());

                int code = response.b();
                if (code != 200) {
                    result.setCode(code);
                    // A 404 or a 5xx always gets the fixed message. Other codes keep the server's
                    // message and only fall back when it is empty.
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
                // The timeout checks must come before the IOException branch.
                // SocketTimeoutException, ConnectTimeoutException and UnknownHostException are all
                // IOException subclasses.
                if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
                    result.setMessage(App.getResString(R.string.network_error_time_out));
                } else if (e instanceof UnknownHostException) {
                    result.setMessage(App.getResString(R.string.connect_server_error));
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

    private static aa buildGetRequest(String url, @NonNull List<NameValuePair> params) {

        String finalURl = buildUrl(url, params);

        return buildRequest(new aa.a_2().a(finalURl));
    }

    private static aa buildFormRequest(String url, List<NameValuePair> params) {
        q.a_2 formBuilder = new q.a_2();

        for (NameValuePair p : params) {
            String n = p.getName();
            String v = p.getValue();
            if (StringUtils.isNotEmpty(n) && StringUtils.isNotEmpty(v)) {
                formBuilder.a(n, v);
            }
        }

        q body = formBuilder.a();

        return buildRequest(new aa.a_2().a(url).a(
                body));
    }

    public HttpResult get(String url, List<NameValuePair> params) {

        return execute(buildGetRequest(url, params));

    }

    public HttpResult upload(String url, List<NameValuePair> params, NameValuePair file, ProgressListener progressListener) {

        List<NameValuePair> files = new ArrayList<>();
        // With a null file, only the text params are sent.
        if (file != null) {
            files.add(file);
        }

        return executeWith(buildMultipartRequest(url, params, files, progressListener), HttpClientFactory.getClient());

    }


    public void cancel() {
        // Does nothing when no request has been sent yet.
        if (call != null && !call.d()) {
            call.c();
        }
    }

    public HttpResult post(String url, List<NameValuePair> params) {
        return execute(buildFormRequest(url, params));
    }

    public HttpResult request(String url, List<NameValuePair> params) {
        return post(url, params);
    }
}
