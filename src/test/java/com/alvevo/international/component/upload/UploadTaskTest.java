/*
 * Exercises UploadTask against the stub server: pictures are written as real PNG files and sent
 * through startInForeground, and upload collects the callback's progress and result, blocking
 * until a result arrives. The first test checks the returned URLs, progress reaching 100, the URL
 * cache for repeated paths, and the stop at the first unsendable picture. The second puts a local
 * proxy between client and server that can cut the first, kept-alive connection, so a retried
 * upload must carry its body again. setUp signs in against a fresh server and tearDown stops it.
 */
package com.alvevo.international.component.upload;

import com.alvevo.international.App;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.model.bean.common.MediaBean;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.signInRegistered;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The post screen's picture upload (startInForeground with its callback): URLs, progress, the URL cache, the first failure. */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signInRegistered("5550300010");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static PictureMedia picture(String name, int width) throws Exception {
        File file = new File(App.instance.getCacheDir(), name);
        // A width of zero writes nothing, leaving a path with no file behind it; otherwise the
        // file is a PNG of that width by 30 px.
        if (width > 0) {
            ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        PictureMedia media = new PictureMedia(file.getAbsolutePath(), 1);
        // The compressed path is the same file, and a failure is matched by this path.
        media.setCompressPath(file.getAbsolutePath());
        return media;
    }

    /** Runs an upload as the post screen does and answers its result; progress values go to the list. */
    private static ApiResult upload(List<PictureMedia> pictures, List<Integer> progress) {
        // A one-element array lets the anonymous callback hand back the result. Both onSuccess and
        // onFailure fill it, and await polls until one of them has.
        ApiResult[] result = new ApiResult[1];
        new UploadTask(App.instance, pictures).startInForeground(new ToastCallback() {
            @Override
            public void onProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onSuccess(ApiResult r) {
                result[0] = r;
            }

            @Override
            public void onFailure(ApiResult r, boolean showToast) {
                result[0] = r;
            }
        });
        await("upload", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void picturesAreUploadedWithProgressOnceAndAFailureStops() throws Exception {
        List<PictureMedia> pictures = List.of(picture("a.png", 40), picture("b.png", 60));
        List<Integer> progress = new ArrayList<>();
        ApiResult first = upload(pictures, progress);
        assertTrue(first.isSuccess());
        List<MediaBean> urls = first.getParcelableArrayList("webMedias");
        assertEquals(2, urls.size());
        assertTrue(urls.get(0).getUrl().startsWith(server.baseUrl()));
        // The progress list is the failure message, so a run that never reaches 100 shows the
        // values it did report.
        assertTrue(progress.toString(), progress.contains(100));

        // Uploaded paths answer their cached URLs again.
        ApiResult again = upload(pictures, new ArrayList<>());
        List<MediaBean> cached = again.getParcelableArrayList("webMedias");
        assertEquals(urls.get(1).getUrl(), cached.get(1).getUrl());

        // A picture that cannot be sent stops the upload; it is the error.
        PictureMedia missing = picture("gone.png", 0);
        // c.png goes up first, then the missing file fails and d.png is never sent, so webMedias
        // holds one URL.
        ApiResult failed = upload(List.of(picture("c.png", 50), missing, picture("d.png", 70)), new ArrayList<>());
        assertTrue(!failed.isSuccess());
        assertEquals(missing.getCompressPath(), failed.<PictureMedia>getParcelable("error").getCompressPath());
        assertEquals(1, failed.<MediaBean>getParcelableArrayList("webMedias").size());
    }

    /** Forwards one connection to the stub server; the first one is cut at the first request sent once drop is set. */
    private static void forward(Socket client, int port, boolean first, AtomicBoolean drop) {
        // Each connection gets its own thread. A second thread copies server replies back to the
        // client while this one copies client bytes up to the server.
        new Thread(() -> {
            try (Socket upstream = new Socket("127.0.0.1", port)) {
                Thread back = new Thread(() -> {
                    try {
                        upstream.getInputStream().transferTo(client.getOutputStream());
                    } catch (IOException ignored) {
                    }
                });
                back.start();
                InputStream in = client.getInputStream();
                byte[] buffer = new byte[8192];
                // Ends at end of stream. On the first connection, once drop is set, the next chunk
                // read from the client is not forwarded and the loop ends.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (first && drop.get()) {
                        break;
                    }
                    upstream.getOutputStream().write(buffer, 0, n);
                }
                // Closing the client cuts the connection in the middle of the request.
                // Try-with-resources then closes the upstream socket, which ends the back thread's
                // copy.
                client.close();
            } catch (IOException ignored) {
            }
        }).start();
    }

    @Test
    public void anUploadRetriedAfterTheServerClosedItsConnectionSendsItsBody() throws Exception {
        // Port 0 takes any free local port.
        ServerSocket proxy = new ServerSocket(0);
        AtomicBoolean drop = new AtomicBoolean();
        new Thread(() -> {
            try {
                // Only the first accepted connection, count 0, can be cut; later ones forward
                // everything. The loop ends when proxy.close makes accept throw.
                for (int count = 0; ; count++) {
                    forward(proxy.accept(), server.getPort(), count == 0, drop);
                }
            } catch (IOException ignored) {
            }
        }).start();
        // Points the API base at the proxy so the uploads below pass through it.
        System.setProperty("alvevo.api.base", "http://127.0.0.1:" + proxy.getLocalPort() + "/");

        // This upload opens the first connection, which stays open for reuse.
        assertTrue(upload(List.of(picture("e.png", 40)), new ArrayList<>()).isSuccess());
        // The kept-alive connection is closed under the next upload, which the client sends again.
        drop.set(true);
        assertTrue(upload(List.of(picture("f.png", 45)), new ArrayList<>()).isSuccess());
        proxy.close();
    }
}
