/*
 * Contract for a location source: it is initialized once with a context and a listener, then asked
 * either for fresh fixes under a millisecond timeout or for a cached fix that starts nothing, and
 * stopped when updates are no longer wanted.
 */
package com.alvevo.international.component.location.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.alvevo.international.component.location.LocationListener2;

@SuppressLint("MissingPermission")
public interface LocationProvider {
    /**
     * 在初始化时将存放这些对象，以便后面使用
     */
    void initialize(Context context, LocationListener2 callback);

    /**
     * 获取最近成功的地址，这是一个不需要引起上层定位的操作
     */
    void getLocation(SingleLocationCallback callback);

    /**
     * 请求定位
     * @param timeout 定位的超时，单位毫秒
     */
    void requestLocation(long timeout);

    /**
     * 检测当前是否可用
     */
    boolean isAvailable();

    /**
     * 关闭定位，停止提供定位
     */
    void stop();


    interface SingleLocationCallback {
        void onLocation(Location location);
    }
}
