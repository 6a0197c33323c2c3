/*
 * Checks that ResourceDownloader.downloadTo fetches a page from the stub server and writes it to
 * the file CacheManager.getCachePath names for that URL. It reads the file back and looks for text
 * the page is expected to contain.
 */
package com.alvevo.international.component.download;

import android.app.Application;
import android.os.Environment;

import com.alvevo.international.data.account.CacheManager;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** A resource URL is fetched from the stub server into the cache path the app reads it from. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {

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
    public void downloadsTheUrlIntoItsCachePath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // External storage is set to mounted before the download, so the test covers the mounted
        // case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = server.baseUrl() + "web/faq?id=2";
        assertTrue(ResourceDownloader.downloadTo(app, url));
        String saved = new String(Files.readAllBytes(new File(CacheManager.getCachePath(app, url)).toPath()), StandardCharsets.UTF_8);
        // The saved text doubles as the failure message, so a mismatch prints what was actually
        // written.
        assertTrue(saved, saved.contains("How do hearts work?"));
    }
}
