package com.alvevo.international.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.api.callback.RequestOptions;
import com.alvevo.international.business.community.ui.EventActivity;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.model.bean.EventBean;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.net.http.HttpResult;
import com.alvevo.international.util.DensityUtils;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动相关Api
 */
@SuppressLint("StaticFieldLeak")
public class EventApi extends BaseApi {

    /**
     * The newest event of the logged-in user, for the community banner; cleared at logout.
     */
    private static EventBean cachedEvent;

    public EventApi() {}

    public EventApi(Context context) {
        super(context);
    }

    public static EventBean getCachedEvent() {
        return cachedEvent;
    }

    public static void clearCache() {
        cachedEvent = null;
    }

    /**
     * 活动列表，成功时缓存列表
     */
    public ApiTask createEventListRequest() {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("event/getEventList"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getData();
                    JSONArray listArray = jsonObject == null ? null : jsonObject.optJSONArray("list");
                    if (listArray != null) {
                        String json = listArray.toString();
                        List<EventBean> events = JSON.parseArray(json, EventBean.class);
                        result.put("events", DensityUtils.wrapList(events));
                        ObjectCache.getInstance().putStringAsync(EventActivity.getCacheKey(), json);
                    } else {
                        ObjectCache.getInstance().remove(EventActivity.getCacheKey());
                    }
                }
                return result;
            }
        };
    }

    /**
     * 最新活动，成功时记下供横幅显示
     */
    public ApiTask createEventDetailRequest() {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                HttpResult httpResult = createHttpClient(context).post(buildUrl("event/getLatestEvent"), params);
                applyResult(result, httpResult);
                if (result.isSuccess()) {
                    JSONObject jsonObject = httpResult.getData();
                    JSONObject event = jsonObject == null ? null : jsonObject.optJSONObject("event");
                    cachedEvent = event == null ? null : JSON.parseObject(event.toString(), EventBean.class);
                }
                return result;
            }
        };
    }
}
