/*
 * Queries an external GIF and emoji service rather than the app backend. URLs start from
 * GlobalConfig.getGifApiBaseUrl(), requests are GETs, and each carries a signature that sign
 * computes over the URL and the sorted parameters. Both public methods follow the same order of
 * steps: clear the pair list, add the app id, paging, any query and a timestamp, sign them, append
 * "signature", then send. They turn the raw body's error_code into the ApiResult code themselves
 * instead of using applyResult, and store parsed items under "list".
 */
package com.alvevo.international.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.api.callback.RequestOptions;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.model.bean.third.biaioqing.ThirdEmojiBean;
import com.alvevo.international.model.bean.third.biaioqing.ThirdGifBean;
import com.alvevo.international.net.http.HttpResult;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.DateUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.common.Md5Utils;
import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class ThirdEmojiApi extends BaseApi {

    public ThirdEmojiApi(Context context) {
        super(context);
    }

    /**
     * Sorting happens in place, so afterwards the caller's list is in name order too. The text to
     * hash is the URL with no separator, then key=value pairs joined by "&", skipping any pair
     * whose key or value is empty. Its MD5 is returned in upper case. For URL u and pairs size=20,
     * app_id=a, p=1, the hashed text is u followed by "app_id=a&p=1&size=20". Whether "&" follows
     * a pair depends on its position in the whole list, so if the last pair is skipped as empty
     * the text ends with "&".
     */
    private static String sign(String url, @NonNull List<NameValuePair> pairs) {
        Collections.sort(pairs, (v1, v2) -> v1.getName().compareTo(v2.getName()));
        int index = 0;
        StringBuilder originStr = new StringBuilder(url);
        for (NameValuePair pair : pairs) {
            String key = pair.getName();
            String value = pair.getValue();
            if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                if (index < pairs.size() - 1) {
                    originStr.append(key).append("=").append(value).append("&");
                } else {
                    originStr.append(key).append("=").append(value);
                }
            }
            index += 1;
        }
        String md5 = Md5Utils.stringMd5(originStr.toString());
        return md5.toUpperCase();
    }

    /**
     * 获取热门表情
     */
    public ApiTask getTrendingEmojis(final int p, final int size) {
        ApiTask task = new ApiTask(context, RequestOptions.create().setShowLoading(false)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                String url = GlobalConfig.getGifApiBaseUrl() + "open-api/trending";
                // Emptying the list first means the signed set is exactly the parameters added
                // below.
                pairs.clear();
                pairs.add(new NameValuePair("app_id", "YOUR_APP_ID"));
                pairs.add(new NameValuePair("p", p));
                pairs.add(new NameValuePair("size", size));
                pairs.add(new NameValuePair("timestamp", DateUtils.getServerTimeMillis()));
                // The signature is computed before it is added, so it is not part of its own
                // input. Since sign sorts the list, the query goes out in name order with
                // "signature" last.
                String sign = sign(url, pairs);
                pairs.add(new NameValuePair("signature", sign));

                HttpResult httpResult = createHttpClient(context).get(url, pairs);
                // HTTP 200 with error_code 0 gives 200, and HTTP 200 with error_code missing or
                // nonzero gives -1. An HTTP code of -2 is passed through as -2, and any other code
                // gives -1. If the body fails to parse, the exception is printed and the code
                // stays 200 with no "list".
                if (httpResult.getHttpCode() == 200) {
                    result.setCode(200);
                    try {
                        JSONObject jResult = new JSONObject(httpResult.getRaw());
                        if (jResult.has("error_code") && jResult.optInt("error_code") == 0) {
                            // A successful reply without "emojis" still counts as success, but no
                            // "list" is stored.
                            if (jResult.has("emojis")) {
                                JSONArray jArr = jResult.optJSONArray("emojis");
                                List<ThirdEmojiBean> list = JSON.parseArray(jArr.toString(), ThirdEmojiBean.class);
                                result.putParcelableArrayList("list", DensityUtils.toArrayList(list));
                            }
                        } else {
                            result.setCode(-1);
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (httpResult.getHttpCode() == -2) {
                    result.setCode(-2);
                } else {
                    result.setCode(-1);
                }
                return result;
            }
        };
        return task;
    }

    /**
     * 搜索表情
     */
    public ApiTask searchGifs(final int p, final int size, final String q) {
        // Same flow as getTrendingEmojis with the search text added as "q". The items are read
        // from "gifs" instead of "emojis" and parsed as ThirdGifBean.
        ApiTask task = new ApiTask(context, RequestOptions.create().setShowLoading(false)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                String url = GlobalConfig.getGifApiBaseUrl() + "open-api/gifs/search";
                pairs.clear();
                pairs.add(new NameValuePair("app_id", "YOUR_APP_ID"));
                pairs.add(new NameValuePair("p", p));
                pairs.add(new NameValuePair("q", q));
                pairs.add(new NameValuePair("size", size));
                pairs.add(new NameValuePair("timestamp", DateUtils.getServerTimeMillis()));
                String sign = sign(url, pairs);
                pairs.add(new NameValuePair("signature", sign));

                HttpResult httpResult = createHttpClient(context).get(url, pairs);
                if (httpResult.getHttpCode() == 200) {
                    result.setCode(200);
                    try {
                        JSONObject jResult = new JSONObject(httpResult.getRaw());
                        if (jResult.has("error_code") && jResult.optInt("error_code") == 0) {
                            if (jResult.has("gifs")) {
                                JSONArray jArr = jResult.optJSONArray("gifs");
                                List<ThirdGifBean> list = JSON.parseArray(jArr.toString(), ThirdGifBean.class);
                                result.putParcelableArrayList("list", DensityUtils.toArrayList(list));
                            }
                        } else {
                            result.setCode(-1);
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (httpResult.getHttpCode() == -2) {
                    result.setCode(-2);
                } else {
                    result.setCode(-1);
                }
                return result;
            }
        };
        return task;
    }

}
