/*
 * Builds ApiTasks for the discovery screen's user categories. One task fetches the category list,
 * stores it under data and keeps the raw JSON in ObjectCache under the discovery screen's key. A
 * second task fetches the users of one category and stores them under data as well, without
 * caching.
 */
package com.alvevo.international.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.api.callback.RequestOptions;
import com.alvevo.international.business.discovery.ui.DiscoverFragment;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.model.bean.discover.CarefullyCategoryBean;
import com.alvevo.international.net.http.HttpResult;
import com.alvevo.international.util.DensityUtils;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户分类相关接口
 */
@Deprecated
@SuppressLint("StaticFieldLeak")
public class UserClassApi extends BaseApi {

    public UserClassApi(Context context) {
        super(context);
    }

    /**
     * The list is parsed from list into category beans. On success without a list, the cached copy
     * is removed so the discovery screen does not reuse old categories.
     */
    public ApiTask getClassList() {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                HttpResult resulted = createHttpClient(context).request(buildUrl("userClass/getClassList.json"), params);
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("list")) {
                        String list = object.optJSONArray("list").toString();
                        List<CarefullyCategoryBean> carefullyCategoryBeans = JSON.parseArray(list, CarefullyCategoryBean.class);
                        result.putParcelableArrayList("data", DensityUtils.toArrayList(carefullyCategoryBeans));
                        ObjectCache.getInstance().putStringAsync(DiscoverFragment.getCacheKey(), list);
                    } else {
                        ObjectCache.getInstance().remove(DiscoverFragment.getCacheKey());
                    }
                }
                return result;
            }
        };
    }

    /**
     * The request always asks for 5 users of the given category, and the users are returned only
     * when the response contains a users array.
     */
    public ApiTask getUserList(int classId) {
        RequestOptions options = RequestOptions.create().setShowLoading(false);
        return new ApiTask(context, options) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> params) {
                params.add(new NameValuePair("classId", classId));
                params.add(new NameValuePair("size", 5));
                HttpResult resulted = createHttpClient(context).request(buildUrl("userClass/getUserList.json"), params);
                applyResult(result, resulted);
                if (result.isSuccess()) {
                    JSONObject object = resulted.getData();
                    if (object.has("users")) {
                        String users = object.optJSONArray("users").toString();
                        List<User> carefullyCategoryBeans = JSON.parseArray(users, User.class);
                        result.putParcelableArrayList("data", DensityUtils.toArrayList(carefullyCategoryBeans));
                    }
                }
                return result;
            }
        };
    }
}
