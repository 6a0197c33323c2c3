/*
 * Tests the discovery tab of MainActivity against a stub server. The tests seed members and wait
 * on the paged lists of the recommended and filtered pages, then drive the filter panel's age
 * picker, membership prompt and location lookup. Helpers find the tab and its child pages through
 * the fragment managers and read each page's list size from its RecyclerView adapter. That size is
 * -1 until the page has a view, so the polled conditions simply stay false. Teardown stops the
 * server and clears two static fields of LocationUtils by reflection, so a located address is not
 * carried into the next test.
 */
package com.alvevo.international.business.discovery.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.main.userlist.UserListAdapter;
import com.alvevo.international.business.self.ui.PlusVActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.widget.ShadowTextBoundsPaint;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.awaitStarted;
import static com.alvevo.international.business.register.ui.AccountFlow.member;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.post;
import static com.alvevo.international.business.register.ui.AccountFlow.registered;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discovery tab of MainActivity: recommended users, the filtered list and its filter panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextBoundsPaint.class)
public class DiscoveryFragmentTest {

    private StubServer server;

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The last located address lives as long as the process; the next test starts a new one.
        for (String name : new String[]{"lastAddress", "lastLocation"}) {
            // getDeclaredField throws if either name is missing, failing the teardown; passing
            // null as the target works only because these fields are static.
            java.lang.reflect.Field field = com.alvevo.international.business.user.location.LocationUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Returns the first child fragment of the given type, or null while the parent has not added
     * one yet.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static UserListAdapter list(Fragment page) {
        // Null for a page that does not exist or has not created its view; the cast assumes the
        // page's recycler_view holds a UserListAdapter.
        if (page == null || page.getView() == null) return null;
        return (UserListAdapter) ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter();
    }

    private static int count(Fragment page) {
        UserListAdapter adapter = list(page);
        // -1 when there is no adapter, so awaits comparing against 15, 18 or 2 keep waiting
        // instead of throwing.
        return adapter == null ? -1 : adapter.getDataCount();
    }

    private MainActivity openDiscovery() {
        // initFragmentIndex 0 is the index these tests use to land on the discovery tab.
        Intent intent = new Intent(App.instance, MainActivity.class).putExtra("initFragmentIndex", 0);
        return open(MainActivity.class, intent);
    }

    private static DiscoveryFragment discovery(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoveryFragment) return (DiscoveryFragment) f;
        }
        // Failing here gives a clear message instead of a null pointer in every later step.
        throw new AssertionError("no discovery tab");
    }

    /** Draws a dialog's wheels so each selects the row it was opened on, then confirms it. */
    private static void confirmPicker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Measuring at 720 wide and up to 1280 high, then laying out and drawing into a bitmap,
        // gives the wheels a real size and a draw pass before OK is pressed.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        root.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void recommendedAndFilteredUsersPageAndTheAgeFilterReloadsTheList() throws Exception {
        server = startServer();
        // 22.5 years back, counted in 365.25-day years, so these two users are 22 and fall inside
        // the 20 to 25 range chosen below.
        long young = System.currentTimeMillis() - (long) (22.5 * 365.25 * 24 * 3600 * 1000);
        // Sixteen older plus two young members make eighteen others to page through: 15 on the
        // first page and 18 after one load-more, as the awaits expect.
        for (int i = 0; i < 16; i++) {
            member("700000" + (10 + i), "Older " + i);
        }
        for (int i = 0; i < 2; i++) {
            String token = member("700001" + (10 + i), "Young " + i);
            post("user/setRegisterUserBaseInfo", token, "nick", "Young " + i, "sex", "1", "bornTime", String.valueOf(young));
        }
        registered("70000999", "Me", 0);

        MainActivity main = openDiscovery();
        DiscoveryFragment tab = discovery(main);
        // child() is evaluated inside the condition because the recommended page may not exist yet
        // when the wait starts.
        await("recommended first page", () -> count(child(tab, RecommendFragment.class)) == 15);
        RecommendFragment recommend = child(tab, RecommendFragment.class);
        recommend.onLoadMore();
        await("recommended second page", () -> count(recommend) == 18);

        ((android.support.v4.view.ViewPager) tab.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the view pager is the filtered list, whose first page again holds 15 of the
        // 18.
        await("filtered first page", () -> count(child(tab, UserListFragment.class)) == 15);
        UserListFragment filtered = child(tab, UserListFragment.class);
        filtered.onLoadMore();
        await("filtered second page", () -> count(filtered) == 18);

        // The filter bar opens the panel over the list and hides the tab bar.
        tab.getView().findViewById(R.id.layout_filter_info).performClick();
        // The hidden tab bar is the sign that the panel is open.
        await("panel open", () -> main.findViewById(R.id.tab_bar).getVisibility() == View.GONE);
        // btn_filter applies the panel; clicking it at the end closes the panel and reloads the
        // filtered list.
        View panel = tab.getView().findViewById(R.id.btn_filter);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Age is free: 20 to 25 years.
        main.findViewById(R.id.layout_age).performClick();
        // The picker is confirmed on the rows its wheels open on, and the label must then contain
        // both 20 and 25.
        confirmPicker();
        TextView age = main.findViewById(R.id.tv_age);
        // The label text is the assert message, so a failure shows what was displayed.
        assertTrue(age.getText().toString(), age.getText().toString().contains("20") && age.getText().toString().contains("25"));

        // Height needs membership: a non-member is offered it instead of the picker.
        main.findViewById(R.id.layout_height).performClick();
        // For a non-member the latest dialog is the membership tip rather than a picker, and its
        // confirm button must start PlusVActivity.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.btn_confirm).performClick();
        awaitStarted(PlusVActivity.class);

        panel.performClick();
        // Applying the filter reloads the same UserListFragment, so its count drops from 18 to the
        // 2 young users.
        await("only the young users", () -> count(filtered) == 2);
        await("panel closed", () -> main.findViewById(R.id.tab_bar).getVisibility() == View.VISIBLE);
        // The filter summary line then carries the upper age bound.
        assertTrue(((TextView) tab.getView().findViewById(R.id.tv_filter_info)).getText().toString().contains("25"));
    }

    @Test
    public void filterPanelLocatesTheCurrentCity() throws Exception {
        server = startServer();
        registered("70000998", "Me", 0);
        // Both location permissions are granted and GPS is enabled so the lookup can read the last
        // known location set below.
        shadowOf(App.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) App.instance.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.70);
        fix.setLongitude(139.70);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity main = openDiscovery();
        DiscoveryFragment tab = discovery(main);
        // The filtered page must exist before the pager is switched to it.
        await("pages", () -> child(tab, UserListFragment.class) != null);
        ((android.support.v4.view.ViewPager) tab.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling the main looper lets the page switch settle before the filter bar is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tab.getView().findViewById(R.id.layout_filter_info).performClick();
        TextView city = main.findViewById(R.id.tv_current_city);
        // Opening the panel starts the lookup; afterwards both the city text and the stored user's
        // location must read Tokyo.
        await("city located", () -> city.getText().toString().contains("Tokyo"));
        assertEquals("Tokyo", UserConfig.getUser().getLocation().getCity());
        // Once the city is located, its row is enabled.
        assertTrue(main.findViewById(R.id.layout_current_city).isEnabled());
    }
}
