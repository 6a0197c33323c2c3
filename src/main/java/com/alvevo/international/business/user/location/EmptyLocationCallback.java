/*
 * Gives each of the six LocationCallback methods, including those that come from
 * LocationListener2, an empty body, so a subclass overrides only the notifications it cares about.
 */
package com.alvevo.international.business.user.location;

import android.location.Address;
import android.location.Location;

/**
 * Empty Location callback class.
 */
public class EmptyLocationCallback implements LocationCallback {

    @Override
    public void onStart() {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onNoLocation() {
    }

    @Override
    public void onLocation(Location location) {
    }

    @Override
    public void onLocationAddress(Location location, Address address) {
    }
}
