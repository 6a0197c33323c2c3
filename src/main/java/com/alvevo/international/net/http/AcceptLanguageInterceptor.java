package com.alvevo.international.net.http;

import android.os.Build;
import android.os.LocaleList;

import b.ac;
import b.u;

import java.io.IOException;
import java.util.Locale;

/**
 * 拦截器AcceptLanguage
 */
public class AcceptLanguageInterceptor implements u {

    private String currentLanguageTag() {
        // On API 24+ every preferred locale is sent, e.g. "en-US,zh-CN". Older versions send the
        // language alone, e.g. "en".
        if (Build.VERSION.SDK_INT >= 24) {
            return LocaleList.getDefault().toLanguageTags();
        } else {
            return Locale.getDefault().getLanguage();
        }
    }

    @Override
    public ac a(u.a_2 chain) throws IOException {
        return chain.a(chain.a().e().a("Accept-Language", currentLanguageTag()).a());
    }
}
