/*
 * Sets the Accept-Language header on each request from the device's locale settings. On API 24 and
 * later it sends the full preference list, such as "en-US,fr-FR"; earlier versions send only the
 * default language code, such as "en".
 */
package com.alvevo.international.net.http;

import android.os.Build;
import android.os.LocaleList;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

/**
 * 拦截器AcceptLanguage
 */
public class AcceptLanguageInterceptor implements Interceptor {

    private String currentLanguageTag() {
        if (Build.VERSION.SDK_INT >= 24) {
            return LocaleList.getDefault().toLanguageTags();
        } else {
            return Locale.getDefault().getLanguage();
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // header() replaces any Accept-Language value already on the request rather than adding a
        // second one.
        return chain.proceed(chain.request().newBuilder().header("Accept-Language", currentLanguageTag()).build());
    }
}
