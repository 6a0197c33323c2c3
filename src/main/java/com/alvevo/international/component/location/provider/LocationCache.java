/*
 * Persists Location values under a caller-chosen key as five prefixed preference entries
 * (provider, lat, lng, accuracy and time) and rebuilds a Location from them on read.
 */
package com.alvevo.international.component.location.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * Keeps locations by key in the preferences, so the last fix survives a restart.
 */
public class LocationCache {
    private final SharedPreferences prefs;

    public LocationCache(Context context) {
        prefs = context.getSharedPreferences("LocationCache", Context.MODE_PRIVATE);
    }

    /** The location kept under key, or null. */
    public Location getLocation(String key) {
        // Only the lat entry decides whether a location exists. The other entries fall back to 0
        // when missing, and the provider to null.
        if (!prefs.contains(key + ".lat")) {
            return null;
        }
        Location location = new Location(prefs.getString(key + ".provider", null));
        // Preferences have no double type, so coordinates are stored as their raw long bits, which
        // round-trips the exact value.
        location.setLatitude(Double.longBitsToDouble(prefs.getLong(key + ".lat", 0)));
        location.setLongitude(Double.longBitsToDouble(prefs.getLong(key + ".lng", 0)));
        location.setAccuracy(prefs.getFloat(key + ".accuracy", 0));
        location.setTime(prefs.getLong(key + ".time", 0));
        return location;
    }

    public void putLocation(String key, Location location) {
        // apply writes to disk asynchronously, but a later getLocation in the same process already
        // sees the new values.
        prefs.edit()
                .putString(key + ".provider", location.getProvider())
                .putLong(key + ".lat", Double.doubleToLongBits(location.getLatitude()))
                .putLong(key + ".lng", Double.doubleToLongBits(location.getLongitude()))
                .putFloat(key + ".accuracy", location.getAccuracy())
                .putLong(key + ".time", location.getTime())
                .apply();
    }
}
