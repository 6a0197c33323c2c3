/*
 * Runs the registration profile screen with Robolectric's location manager. Permissions are
 * granted and GPS is enabled before the screen opens. The test fills the nickname and occupation,
 * accepts the preset value of each picker dialog, and shows that Next is refused with the location
 * error while no fix exists. A simulated GPS fix near London lets the screen show its city. Next
 * then saves the profile, marks the user-info step done and starts the photo step. The location
 * singletons are reset through reflection before and after each test.
 */
package com.alvevo.international.business.register.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.user.location.LocationUtils;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.alvevo.international.business.register.ui.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditRegInfoActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Reset before the test as well, in case an earlier test in this JVM left state bound to
        // its own application.
        freshLocation();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Reset again afterwards, so later tests do not inherit this test's fix, address or
        // manager.
        freshLocation();
    }

    /** The location singletons start afresh, as in a new process (they keep the first test's LocationManager). */
    private static void freshLocation() throws Exception {
        // The tracker class is looked up by name and its static instance is read; clearing
        // locationManager drops the manager it kept.
        Object tracker = field(Class.forName("com.alvevo.international.component.location.LocationTracker"), "instance").get(null);
        field(tracker.getClass(), "locationManager").set(tracker, null);
        // The cached address and location are cleared so the screen cannot reuse a fix from an
        // earlier run.
        field(LocationUtils.class, "lastAddress").set(null, null);
        field(LocationUtils.class, "lastLocation").set(null, null);
    }

    /**
     * Finds a declared field, private ones included, and opens it for get and set; a missing name
     * throws NoSuchFieldException.
     */
    private static java.lang.reflect.Field field(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void profileIsPickedAndStaysUntilTheLocationIsKnownThenSubmitted() {
        signIn("5550100050");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EditRegInfoActivity edit = open(EditRegInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditRegInfoActivity.class).putExtra("clearTop", true));
        type(edit, R.id.edit_nick, "Fay");
        type(edit, R.id.edit_occupation, "Nurse");
        // With only two fields typed, Next is refused and the location error toast is found by
        // searching the window's text views.
        tap(edit, R.id.btn_next);
        assertTrue(shows(edit, App.getResString(R.string.toast_reg_info_location_error)));

        // Each row opens a picker dialog; pressing OK keeps the value it shows first, so every
        // field gets a value without any choice being made.
        for (int row : new int[]{R.id.layout_sex, R.id.layout_birth, R.id.layout_height, R.id.layout_weight,
                R.id.layout_income, R.id.layout_drink, R.id.layout_smoke, R.id.layout_pet}) {
            tap(edit, row);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        // The sex picker's first value gives Female.
        assertEquals("Female", ((TextView) edit.findViewById(R.id.tv_sex)).getText().toString());

        tap(edit, R.id.btn_next);
        // Every field is now set but no fix has arrived, so Next is still refused and the
        // user-info step stays undone.
        assertTrue(shows(edit, App.getResString(R.string.toast_reg_info_location_error)));
        assertTrue(!UserConfig.getRegStep().isUserInfo());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        // Sends the fix to the listeners the screen registered; the city is filled in later, so
        // await polls for it.
        shadowOf(manager).simulateLocation(fix);
        TextView city = edit.findViewById(R.id.tv_current_city);
        await("city located", () -> city.getText().toString().contains("London"));
        tap(edit, R.id.btn_next);
        // The submission succeeded once the photo-step screen has been started.
        awaitStarted(AuthPhotoActivity.class);
        assertTrue(UserConfig.getRegStep().isUserInfo());
        assertEquals("London", UserConfig.getUser().getLocation().getCity());
    }
}
