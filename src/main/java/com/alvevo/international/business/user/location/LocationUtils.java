/*
 * Locates the user and turns the location into an address for a LocationCallback.
 * requestLocationWithCache can replay the last resolved pair first. It then checks or requests the
 * fine and coarse location permissions and calls locateUser. locateUser gets a fallback location
 * from LocationSubscription and hands it to fetchLocation, which subscribes to updates. Every
 * location reached goes through resolveAddress, which reverse-geocodes it and stores the result in
 * the static lastAddress/lastLocation pair that getAddress and getLocation read, so one request
 * can notify the caller several times.
 */
package com.alvevo.international.business.user.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.location.LocationListener2;
import com.alvevo.international.component.location.LocationSubscription;
import com.alvevo.international.component.location.ReverseGeocoder;
import com.alvevo.international.model.bean.UserLocation;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;
import com.yanzhenjie.permission.AndPermission;

/**
 * Location utilities.
 */
public class LocationUtils {
    /**
     * Last successfully reverse-geocoded address; it is written only together with lastLocation in
     * resolveAddress and stays null until the first lookup that returns an address.
     */
    private static Address lastAddress;
    private static Location lastLocation;

    /**
     * Returns the shared cached address, or null when no reverse geocode has produced one yet.
     */
    public static Address getAddress() {
        return lastAddress;
    }

    public static Location getLocation() {
        return lastLocation;
    }

    /**
     * Show user location state.
     *
     * @param context  context
     * @param location user's location
     * @param textView textview to show the text
     * @param state    location state
     */
    public static void showLocationState(Context context, UserLocation location, TextView textView, int state) {
        // check args
        if (context != null && textView != null) {
            // With no location, the numeric state picks text and colour: 1, 5 and 6 share the
            // state_5 text in error colour, 2 uses black, and 3 and 4 use error colour. 0 clears
            // the text but keeps the current colour, and any other value leaves the view
            // untouched.
            if (location == null) {
                switch (state) {
                    case 0:
                        textView.setText("");
                        break;
                    case 1:
                    case 5:
                    case 6:
                        textView.setTextColor(context.getResources().getColor(R.color.toast_bg_error));
                        textView.setText(R.string.str_current_location_state_5);
                        break;
                    case 2:
                        textView.setTextColor(context.getResources().getColor(R.color.black));
                        textView.setText(R.string.str_current_location_state_2);
                        break;
                    case 3:
                        textView.setTextColor(context.getResources().getColor(R.color.toast_bg_error));
                        textView.setText(R.string.str_current_location_state_3);
                        break;
                    case 4:
                        textView.setTextColor(context.getResources().getColor(R.color.toast_bg_error));
                        textView.setText(R.string.str_current_location_state_4);
                        break;
                }
            } else {
                // A non-null location overrides the state argument and shows its display text in
                // black.
                textView.setTextColor(context.getResources().getColor(R.color.black));
                textView.setText(location.getDisplay());
            }
        }
    }

    /**
     * Locates current user but not use location caches.
     *
     * @param host     context
     * @param callback location callback
     */
    public static void requestLocation(FragmentActivity host, final LocationCallback callback) {
        // Same as requestLocationWithCache with use=false, so no cached pair is replayed before
        // locating.
        requestLocationWithCache(host, false, callback);
    }

    /**
     * Locates current user and use/supply caches as the
     * caller desired.
     *
     * @param use      whether to use location caches
     * @param host     context
     * @param callback location callback
     */
    public static void requestLocationWithCache(FragmentActivity host, boolean use, final LocationCallback callback) {
        // A null host or callback ends the request silently, and no callback method is invoked.
        if (host == null || callback == null) {
            return;
        }
        // use location caches if necessary
        if (use) {
            // The cached pair is replayed only when both halves exist. Locating still continues
            // afterwards, so the callback can receive onLocationAddress twice: first from the
            // cache, later from a fresh fix.
            if (lastAddress != null && lastLocation != null) {
                // previous fetched
                callback.onLocationAddress(lastLocation, lastAddress);
                Logger.log("获取到上一次定位编码：" + lastAddress);
            }
        }
        // check locate permission
        if (AndPermission.hasPermissions(host, "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION")) {
            // acquire user's location
            locateUser(host, callback);
        } else {
            // Without permission, AndPermission asks at runtime. Cancelling the rationale dialog
            // reports onNoLocation, a denial reports onNoLocation after a dialog or toast, and a
            // grant continues into locateUser.
            AndPermission.with(host)
                    .runtime()
                    .permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                    .rationale((context, permissions, executor)
                            -> ViewUtils.showPermissionDialogWithCancel(
                            host,
                            App.getResString(R.string.permission_reg_location_rationale),
                            executor,
                            dialog
                                    -> callback.onNoLocation()
                    )
                    )
                    .onDenied(permissions -> {
                        // Permanent denials get a dialog built from the always-denied text, and
                        // other denials only get a toast; both paths then report onNoLocation.
                        if (AndPermission.hasAlwaysDeniedPermission(host, permissions)) {
                            // permission denied permanently
                            ViewUtils.showPermissionDialogWithFinish(
                                    host,
                                    App.getResString(R.string.permission_reg_location_always_denied),
                                    false
                            );
                        } else {
                            // show toast
                            ToastHelper.showError(R.string.permission_reg_location_denied);
                        }
                        callback.onNoLocation();
                    })
                    .onGranted(permissions -> locateUser(host, callback))
                    .start();
        }
    }

    // tip: need permission ACCESS_FINE_LOCATION
    // or ACCESS_COARSE_LOCATION
    private static void fetchLocation(final FragmentActivity host, final Location cache,
            final LocationCallback callback) {
        // check if there is any location provider available
        final boolean hasLocation = LocationSubscription.hasLocation(host);
        // With no provider, the callback first gets onLocationChanged(null). The cached location,
        // if any, is still geocoded, so the caller may receive an address anyway.
        if (!hasLocation) {
            // no location provider
            callback.onLocationChanged(null);
            // use cache if exists
            if (cache != null) {
                resolveAddress(host, cache, callback);
            }
        } else {
            // acquire user location
            final LocationSubscription lb = LocationSubscription.forActivity(host);
            // Requests updates with an interval of 10 * 1000 = 10000; the listener forwards each
            // event to the callback.
            lb.setInterval(10 * 1000L).startUpdates(new LocationListener2() {
                @Override
                public void onStart() {
                    callback.onStart();
                    // fall back to the cached location
                    if (cache != null) {
                        // The cached location is geocoded as soon as updates start, so the caller
                        // may get a cached address before the fresh one.
                        resolveAddress(host, cache, callback);
                    }
                }

                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationChanged(location);
                    // Each received location is forwarded raw, then geocoded, and then updates are
                    // stopped.
                    resolveAddress(host, location, callback);
                    // stop updates when location found
                    lb.stopUpdates();
                }

                @Override
                public void onStop() {
                    callback.onStop();
                    // On stop, updates are stopped and the cached location is geocoded again, so a
                    // cache can be resolved both here and in onStart.
                    lb.stopUpdates();
                    // fall back to the cached location
                    if (cache != null) {
                        resolveAddress(host, cache, callback);
                    }
                }
            });
        }
    }

    // here needs permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION
    public static void locateUser(FragmentActivity host, final LocationCallback callback) {
        // The location given to the lambda becomes the cache fallback inside fetchLocation;
        // callers must already hold a location permission, which requestLocationWithCache checks
        // first.
        LocationSubscription.fetchLocation(host, location -> fetchLocation(host, location, callback));
    }

    /**
     * Starts an asynchronous reverse-geocode task for one location. When the host is a
     * BaseActivity, the task is registered there and unregistered in onFinish.
     */
    private static void resolveAddress(final FragmentActivity host, final Location location, final LocationCallback callback) {
        ApiTask task = new ReverseGeocoder().reverseGeocode(location).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                final Address address = (Address) result.getParcelable("data");
                // Only a non-null address replaces the cached pair. The callback then receives
                // lastAddress, which is the previous address, or null, when this lookup returned
                // none.
                if (address != null) {
                    // update last address
                    LocationUtils.lastAddress = address;
                    LocationUtils.lastLocation = location;
                }
                callback.onLocationAddress(location, lastAddress);
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                // Always passes true as showToast, whatever value was received.
                super.onFailure(result, true);
                // On failure the raw location is still reported through onLocation, so the caller
                // gets the coordinates without an address.
                callback.onLocation(location);
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                if (host instanceof BaseActivity) {
                    ((BaseActivity)host).removeRequest(task);
                }
            }
        });
        // Registration happens right after start; onFinish removes the task again.
        if (host instanceof BaseActivity) {
            ((BaseActivity)host).addRequest(task);
        }
    }
}
