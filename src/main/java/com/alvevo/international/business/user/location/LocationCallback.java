package com.alvevo.international.business.user.location;

import android.location.Address;
import android.location.Location;

import com.alvevo.international.component.location.LocationListener2;

/**
 * Location callback interface.
 */
public interface LocationCallback extends LocationListener2 {
    /**
     * Notifies that the location permission was not granted.
     */
    void onNoLocation();

    /**
     * Notifies that a location without address is available.
     */
    void onLocation(Location location);

    /**
     * Notifies that a location(with address) available.
     */
    void onLocationAddress(Location location, Address address);
}
