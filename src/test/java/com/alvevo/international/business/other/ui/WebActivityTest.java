/*
 * Checks that WebActivity.start builds an intent that loads the given stub-server URL in the
 * activity's WebView once the activity is set up and its window gains focus. The intent is taken
 * from the shadow application's queue of started activities rather than launched, so the test
 * steps the lifecycle itself through an ActivityController.
 */
package com.alvevo.international.business.other.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alvevo.international.R;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A page of the stub server opened through WebActivity.start, loaded once the window has focus. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started straight through Backend rather than AccountFlow.startServer, so the
        // opened-activity list and the toast state are left untouched.
        server = Backend.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startedPageLoadsOnFirstFocus() {
        Application app = RuntimeEnvironment.getApplication();
        String url = server.baseUrl() + "web/faq?id=1";
        WebActivity.start(app, url, "Help");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        // Focus is given by hand after setup, because the page loads only on the first focus.
        controller.windowFocusChanged(true);
        // Runs the queued main-looper tasks so that any work posted by the focus change has run
        // before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = controller.get().findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
