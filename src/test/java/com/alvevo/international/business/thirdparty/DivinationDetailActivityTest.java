/*
 * Checks that the divination detail screen loads a banner's detail URL into its web view, and that
 * its calendar button opens a second web screen on the banner's report URL. A stub server starts
 * before the test and stops after it. Both URLs are built from the server's base URL and carried
 * by the banner bean in the intent, so each assertion ties a loaded URL back to the bean that was
 * passed in.
 */
package com.alvevo.international.business.thirdparty;

import android.content.Intent;
import android.webkit.WebView;

import com.alvevo.international.R;
import com.alvevo.international.business.community.widget.DivinationBannerView;
import com.alvevo.international.business.other.ui.SimpleWebActivity;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.alvevo.international.business.register.ui.AccountFlow.awaitStarted;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static com.alvevo.international.business.register.ui.AccountFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The divination banner's page (built as the community banner row builds it) and its report page. */
@RunWith(RobolectricTestRunner.class)
public class DivinationDetailActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensTheDetailPageAndTheReportPage() {
        // The detail and report paths differ, so each assertion can tell which of the banner's two
        // URLs a page actually loaded.
        String detail = server.baseUrl() + "web/divination/detail";
        String report = server.baseUrl() + "web/divination/report";
        DivinationBannerView.BannerBean banner = new DivinationBannerView.BannerBean.BannerBeanBuilder()
                .detailUrl(detail).reportUrl(report).title("Stars").describe("Today").build();
        // The banner goes in under extra_object and a fixed title under extra_title, the two
        // extras the screen is opened with here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DivinationDetailActivity.class)
                .putExtra("extra_object", banner).putExtra("extra_title", "占卜屋");
        DivinationDetailActivity page = open(DivinationDetailActivity.class, intent);
        assertEquals(detail, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The tap starts SimpleWebActivity. awaitStarted returns the intent that started it, and
        // open builds the activity from that intent, so the report URL must arrive through that
        // intent.
        tap(page, R.id.btn_calendar);
        SimpleWebActivity reportPage = open(SimpleWebActivity.class, awaitStarted(SimpleWebActivity.class));
        assertEquals(report, shadowOf((WebView) reportPage.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
