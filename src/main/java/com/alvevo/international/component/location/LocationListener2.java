/*
 * Callbacks for the start, each new position and the stop of location updates.
 */
package com.alvevo.international.component.location;

import android.location.Location;

public interface LocationListener2{

    void onStart();

    void onLocationChanged(Location location);

    void onStop();
}
