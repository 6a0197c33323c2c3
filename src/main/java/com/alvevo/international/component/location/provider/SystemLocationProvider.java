/*
 * Supplies locations from the Android LocationManager and reports them to a LocationListener2.
 * initialize must run first, because every other method uses the context or manager it sets.
 * requestLocation registers one listener on the main looper, preferring network over GPS, and arms
 * a timeout runnable that reports onStop; each delivered fix cancels that timeout. The requesting
 * flag and providerName let repeat requests reuse the running registration and let
 * provider-disabled events switch or shut down updates.
 */
package com.alvevo.international.component.location.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.alvevo.international.component.location.LocationListener2;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.common.ThreadUtils;

import java.util.List;

public class SystemLocationProvider implements LocationProvider {
    private Context context;
    private LocationManager locationManager;
    private LocationListener2 callback;
    private String providerName;
    private long timeout;
    /**
     * True between a successful registration in requestLocation and either stop or the loss of
     * both usable providers; while it is true, requestLocation only rearms the timeout.
     */
    private boolean requesting;

    /**
     * 获取最近成功的地址，这是一个不需要引起上层定位的操作
     */
    @Override
    public void getLocation(@NonNull SingleLocationCallback callback) {
        // The location may be null when no provider has a cached fix or neither location
        // permission is granted; the callback still runs, synchronously.
        Location location = findLastKnownLocation();
        callback.onLocation(location);
    }

    /**
     * 检测当前是否可用
     */
    @Override
    public boolean isAvailable() {
        List<String> providerNames = locationManager.getProviders(true);
        if (providerNames.contains(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        if (providerNames.contains(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        return false;
    }

    /**
     * 关闭定位，停止提供定位
     */
    @Override
    public void stop() {
        // Clearing requesting lets the next requestLocation pick a provider and register again.
        locationManager.removeUpdates(locationListener);
        requesting = false;
    }

    /**
     * 请求定位
     *
     * @param timeout 定位超时，单位毫秒
     */
    @Override
    public void requestLocation(long timeout) {

        // A repeat call while registered only restarts the timer: any pending timeout is cancelled
        // and, if the new timeout is positive, rescheduled. The stored timeout field is left
        // unchanged.
        if (requesting) {
            Logger.println("\u5b9a\u4f4d\u590d\u7528");
            removeTimeout();
            if (timeout > 0) {
                ThreadUtils.postToMainThreadDelayed(timeoutRunnable, timeout);
            }
        } else {
            this.timeout = timeout;
            List<String> enableProviderNames = locationManager.getProviders(true);
            String providerName;

            if (enableProviderNames.contains(LocationManager.NETWORK_PROVIDER)) {
                // 优先使用网络定位
                providerName = LocationManager.NETWORK_PROVIDER;
            } else if (enableProviderNames.contains(LocationManager.GPS_PROVIDER)) {
                providerName = LocationManager.GPS_PROVIDER;
            } else {
                Logger.println("\u6ca1\u6709\u53ef\u7528\u7684\u5b9a\u4f4d\u670d\u52a1");
                return;
            }

            // Without either permission nothing is registered and requesting stays false, so the
            // next call starts again from scratch.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Zero or a negative timeout means no deadline. For example, 10000 schedules
                // handleTimeout ten seconds later on the main thread.
                if (timeout > 0) {
                    ThreadUtils.postToMainThreadDelayed(timeoutRunnable, timeout);
                }
                Logger.println("\u5f00\u59cb\u65b0\u7684\u5b9a\u4f4d " + providerName);
                // 使用较粗糙的更新频率来定位
                // minTime 时间间隔的最小值
                // minDistance 位置改变的最小差异，如果时间和这个先到了则会调用
                locationManager.requestLocationUpdates(providerName, 2500, 150, locationListener, Looper.getMainLooper());
                requesting = true;
                this.providerName = providerName;
            }
        }
    }

    /**
     * 初始化
     */
    @Override
    public void initialize(Context context, LocationListener2 callback) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    /**
     * Picks the fix with the smallest accuracy radius among enabled providers. For example,
     * network at 30 m and GPS at 8 m returns the GPS fix. On equal accuracy, the provider listed
     * first wins.
     */
    private Location findLastKnownLocation() {
        Location lastLocation = null;

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }

                if (lastLocation != null) {
                    if (location.getAccuracy() < lastLocation.getAccuracy()) {
                        lastLocation = location;
                    }
                } else {
                    lastLocation = location;
                }
            }
        }

        return lastLocation;
    }

    private void removeTimeout() {
        ThreadUtils.cancelPending(timeoutRunnable);
    }

    /**
     * Reached only when the registered provider is disabled and neither GPS nor network remains
     * enabled.
     */
    private void closeLocation() {
        Logger.println("\u5b9a\u4f4d\u5173\u95ed");
        if (callback != null) {
            callback.onStop();
        }
        removeTimeout();
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliverLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        // Any newly enabled provider triggers requestLocation with the saved timeout; if updates
        // are already registered, this only rearms the timer.
        @Override
        public void onProviderEnabled(String provider) {
            // 当服务被打开，重新请求定位服务
            requestLocation(timeout);
        }

        // Only the registered provider matters here. When it goes away, updates either shut down
        // and the listener is notified, or they re-register on whichever of network or GPS is
        // still enabled.
        @Override
        public void onProviderDisabled(String provider) {
            if (TextUtils.equals(providerName, provider)) {
                // 如果没有可用的服务了
                if (!isAvailable()) {
                    requesting = false;
                    closeLocation();
                } else {
                    // 停止上一次的定位
                    stop();
                    // 开始一次新的定位
                    requestLocation(timeout);
                }
            }
        }
    };

    /**
     * 定位超时时执行
     */
    private void handleTimeout() {
        Logger.println("\u5b9a\u4f4d\u8d85\u65f6");
        if (callback != null) {
            callback.onStop();
        }
    }

    /**
     * Null fixes are dropped, but any arrival still cancels the pending timeout. Updates keep
     * flowing, and no timeout onStop fires unless requestLocation rearms the timer.
     */
    private void deliverLocation(Location location) {
        if (callback != null && location != null) {
            callback.onLocationChanged(location);
        }
        removeTimeout();
    }

    /**
     * A single instance is both posted and later passed to cancelPending, so scheduling and
     * cancelling refer to the same object.
     */
    public final Runnable timeoutRunnable = () -> handleTimeout();
}
