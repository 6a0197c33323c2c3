/*
 * Base for API classes: holds a Context, the application one by default, plus static helpers that
 * copy an HttpResult into an ApiResult and build request URLs from the configured base addresses.
 */
package com.alvevo.international.api.callback;

import android.content.Context;

import com.alvevo.international.App;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.net.http.HttpResult;
import com.alvevo.international.util.StringUtils;

import org.json.JSONObject;

public abstract class BaseApi {
    protected Context context;

    public BaseApi() {
        context = App.instance;
    }

    public BaseApi(Context context) {
        this.context = context;
    }

    /**
     * 赋值到resultObject
     */
    public static void applyResult(ApiResult ret, HttpResult httpResult) {
        // Code and message are copied on every call, so a failed HttpResult still yields its code,
        // such as 1102, for deliverResult; data is read only when the code is 200.
        ret.setCode(httpResult.getCode());
        ret.setMessage(httpResult.getMessage());
        if (ret.isSuccess()) {
            JSONObject jsonObj = httpResult.getData();
            if (jsonObj != null) {
                // 自动设置Token
                if (jsonObj.has("token")) {
                    String token = jsonObj.optString("token");
                    if (StringUtils.isNotEmpty(token)) {
                        UserConfig.setToken(token);
                    }
                }
                ret.setData(jsonObj.toString());
            }
        }
    }

    public static boolean isTestEnvironment() {
        // Exact string comparison against one fixed test address; any other base URL counts as not
        // test.
        return getBaseUrl().equals("https://test.intl.api.example/");
    }

    public static String getBaseUrl() {
        return GlobalConfig.getApiBaseUrl();
    }

    /**
     * Plain concatenation with no separator added, so the slash between base and path must come
     * from one of the two.
     */
    public static String buildUrl(String subUrl) {
        return getBaseUrl() + subUrl;
    }

    public static String getAltBaseUrl() {
        return GlobalConfig.getAltApiBaseUrl();
    }

    public static String buildAltUrl(String subUrl) {
        return getAltBaseUrl() + subUrl;
    }
}
