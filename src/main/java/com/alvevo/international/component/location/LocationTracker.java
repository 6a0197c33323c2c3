/*
 * Shares one location source among many listeners. The first getInstance call sets up the
 * singleton: it creates the cache, starts a SystemLocationProvider with the tracker itself as its
 * listener, and restores the location saved under "lastLocation". Provider callbacks are fanned
 * out to all registered listeners under a lock. Each new fix is kept in memory and in the cache,
 * and the provider is stopped whenever the listener list is found empty.
 */
package com.alvevo.international.component.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;

import com.alvevo.international.component.location.provider.LocationCache;
import com.alvevo.international.component.location.provider.LocationProvider;
import com.alvevo.international.component.location.provider.SystemLocationProvider;
import com.alvevo.international.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * companion should use {@link LocationSubscription}
 */
class LocationTracker implements LocationListener2 {

    private LocationManager locationManager;
    private Location lastLocation;
    private LocationCache cache;
    private LocationProvider updater;

    private static final LocationTracker instance = new LocationTracker();

    private List<LocationListener2> listeners = new ArrayList<>();

    private LocationTracker() {
    }

    /**
     * locationManager doubles as the initialized flag, so only the first call's context is used
     * and later contexts are ignored.
     */
    public static LocationTracker getInstance(@NonNull Context context) {
        if (instance.locationManager == null) {
            instance.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            instance.cache = new LocationCache(context);
            instance.updater = new SystemLocationProvider();
            instance.updater.initialize(DensityUtils.getAppContext(context), instance);
            instance.lastLocation = instance.cache.getLocation("lastLocation");
        }
        return instance;
    }

    public void stop() {
        updater.stop();
    }

    public void setUpdateInterval(long interval) {
        // Every addListener re-requests with its own interval, so the most recent caller's
        // interval applies to all listeners.
        updater.requestLocation(interval);
    }

    /**
     * 定位结果为空时回调上次缓存的位置
     */
    @Nullable
    public void requestLastLocation(LocationProvider.SingleLocationCallback callback) {
        updater.getLocation(l -> {
            if (l == null) {
                callback.onLocation(lastLocation);
            } else {
                callback.onLocation(l);
            }
        });
    }

    @RequiresPermission(anyOf = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    })
    public void removeListener(LocationListener2 listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
        if (listeners.isEmpty()) {
            stop();
        }
    }

    @RequiresPermission(anyOf = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    })
    public void addListener(LocationListener2 listener, long interval) {
        // A listener already present is not added twice, but its interval is still applied.
        if (!listeners.contains(listener)) {
            synchronized (this) {
                listeners.add(listener);
            }
        }
        this.setUpdateInterval(interval);
    }

    @Override
    public void onStart() {
        if (hasNoListeners()) return;
        synchronized (this) {
            // Walking backwards keeps indices valid if a listener removes itself from inside its
            // callback. The lock is reentrant, so that removal on the same thread does not block.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onStart();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before the empty check, so the in-memory fix updates even with no listeners. The
        // cache write below is skipped in that case.
        lastLocation = location;
        if (hasNoListeners()) return;
        synchronized (this) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onLocationChanged(lastLocation);
            }
        }
        if (cache != null) {
            cache.putLocation("lastLocation", location);
        }
    }

    @Override
    public void onStop() {
        if (hasNoListeners()) return;
        synchronized (this) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onStop();
            }
        }
    }

    public boolean isReady() {
        return updater.isAvailable();
    }

    /**
     * Not a pure query: when the list is empty it also stops the provider, so any callback
     * arriving with no listeners halts updates.
     */
    public boolean hasNoListeners() {
        if (listeners.isEmpty()) {
            stop();
            return true;
        }
        return false;
    }
}
