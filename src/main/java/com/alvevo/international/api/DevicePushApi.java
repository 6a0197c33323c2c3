/*
 * Reports this device's push token to the app backend. registerDevice and unregisterDevice each
 * build a one-off ApiTask on App.instance, send the device id from DensityUtils with the token and
 * push type, and start it at once, so callers get no task to watch. A failed registration makes
 * PushManager drop its push id, while unregistration never reads the reply.
 */
package com.alvevo.international.api;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.alvevo.international.App;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.api.callback.RequestOptions;
import com.alvevo.international.component.push.PushManager;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.net.http.HttpResult;
import com.alvevo.international.util.DensityUtils;

import java.util.ArrayList;

/**
 * 设备id注册推送id,反注册推送id
 */
@SuppressLint("StaticFieldLeak")
public class DevicePushApi {

    /**
     * The token goes under "token" here but under "pushToken" in registerDevice. The HTTP reply is
     * discarded and the code is set to 200 unconditionally, so anything reading this result sees
     * success even when the post failed.
     */
    public static void unregisterDevice(int pushType, String pushId) {
        RequestOptions option = RequestOptions.create().setShowLoading(false).setNeedLogin(false);
        ApiTask pushTask = new ApiTask(App.instance, option) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                pairs.add(new NameValuePair("deviceId", DensityUtils.getDeviceId(App.instance)));
                pairs.add(new NameValuePair("token", pushId));
                pairs.add(new NameValuePair("type", pushType));

                createHttpClient(App.instance).post(BaseApi.buildUrl("device/unregister"), pairs);
                result.setCode(200);
                return result;
            }
        };
        pushTask.start();
    }

    public static void registerDevice(int pushType, @NonNull String pushId) {
        // Unlike unregisterDevice, setNeedLogin is not called here, so whatever login requirement
        // RequestOptions.create() carries applies to registration.
        ApiTask pushTask = new ApiTask(App.instance, RequestOptions.create().setShowLoading(false)) {
            @Override
            protected ApiResult doRequest(ArrayList<NameValuePair> pairs) {
                pairs.add(new NameValuePair("deviceId", DensityUtils.getDeviceId(App.instance)));
                pairs.add(new NameValuePair("pushToken", pushId));
                pairs.add(new NameValuePair("type", pushType));

                HttpResult httpResult = createHttpClient(App.instance).post(BaseApi.buildUrl("device/register"), pairs);
                BaseApi.applyResult(result, httpResult);
                // Any unsuccessful registration calls PushManager.clearPushId(false); a successful
                // one leaves the stored push id in place.
                if (!httpResult.isSuccess()) {
                    PushManager.clearPushId(false);
                }
                return result;
            }
        };
        pushTask.start();
    }

}
