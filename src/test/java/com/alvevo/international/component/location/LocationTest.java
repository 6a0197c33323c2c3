/*
 * Checks the two steps behind the current city. LocationSubscription.fetchLocation must hand the
 * GPS provider's last known fix to its callback once the main looper idles. That fix is set on the
 * shadow LocationManager with both location permissions granted. The fix's coordinates then go to
 * GoogleApiGeocoder, whose first result must name the city and the country.
 */
package com.alvevo.international.component.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alvevo.international.component.location.geocode.GeocodeResult;
import com.alvevo.international.component.location.geocode.GoogleApiGeocoder;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Current location and city name: a fix from the platform, then reverse geocoding on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void lastFixIsFetchedAndGeocodedToItsCity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse permissions are granted before any fetch, and the GPS provider is
        // enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.70);
        fix.setLongitude(139.70);
        // The fix is stamped with the current time, so it is as fresh as possible when fetched.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // The one-element array lets the callback lambda store the fix it receives.
        Location[] got = new Location[1];
        LocationSubscription.fetchLocation(app, l -> got[0] = l);
        // Idling the main looper runs the delivery to the callback before the assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(got[0]);
        assertEquals(35.70, got[0].getLatitude(), 1e-6);

        GeocodeResult[] results = new GoogleApiGeocoder(got[0].getLatitude(), got[0].getLongitude(), "key")
                .setLanguage("en").setSensor(true).execute().getResults();
        // The first result's first locality and country components must give English long names,
        // since the request language is en.
        assertEquals("Tokyo", results[0].getAddressComponentsOfType("locality")[0].getLongName());
        assertEquals("Japan", results[0].getAddressComponentsOfType("country")[0].getLongName());
    }
}
