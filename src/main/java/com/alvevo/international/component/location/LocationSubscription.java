/*
 * Ties a listener's location updates to a FragmentActivity's lifecycle, on top of the shared
 * LocationTracker. forActivity captures the lifecycle owner and context. When fine or coarse
 * location permission is granted, startUpdates registers one listener with the tracker at the
 * configured interval and adds an observer that calls stopUpdates on ON_DESTROY. stopUpdates
 * removes that observer and the listener. The static methods query the tracker directly.
 */
package com.alvevo.international.component.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.alvevo.international.component.location.provider.LocationProvider;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.common.CrashReporter;

/**
 * 此类为定位系统的入口,由LocationTracker提供支持
 */
public final class LocationSubscription {
    private Context context;
    private LifecycleOwner lifecycle;
    /**
     * Read only when startUpdates calls addListener, so setInterval must run before it. Defaults
     * to 0.
     */
    private long interval;
    private LocationListener2 listener;
    /**
     * Created once and reused so the remove and add calls in registerObserver act on the same
     * instance.
     */
    private GenericLifecycleObserver lifecycleObserver;

    public static LocationSubscription forActivity(@NonNull FragmentActivity activity) {
        LocationSubscription subscription = new LocationSubscription();
        subscription.lifecycle = activity;
        subscription.context = DensityUtils.getAppContext(activity);
        return subscription;
    }

    /**
     * 获取一次地址
     *
     * @param context 请传递context
     */
    @Nullable
    public static void fetchLocation(Context context, LocationProvider.SingleLocationCallback callback) {
        // The callback receives the provider's current fix or, if that is null, the tracker's
        // stored last location.
        LocationTracker.getInstance(DensityUtils.getAppContext(context)).requestLastLocation(callback);
    }

    @Nullable
    public static boolean hasLocation(Context context) {
        return LocationTracker.getInstance(context).isReady();
    }

    private void unregisterObserver() {
        if (lifecycle != null && lifecycleObserver != null) {
            lifecycle.getLifecycle().removeObserver(lifecycleObserver);
        }
    }

    @SuppressLint("MissingPermission")
    private void registerObserver() {
        if (lifecycle != null) {
            if (lifecycleObserver == null) {
                lifecycleObserver = (source, event) -> {
                    switch (event) {
                        case ON_DESTROY:
                            Logger.debug("解除定位监听");
                            stopUpdates();
                            break;
                    }
                };
            }
            // Removing first means repeated registration never leaves the observer added twice.
            lifecycle.getLifecycle().removeObserver(lifecycleObserver);
            lifecycle.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    public LocationSubscription setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public void stopUpdates() {
        unregisterObserver();
        // Without either permission the listener stays registered with the tracker and this field
        // stays set. A later startUpdates then reports an error instead of binding.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationTracker.getInstance(context).removeListener(listener);
            listener = null;
        }
    }

    public void startUpdates(LocationListener2 listener) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only one listener is allowed per subscription: a second call before stopUpdates is
            // reported and ignored. Without permission the whole call does nothing.
            if (this.listener != null) {
                CrashReporter.reportError("只能绑定一次,请先解绑");
            } else {
                registerObserver();

                this.listener = listener;
                LocationTracker.getInstance(context).addListener(listener, interval);
            }
        }
    }
}
